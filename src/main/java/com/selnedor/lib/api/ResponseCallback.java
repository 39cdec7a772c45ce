/*
 * Turns Retrofit's success and failure callbacks into a single onResponse or onFailure call on the
 * stored RequestCallback. A ResponseServer body with hasError set is reported as a failure
 * carrying its messages and errors, and any other non-null body passes through. A missing body or
 * a transport failure becomes a failure with the error code ERROR_RESPONSE_NULL.
 */
package com.selnedor.lib.api;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import java.net.SocketTimeoutException;

class ResponseCallback<T> implements Callback<T> {
    private String ERROR_RESPONSE_NULL = "1001";
    private RequestCallback<T> callback;

    ResponseCallback() {
    }

    void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Response<T> response, Retrofit retrofit) {
        // Retrofit leaves body null for replies outside the 2xx range, which sends them to the
        // errorBody branch below.
        if (response != null && response.body() != null) {
            if (response.body() instanceof ResponseServer) {
                ResponseServer responseServer = (ResponseServer) response.body();
                if (!responseServer.hasError) {
                    callback.onResponse(response.body());
                } else {
                    if (responseServer.getMessages() != null)
                        callback.onFailure(responseServer.getMessages(), responseServer.getErrors());
                    else
                        callback.onFailure("Get Message By Code", responseServer.getErrors());
                }
            } else {
                callback.onResponse(response.body());
            }
        } else {
            // Only the error body's presence is checked; its contents are not read.
            if (response != null && response.errorBody() != null) {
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
        // Timeouts from the 60-second limits set in TkRetrofit get their own message; null and
        // every other throwable get the generic one.
        if (t != null && t instanceof SocketTimeoutException)
            return "MEssage SocketTimeout Here";
        else return "Error occurs. Please try again later!";
    }
}
