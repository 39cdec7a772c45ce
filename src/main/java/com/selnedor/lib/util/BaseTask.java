/*
 * Subclasses write only doTask; doInBackground keeps whatever it throws in error, and
 * onPostExecute then picks onError or onSuccess, which subclasses may override to change what
 * reaches callback.
 */
package com.selnedor.lib.util;

import android.os.AsyncTask;

/**
 * Runs doTask in the background and hands its result, or the exception it threw, and any progress
 * to the callback on the main thread, with code 0.
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private LoadAppsCallback<Progress, Result> callback;
    private Throwable error;

    public BaseTask(LoadAppsCallback<Progress, Result> callback) {
        this.callback = callback;
    }

    /**
     * AsyncTask runs an instance only once, so a second startTask throws IllegalStateException.
     */
    public void startTask(Params... params) {
        execute(params);
    }

    protected abstract Result doTask(Params... params) throws Exception;

    @Override
    protected Result doInBackground(Params... params) {
        try {
            return doTask(params);
        } catch (Throwable e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // A null result with no error still goes to onSuccess.
        if (error != null) {
            onError(error);
        } else {
            onSuccess(result);
        }
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        // Only the first value is passed on; publishing with no values would throw here.
        callback.onProgress(0, values[0]);
    }

    protected void onSuccess(Result result) {
        callback.onSuccess(0, result);
    }

    protected void onError(Throwable e) {
        callback.onFailure(0, e);
    }
}
