/*
 * A callback shared by several BaseTasks cannot tell them apart by code, since BaseTask always
 * passes the same value.
 */
package com.selnedor.lib.util;

/**
 * Told, on the main thread, of a BaseTask's progress and of its result or failure.
 */
public interface LoadAppsCallback<Progress, Result> {
    void onProgress(int code, Progress progress);

    void onSuccess(int code, Result result);

    void onFailure(int code, Throwable error);
}
