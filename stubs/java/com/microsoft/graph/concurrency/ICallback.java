// Stand-in for the old Microsoft Graph Android SDK (com.microsoft.graph, no longer served): a request's callback.
package com.microsoft.graph.concurrency;

import com.microsoft.graph.core.ClientException;

public interface ICallback<T> {
    void success(T result);

    void failure(ClientException ex);
}
