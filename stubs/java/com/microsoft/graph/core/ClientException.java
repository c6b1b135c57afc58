// Stand-in for the old Microsoft Graph Android SDK: a request that failed on the client or the service.
package com.microsoft.graph.core;

public class ClientException extends RuntimeException {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
