package com.quariria.app.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls to the operator's web API, made from the screens' background tasks. Each
 * returns the response body as text, or "" when the request fails, so callers treat a failure
 * like a reply that is not JSON.
 */
public class ApiClient {

    private static final String logTag = "ApiClient";
    private static final int timeoutMs = 30000;

    /** GET of the one-time-password request. */
    public static String sendRequest(String url) {
        return request("GET", url, null);
    }

    public static String get(String url) {
        return request("GET", url, null);
    }

    /** POST of a JSON body. */
    public static String post(String url, String body) {
        return request("POST", url, body);
    }

    public static String fetch(String url) {
        return request("GET", url, null);
    }

    public static String getResponse(String url) {
        return request("GET", url, null);
    }

    /**
     * The body of an error status is returned as well, since the API reports failures inside
     * its JSON.
     */
    private static String request(String method, String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getResponseCode() >= 400
                    ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            Log.e(logTag, method + " " + url + " failed", e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
