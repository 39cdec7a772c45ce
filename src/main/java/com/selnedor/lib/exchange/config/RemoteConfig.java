/*
 * getInstance keeps one shared instance; fetch builds the address from the package name, downloads
 * and parses it off the main thread, saves the text under KEY_REMOTE_CONFIG and posts the result
 * to listener. The static getConfig reads that saved text back without needing the instance.
 */
package com.selnedor.lib.exchange.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selnedor.lib.FileDownloader;
import com.selnedor.lib.Logger;
import com.selnedor.lib.PrefKeys;
import com.selnedor.lib.PrefStore;
import com.selnedor.lib.exchange.AppExchangeService;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's remote config: one JSON object fetched from the server and kept in prefs, so
 * getConfig returns the last one fetched, or null before any fetch has succeeded.
 */
public class RemoteConfig {
	public static String KEY_REMOTE_CONFIG = "KEY_REMOTE_CONFIG";

	private static RemoteConfig instance;
	private Context context;
	/**
	 * Read when the result is delivered, not when fetch starts, so a listener set meanwhile is the
	 * one told; with none set the result is dropped, though a good config is still saved.
	 */
	private ConfigListener listener;

	public interface ConfigListener {
		// json is null when the fetch or the parse failed.
		public void onConfigLoaded(JSONObject json);
	}

	private RemoteConfig(Context context) {
		this.context = context;
	}

	public static RemoteConfig getInstance(Context context) {
		if (instance == null) {
			instance = new RemoteConfig(context);
		}
		// The latest caller's context replaces the earlier one.
		instance.context = context;
		return instance;
	}

	public void setListener(ConfigListener listener) {
		this.listener = listener;
	}

	/**
	 * The address is baseUrl + "example-repo/master/" + package name with dots as underscores +
	 * ".json". The download runs on its own thread; the listener is called on the main thread.
	 */
	public void fetch() {
		// Copied so the thread keeps this call's context even if a later getInstance swaps the
		// field.
		final Context context = this.context;
		// For a package a.b.c the file name is a_b_c.json.
		final String url = PrefKeys.baseUrl + AppExchangeService.REPO_BRANCH_PATH
				+ AppExchangeService.PATH_SEPARATOR + context.getPackageName().replace('.', '_')
				+ AppExchangeService.JSON_EXTENSION;
		Logger.debug("RemoteConfig fetch " + url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				// On a failed download json stays null, the listener gets null and the saved
				// config is left as it was.
				if (FileDownloader.downloadToStream(url, output)) {
					try {
						// Saved only after parsing succeeds, so prefs never hold text that is not
						// a JSON object.
						json = new JSONObject(output.toString("UTF-8"));
						PrefStore.getInstance(context).putString(KEY_REMOTE_CONFIG, json.toString());
					} catch (Exception e) {
						Logger.error(e);
						json = null;
					}
				}
				final JSONObject result = json;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onConfigLoaded(result);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Returns the stored config, or null when none is stored.
	 */
	public static JSONObject getConfig(Context context) {
		// Saved text that no longer parses also gives null, after being logged.
		String value = PrefStore.getInstance(context).getString(KEY_REMOTE_CONFIG, "");
		if (value.length() == 0) {
			return null;
		}
		try {
			return new JSONObject(value);
		} catch (JSONException e) {
			Logger.error(e);
			return null;
		}
	}
}
