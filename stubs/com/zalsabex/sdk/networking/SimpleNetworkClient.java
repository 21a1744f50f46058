package com.zalsabex.sdk.networking;

import com.zalsabex.sdk.helper.BBLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the SDK's HTTP client (a stand-in that does the real work): GET with a query
 * string, POST form-encoded, through HttpURLConnection; returns the reply's JSON, or null when no
 * answer, an error status or a reply that is not JSON comes back.
 */
public class SimpleNetworkClient {
    private static final int TIMEOUT_MS = 10000;
    private static final SimpleNetworkClient instance = new SimpleNetworkClient();

    public static SimpleNetworkClient getInstance() {
        return instance;
    }

    public JSONObject makeGetRequest(String url, Map<String, String> params) {
        return makeGetRequest(url, params, false);
    }

    /**
     * retry: the call is a read that is safe to repeat, so a failed attempt is tried once more.
     */
    public JSONObject makeGetRequest(String url, Map<String, String> params, boolean retry) {
        String query = encode(params);
        String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        JSONObject reply = request("GET", fullUrl, null);
        if (reply == null && retry) {
            reply = request("GET", fullUrl, null);
        }
        return reply;
    }

    public JSONObject makePostRequest(String url, Map<String, String> params) {
        return request("POST", url, encode(params));
    }

    private static String encode(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A value that is not set is left out rather than sent as "null".
                if (entry.getValue() == null) {
                    continue;
                }
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    private static JSONObject request(String method, String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // getInputStream throws for an error status.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(reply.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            BBLogger.e(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
