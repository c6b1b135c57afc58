// Stand-in for the old Microsoft Graph Android SDK: the client's configuration, which signs each request.
package com.microsoft.graph.core;

public class DefaultClientConfig {
    /** The request a provider signs: its headers. */
    public interface Request {
        void addHeader(String name, String value);
    }

    public interface AuthenticationProvider {
        void authenticateRequest(Request request);
    }

    public final AuthenticationProvider authenticationProvider;

    private DefaultClientConfig(AuthenticationProvider provider) {
        authenticationProvider = provider;
    }

    public static DefaultClientConfig createWithAuthenticationProvider(AuthenticationProvider provider) {
        return new DefaultClientConfig(provider);
    }
}
