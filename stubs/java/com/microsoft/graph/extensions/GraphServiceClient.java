// Stand-in for the old Microsoft Graph Android SDK (com.microsoft.graph, no longer served): GET requests on
// Microsoft Graph v1.0 (/me, /me/manager, $select), signed by the config's provider, answered on the main thread.
package com.microsoft.graph.extensions;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.DefaultClientConfig;
import com.microsoft.graph.http.GraphServiceException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class GraphServiceClient implements IGraphServiceClient {
    private static final String ROOT = "https://graph.microsoft.com/v1.0";
    private final DefaultClientConfig config;

    private GraphServiceClient(DefaultClientConfig config) {
        this.config = config;
    }

    @Override
    public RequestBuilder<User> getMe() {
        return new RequestBuilder<>(ROOT + "/me", User.class);
    }

    public static class Builder {
        private DefaultClientConfig config;

        public Builder fromConfig(DefaultClientConfig config) {
            this.config = config;
            return this;
        }

        public IGraphServiceClient buildClient() {
            return new GraphServiceClient(config);
        }
    }

    public class RequestBuilder<T extends DirectoryObject> {
        private final String url;
        private final Class<T> type;

        RequestBuilder(String url, Class<T> type) {
            this.url = url;
            this.type = type;
        }

        public RequestBuilder<DirectoryObject> getManager() {
            return new RequestBuilder<>(url + "/manager", DirectoryObject.class);
        }

        public Request<T> buildRequest() {
            return new Request<>(url, type);
        }
    }

    public class Request<T extends DirectoryObject> {
        private String url;
        private final Class<T> type;

        Request(String url, Class<T> type) {
            this.url = url;
            this.type = type;
        }

        public Request<T> select(String fields) {
            url = url + "?$select=" + URLEncoder.encode(fields, StandardCharsets.UTF_8);
            return this;
        }

        public void get(ICallback<T> callback) {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    config.authenticationProvider.authenticateRequest(c::setRequestProperty);
                    int status = c.getResponseCode();
                    InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
                    String body = in == null ? "{}" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    JsonObject json = JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
                    if (status >= 400) {
                        JsonObject error = json.has("error") ? json.getAsJsonObject("error") : null;
                        main.post(() -> callback.failure(new GraphServiceException(status, error)));
                        return;
                    }
                    T result = new Gson().fromJson(json, type);
                    result.additionalDataManager = json;
                    main.post(() -> callback.success(result));
                } catch (Exception e) {
                    main.post(() -> callback.failure(new ClientException(String.valueOf(e.getMessage()), e)));
                }
            }).start();
        }
    }
}
