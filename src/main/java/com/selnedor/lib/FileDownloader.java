/*
 * Runs blocking HTTP GETs and copies the body into the caller's output stream, which copy closes
 * whether the transfer succeeds or not. downloadToStream turns errors into false. download(url,
 * listener) buffers into memory and always calls the listener. download(key, url, out) throws
 * DownloadException instead and reports only success to the optional DownloadListener.
 * AppStore.loadSavedApps reads exitAppsFile back from private storage.
 */
package com.selnedor.lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL, on the calling thread, into a stream, into a string for a Listener, or into a
 * stream under a job key that a DownloadListener is told of. The stream is closed afterwards.
 */
public class FileDownloader {
    public static String exitAdsFile = "exit_ads.json";
    public static String exitAppsFile = "exit_apps.json";
    public static String versionAdsFile = "version_ads.json";
    public static String CONFIG_FILE_NAME = "app_config.json";

    /**
     * Set through setDownloadListener; only the keyed download uses it.
     */
    private DownloadListener downloadListener;

    public interface Listener {
        void onLoadCompleted(String content);
    }

    public interface DownloadListener {
        void onDownloadComplete(String key);
    }

    public static class DownloadException extends Exception {
        public DownloadException(Throwable cause) {
            super(cause);
        }
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Returns false when the server cannot be reached or answers with an error.
     */
    public static boolean downloadToStream(String url, OutputStream out) {
        try {
            copy(url, out);
            return true;
        } catch (IOException e) {
            Logger.logError(e);
            return false;
        }
    }

    /**
     * A failed download hands "" to the listener.
     */
    public void download(String url, Listener listener) throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        downloadToStream(url, out);
        // If a transfer breaks midway, the bytes already received are still handed over, because
        // the buffer keeps what was written.
        listener.onLoadCompleted(out.toString("UTF-8"));
    }

    public void download(String key, String url, OutputStream out) throws DownloadException {
        try {
            copy(url, out);
        } catch (IOException e) {
            // The cause is wrapped, and the listener is not called after a failure.
            throw new DownloadException(e);
        }
        if (downloadListener != null) {
            downloadListener.onDownloadComplete(key);
        }
    }

    private static void copy(String url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // For error statuses HttpURLConnection throws from getInputStream, so HTTP errors
            // reach callers as IOException.
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
        } finally {
            // The caller's stream is closed even after a failure, so it can't be written to again.
            out.close();
            connection.disconnect();
        }
    }
}
