/*
 * Builds the JSON body from the pairs and up to two arrays, posts it over HttpURLConnection, and
 * parses the reply body as a JSON object. Transport failures, non-2xx statuses and replies that
 * are not JSON all come out as one IllegalStateException that names the URL. send is the
 * single-array form of sendWithTwoArrays.
 */
package com.tortevio.unified;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Posts a gateway's form to the fleet server as a JSON object: each name/value pair becomes a
 * string member and each named list an array member. The reply is the server's JSON object
 * ({"d": ...}). A request that does not come through throws, so the task or screen that sent it
 * sees it fail.
 */
public class RequestSender {

    /**
     * Applied separately to connecting and to reading, so a request can take up to about a minute
     * before it fails.
     */
    private static final int TIMEOUT_MS = 30000;

    public JSONObject send(String url, List<NameValuePair> parameters, String arrayName, List<?> arrayValues,
                           boolean logExchange) {
        // The second array's name and values are null, so putArray leaves it out.
        return sendWithTwoArrays(url, parameters, arrayName, arrayValues, null, null, logExchange);
    }

    public JSONObject sendWithTwoArrays(String url, List<NameValuePair> parameters,
                                        String firstArrayName, List<?> firstArrayValues,
                                        String secondArrayName, List<?> secondArrayValues,
                                        boolean logExchange) {
        try {
            JSONObject body = new JSONObject();
            // A null parameter list sends only the arrays, or an empty object {}.
            if (parameters != null) {
                for (NameValuePair pair : parameters)
                    body.put(pair.getName(), pair.getValue());
            }
            // Each array is added only when both its name and its values are given. A duplicate
            // name replaces an earlier pair member of the same name.
            putArray(body, firstArrayName, firstArrayValues);
            putArray(body, secondArrayName, secondArrayValues);

            String reply = post(url, body.toString());
            if (logExchange)
                Log.i("RequestSender", url + " " + body + " -> " + reply);
            // The reply must be a JSON object; an array or empty text raises a JSONException here.
            return new JSONObject(reply);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Request to " + url + " failed: " + e.getMessage(), e);
        }
    }

    /**
     * Values go into the array as they are, so numbers, strings and JSON objects keep their JSON
     * types.
     */
    private static void putArray(JSONObject body, String name, List<?> values) throws JSONException {
        if (name == null || values == null)
            return;
        JSONArray array = new JSONArray();
        for (Object value : values)
            array.put(value);
        body.put(name, array);
    }

    private static String post(String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            // The output stream is closed before getResponseCode, which finishes sending the body
            // and then waits for the status.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // A status outside 200–299 throws, with the server's error body in the message. For
            // example, 500 gives "HTTP 500 " followed by that body.
            if (code < 200 || code >= 300)
                throw new IOException("HTTP " + code + " " + read(connection.getErrorStream()));
            return read(connection.getInputStream());
        } finally {
            // Runs on every path, including the throws above, so the connection is released.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can be null when the server sent no body, and the error message then just
        // ends after the code.
        if (in == null)
            return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = stream.read(chunk)) != -1)
                buffer.write(chunk, 0, n);
            // Decodes only after all bytes are collected, so a UTF-8 character split across two
            // 8192-byte reads is still decoded whole.
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
