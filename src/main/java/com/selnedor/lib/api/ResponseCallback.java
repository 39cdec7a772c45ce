package com.selnedor.lib.api;

import d.e;
import d.s;
import d.t;

import java.net.SocketTimeoutException;

/**
 * Every outcome becomes exactly one RequestCallback call. Failures it builds itself always carry
 * the single code "1001".
 */
class ResponseCallback<T> implements e<T> {
    private String ERROR_RESPONSE_NULL = "1001";
    private RequestCallback<T> callback;

    ResponseCallback() {
    }

    void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(s<T> response, t call) {
        if (response != null && response.b() != null) {
            // Only ResponseServer bodies are checked for hasError. Any other body type goes to
            // onResponse unchanged.
            if (response.b() instanceof ResponseServer) {
                ResponseServer responseServer = (ResponseServer) response.b();
                if (!responseServer.hasError) {
                    callback.onResponse(response.b());
                } else {
                    // Uses placeholder text when the server gave no messages. The server's errors
                    // array is passed either way.
                    if (responseServer.getMessages() != null)
                        callback.onFailure(responseServer.getMessages(), responseServer.getErrors());
                    else
                        callback.onFailure("Get Message By Code", responseServer.getErrors());
                }
            } else {
                callback.onResponse(response.b());
            }
        } else {
            if (response != null && response.a() != null) {
                callback.onFailure("Message Code here", new String[]{ERROR_RESPONSE_NULL});
            } else {
                callback.onFailure("Response Null", new String[]{ERROR_RESPONSE_NULL});
            }
        }
    }

    @Override
    public void onFailure(Throwable t) {
        callback.onFailure(errorMessageFromThrowable(t), new String[]{ERROR_RESPONSE_NULL});
    }

    public static String errorMessageFromThrowable(Throwable t) {
        // A null Throwable gets the generic text.
        if (t != null && t instanceof SocketTimeoutException)
            return "MEssage SocketTimeout Here";
        else return "Error occurs. Please try again later!";
    }
}
