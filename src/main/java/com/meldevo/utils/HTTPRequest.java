/*
 * Performs the whole request inside the constructor. It keeps only a status and, for a 2xx answer,
 * the body decoded as UTF-8. Callers read both through the getters after construction returns.
 * Because the constructor blocks on the network, it must be built off the main thread.
 */
package com.meldevo.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A blocking HTTP GET made by the constructor: the status and the body are read afterwards.
 */
public class HTTPRequest
{
    private static final String TAG = "HTTPRequest";
    private static final int DEFAULT_TIMEOUT_MS = 15000;

    public enum StatusCode
    {
        FOUND,
        NOT_FOUND,
        ERROR
    }

    /**
     * Stays ERROR for a null url, for any status other than 2xx or 404 (for example 500), and for
     * any IOException.
     */
    private StatusCode statusCode = StatusCode.ERROR;
    /**
     * Null unless the response was 2xx and the whole body was read.
     */
    private String output;

    /**
     * A server that cannot be reached, or a body that cannot be read, leaves the status at ERROR.
     * @param timeout connect and read timeout in milliseconds, 0 for the default
     */
    public HTTPRequest(Context context, String url, int timeout)
    {
        Log.add(TAG, ": url=", url);
        // With a null url nothing is opened, and the status stays ERROR with no output.
        if (url == null)
            return;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Example: a timeout of 0 or -5 uses 15000 ms for both connect and read.
            connection.setConnectTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT_MS);
            connection.setReadTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT_MS);
            int code = connection.getResponseCode();
            Log.add(TAG, ": responseCode=", code);
            if (code >= 200 && code < 300) {
                statusCode = StatusCode.FOUND;
                output = read(connection.getInputStream());
            } else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                statusCode = StatusCode.NOT_FOUND;
            }
        } catch (IOException e) {
            Log.add(TAG, ": failed: ", e);
            statusCode = StatusCode.ERROR;
            // Both fields are reset, so a failure at any step leaves ERROR with no body.
            output = null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    public StatusCode getStatusCode()
    {
        return statusCode;
    }

    public String getOutput()
    {
        return output;
    }

    private static String read(InputStream in) throws IOException
    {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even when reading throws. The IOException still reaches the
            // constructor's catch.
            in.close();
        }
    }
}
