/*
 * Generic over the parsed response type T; errors is varargs and may be empty.
 */
package com.selnedor.lib.api;

/**
 * The caller's side of an APIServices request: exactly one of the two methods is called.
 */
public interface RequestCallback<T> {
    void onResponse(T response);

    void onFailure(String errorMessage, String... errors);
}
