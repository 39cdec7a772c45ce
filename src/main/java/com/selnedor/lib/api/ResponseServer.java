/*
 * Generic wrapper; each subclass fixes T, for example to a list of apps.
 */
package com.selnedor.lib.api;

/**
 * The shape of every server answer: an error flag, the server's message and error codes, and the
 * items.
 */
public class ResponseServer<T> {
    /**
     * Unlike the other fields this one is package-private, so code in com.selnedor.lib.api can
     * read it without the getter.
     */
    boolean hasError;
    private String messages;
    private String[] errors;
    private T items;

    public boolean isHasError() {
        return hasError;
    }

    public String getMessages() {
        return messages;
    }

    public String[] getErrors() {
        return errors;
    }

    public T getItems() {
        return items;
    }
}
