/*
 * Immutable holder of an HTTP status line and a body string. The body is parsed again on each
 * getJsonResponse call and a new object is returned each time, so callers that need it often
 * should keep the result.
 */
package com.pelvatix.common.json;

import org.apache.http.StatusLine;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of a REST call: the HTTP status and the body, read as JSON.
 */
public class RestResponse {

    private final StatusLine statusLine;
    private final String body;

    public RestResponse(StatusLine statusLine, String body) {
        this.statusLine = statusLine;
        this.body = body;
    }

    public int getCode() {
        // -1 stands for a missing status line, not for a status sent by the server.
        return statusLine != null ? statusLine.getStatusCode() : -1;
    }

    /** Returns the body as a JSON object, or null when there is none or it is not JSON. */
    public JSONObject getJsonResponse() {
        if (body == null || body.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "RestResponse [code=" + getCode() + ", body=" + body + "]";
    }
}
