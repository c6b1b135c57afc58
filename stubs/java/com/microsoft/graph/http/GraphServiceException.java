// Stand-in for the old Microsoft Graph Android SDK: the service answered with an error status.
package com.microsoft.graph.http;

import com.google.gson.JsonObject;
import com.microsoft.graph.core.ClientException;

public class GraphServiceException extends ClientException {
    private final JsonObject serviceError;

    public GraphServiceException(int status, JsonObject serviceError) {
        super("Graph service answered " + status, null);
        this.serviceError = serviceError;
    }

    /** The "error" object of the reply, or null when it has none. */
    public JsonObject getServiceError() {
        return serviceError;
    }
}
