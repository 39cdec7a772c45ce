/*
 * Tracks app usage, reads a downloaded remote config to find a newer version, and loads lists of
 * promoted apps for the exchange UI. startService counts an open and builds an instance, whose
 * constructor starts a background scan of installed apps into a static cache and counts distinct
 * days of use. scheduleDownload fetches a URL at most once per day of year into a private file;
 * getAppExchanges later reads such a file and drops apps found in the installed-app cache. The
 * canShow methods gate UI entries by comparing that day count with delays from RemoteConfig, and
 * checkAppVersion copies config values into AppSettings and may offer an update dialog.
 */
package com.selnedor.lib.exchange;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Pair;

import com.app.res.R;
import com.selnedor.lib.Logger;
import com.selnedor.lib.FileDownloader;
import com.selnedor.lib.exchange.config.RemoteConfig;
import com.selnedor.lib.model.AppExchange;
import com.selnedor.lib.model.AppInfo;
import com.selnedor.lib.model.TaskMessage;
import com.selnedor.lib.prefs.AppSettings;
import com.selnedor.lib.util.AppListTask;
import com.selnedor.lib.util.AppUtil;
import com.selnedor.lib.util.AssetLoader;
import com.selnedor.lib.util.LoadAppsCallback;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppExchangeService implements FileDownloader.DownloadListener {
	public static String APP_EXCHANGE_FILE = "BitAppExchange.json";
	public static String MAIN_PRODUCT_FILE = "BitMainProduct.json";

	public static String KEY_JOB_UPGRADE = "JOB_UPGRADE";
	public static String KEY_JOB_APP_EXCHANGE = "JOB_APP_EXCHANGE";
	public static String KEY_JOB_POPUP_ADS = "JOB_POPUP_ADS";
	public static String KEY_JOB_HOMEPAGE = "JOB_HOMEPAGE";
	public static String KEY_JOB_LOCALIZE = "JOB_LOCALIZE";

	public static String HOST_RAW_GITHUB = "raw.githubusercontent.com";
	public static String REPO_PATH = "/example-user";
	public static String REPO_BRANCH_PATH = "example-repo/master";

	public static String HTTPS_SCHEME = "https:";
	public static String JSON_EXTENSION = ".json";
	public static String APPS_HOST = "apps.example";
	public static String TK_PREFIX = "TK";
	public static String HTTP_SCHEME = "http:";
	public static String PATH_SEPARATOR = "/";

	public static String WP_PREFIX = "WP";
	/**
	 * Set by the constructor and not cleared in this class, so it stays true once any instance has
	 * been built.
	 */
	public static boolean serviceStarted = false;

	/**
	 * Each call counts one open, whereas the constructor's day count rises at most once per
	 * calendar day. The first-launch time is written only while it is still 0, so later calls keep
	 * the first value.
	 */
	public static void startService(Context context, Handler handler) {
		AppSettings.getInstance(context)
				.setOpenCounter(AppSettings.getInstance(context).getOpenCounter() + 1);
		new AppExchangeService(context);
		AppFilter.init(context);
		if (AppSettings.getInstance(context).getDateFirstLaunch() == 0) {
			AppSettings.getInstance(context).setDateFirstLaunch(
					System.currentTimeMillis());
		}
	}

	String tag = AppExchangeService.class.getSimpleName();
	/**
	 * Captured once at construction; scheduleDownload compares its day of year, so an instance
	 * kept past midnight still uses the day it was created.
	 */
	Calendar calendar;

	private Context context = null;
	/**
	 * Read once per instance from the default locale; checkAppVersion uses it to pick the update
	 * message.
	 */
	private String language = Locale.getDefault().getLanguage();
	/**
	 * Assigned only in scheduleDownload; checkAppVersion posts its dialog through it, so
	 * scheduleDownload must have run on this instance before an update is found.
	 */
	Handler handler;

	public AppExchangeService(Context context) {
		this.calendar = Calendar.getInstance();
		this.context = context;
		// Starts the installed-app scan first; its result fills the static cache that
		// removeInstalledApps reads.
		initialize(context);
		serviceStarted = true;
		// The stamp has day resolution, so comparing it with the stored one tells whether this is
		// the first run today.
		String currentDateRun = new SimpleDateFormat("yyyyMMdd")
				.format(Calendar.getInstance().getTime());
		Logger.debug("currentDateRun:" + currentDateRun);
		if (AppSettings.getInstance(context)
				.getLastUseYyyymmdd() == null
				|| AppSettings.getInstance(context)
						.getLastUseYyyymmdd().length() == 0
				|| !AppSettings.getInstance(context)
						.getLastUseYyyymmdd().equalsIgnoreCase(currentDateRun)) {
			// dateUsed counts distinct days with at least one run, e.g. three launches on one day
			// and one on the next give 2, not 4.
			AppSettings.getInstance(context)
					.setDateUsed(AppSettings.getInstance(context).getDateUsed()
							+ 1);

			AppSettings.getInstance(context).setLastUseYyyymmdd(currentDateRun);
		} else {
			Logger.debug("date use loged, discard this message");
		}
	}

	/**
	 * With in_app_icon_delay 3 and dateUsed 2 the icon stays hidden; from the third day of use it
	 * may show. Without a config or that key there is no delay, and the icon id must then be
	 * non-empty and not "0".
	 */
	public boolean canShowAppIcon() {
		if (RemoteConfig.getConfig(context) != null
				&& RemoteConfig.getConfig(context)
						.has("in_app_icon_delay")) {
			int delayViewTime = RemoteConfig.getConfig(context)
					.optInt("in_app_icon_delay");
			if (delayViewTime > AppSettings.getInstance(context).getDateUsed()) {
				// haven't have enough app launcher seen, return false for don't show
				// app icon in UI yet
				return false;
			}
		}

		return !AppSettings.getInstance(context).getExchangeAppIconId()
				.equalsIgnoreCase("0")
				&& AppSettings.getInstance(context)
						.getExchangeAppIconId().length() != 0 ? true : false;
	}

	/**
	 * Unlike the other gates, the id is checked before the delay, with the same rule: an empty or
	 * "0" left menu id means no left menu.
	 */
	public boolean canShowLeftMenu() {
		if (AppSettings.getInstance(context).getExchangeLeftMenuId()
				.equalsIgnoreCase("0")
				|| AppSettings.getInstance(context)
						.getExchangeLeftMenuId().length() == 0) {
			// if current app don't have left menu config will not show left menu icon
			return false;
		}

		if (RemoteConfig.getConfig(context) != null
				&& RemoteConfig.getConfig(context)
						.has("in_app_left_menu_delay")) {
			int delayViewTime = RemoteConfig.getConfig(context)
					.optInt("in_app_left_menu_delay");
			if (delayViewTime > AppSettings.getInstance(context).getDateUsed()) {
				// haven't have enough app launcher seen, return false for don't show
				// left menu in UI yet
				return false;
			}
		}

		return true;
	}

	/**
	 * Same delay rule keyed by in_app_tool_delay, then requires a tool id that is neither empty
	 * nor "0".
	 */
	public boolean canShowToolMenu() {
		if (RemoteConfig.getConfig(context) != null
				&& RemoteConfig.getConfig(context)
						.has("in_app_tool_delay")) {
			int delayViewTime = RemoteConfig.getConfig(context)
					.optInt("in_app_tool_delay");
			if (delayViewTime > AppSettings.getInstance(context).getDateUsed()) {
				// haven't have enough app launcher seen, return false for don't show
				// tool menu in UI yet
				return false;
			}
		}

		return !AppSettings.getInstance(context).getExchangeToolId()
				.equalsIgnoreCase("0")
				&& AppSettings.getInstance(context)
						.getExchangeToolId().length() != 0;
	}

	/**
	 * Same delay rule keyed by in_app_on_back_delay, then requires an exit id that is neither
	 * empty nor "0".
	 */
	public boolean canShowOnBack() {
		if (RemoteConfig.getConfig(context) != null
				&& RemoteConfig.getConfig(context)
						.has("in_app_on_back_delay")) {
			int delayViewTime = RemoteConfig.getConfig(context)
					.optInt("in_app_on_back_delay");
			if (delayViewTime > AppSettings.getInstance(context).getDateUsed()) {
				// haven't have enough app launcher seen, return false for don't show
				// on back load apps
				return false;
			}
		}

		return !AppSettings.getInstance(context).getExchangeExitId()
				.equalsIgnoreCase("0")
				&& AppSettings.getInstance(context)
						.getExchangeExitId().length() != 0;
	}

	/**
	 * Only the upgrade key starts checkAppVersion; every other key, including null, leads to no
	 * action.
	 */
	@Override
	public void onDownloadComplete(String key) {
		if (key != null && key.equalsIgnoreCase(KEY_JOB_UPGRADE)) {
			checkAppVersion();
		} else if ((key != null && key.equalsIgnoreCase(KEY_JOB_LOCALIZE))
				|| (key != null && key.equalsIgnoreCase(KEY_JOB_HOMEPAGE))
				|| (key != null && key.equalsIgnoreCase(KEY_JOB_APP_EXCHANGE))
				|| key == null || !key.equalsIgnoreCase(KEY_JOB_POPUP_ADS)) {

		}
	}

	/**
	 * Waits delayInMils on the given handler, then downloads url at most once per day of year for
	 * that URL.
	 */
	public void scheduleDownload(Handler handler, final String url, int delayInMils) {
		Logger.debug("BitService", "downloadAppExchange... " + url);
		this.handler = handler;
		this.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (AppSettings.getInstance(context).getLastUpdateAppExchange(url) == calendar
						.get(Calendar.DAY_OF_YEAR)) {
					return;
				}
				// The day is stored before the download starts, so a failed download is not tried
				// again by another call on the same day.
				AppSettings.getInstance(context).setLastUpdateAppExchange(
						calendar.get(Calendar.DAY_OF_YEAR), url);
				// Network and file writes run on a new thread so the handler's thread is not
				// blocked.
				Thread downloadThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The local file takes the URL's file name, the same rule
							// getAppExchanges uses to find it again.
							final String fileName = AppUtil
									.getFileNameFromUrl(new URL(url));
							FileDownloader downloader = new FileDownloader();
							downloader.setDownloadListener(new FileDownloader.DownloadListener() {
								@Override
								public void onDownloadComplete(String key) {
									// The file is flagged as downloaded only when the downloader
									// reports completion.
									AppSettings.getInstance(context)
											.setFileDownloaded(fileName, true);
								}
							});

							Logger.debug("downloadAppExchange", "Save file to:" + fileName);

							downloader.download(KEY_JOB_APP_EXCHANGE, url,
									context.openFileOutput(fileName, Context.MODE_PRIVATE));
						} catch (FileNotFoundException e) {
							Logger.error(e);
						} catch (FileDownloader.DownloadException e) {
							AppSettings.getInstance(context)
									.setRetryCount(0);
						} catch (MalformedURLException e1) {
							Logger.error(e1);
						}

					}
				});
				downloadThread.start();
			}
		}, delayInMils);

	}

	/**
	 * Static state shared by every instance: the current scan task, its message and the last scan
	 * result.
	 */
	private static boolean loadingApps = false;
	private static AppListTask loadAppsTask;
	private static TaskMessage loadAppsMessage;

	/**
	 * Null until a scan succeeds; after that it holds a copy of the latest result.
	 */
	private static List<AppInfo> cachedApps = null;

	/**
	 * Reads the file named after the URL's last path part. When that file is missing, empty or
	 * unreadable, it uses the asset instead. Only entries whose status is "active" are kept, with a
	 * category only those whose category contains it, and installed packages are removed. A parse
	 * error keeps the entries collected so far.
	 */
	public static List<AppExchange> getAppExchanges(Context context, String file,
			String category, String assetName) {
		List<AppExchange> appsExchange = new LinkedList<>();
		// An empty category counts the same as null, so all active entries pass.
		Boolean isCategory = category != null && category.length() > 0;

		String fileName;
		try {
			// A string that is not a valid URL is used as the file name itself, and an empty name
			// falls back to "default_app_exchange".
			fileName = AppUtil.getFileNameFromUrl(new URL(file));
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			fileName = file;
		}
		String localFileName = fileName != null && fileName.length() > 0 ? fileName : "default_app_exchange";
		Logger.debug(
				"=========== getAppsExchange from fileName:" + fileName);
		try {
			String line = "";
			try {
				FileInputStream inputStream = context.openFileInput(localFileName);

				if (inputStream != null) {
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(inputStream));
					String receiveString;

					// Lines are joined without line breaks before parsing.
					while ((receiveString = bufferedReader.readLine()) != null) {
						line = line + receiveString;
					}
					line = line.trim();
					bufferedReader.close();
					inputStream.close();
				}
			} catch (FileNotFoundException e) {
				// A missing file reads the asset here; the check below then skips a second read
				// when the asset gave text, and covers an empty or unreadable file.
				e.printStackTrace();
				if (assetName != null
						&& (line == null || line.isEmpty()) && assetName != null && assetName.length() > 0) {
					line = AssetLoader.readAsset(context, assetName);
				}

			} catch (IOException e) {
				e.printStackTrace();

			}
			if (assetName != null && assetName.length() > 0 && (line == null || line.isEmpty())) {
				line = AssetLoader.readAsset(context, assetName);
			}

			Logger.debug(
					"=========== getAppsExchange got line:" + line);

			// Expected shape: {"AppExchange":{"values":{"<id>":{entry}}}}. org.json's
			// getJSONObject throws on a missing key instead of returning null, and that
			// JSONException lands in the outer catch.
			if (!line.isEmpty() && line.length() > 0) {
				JSONObject json = new JSONObject(line).getJSONObject("AppExchange");

				if (json == null || json.getJSONObject("values") == null) {
					return null;
				}
				JSONObject jsonValue = json.getJSONObject("values");
				JSONArray keysArr = jsonValue.names();

				String keyApp = "";

				for (int i = 0; i < keysArr.length(); i++) {
					// key is a id of the app
					keyApp = keysArr.get(i).toString();
					JSONObject vapp = jsonValue.getJSONObject(keyApp);
					if (null != vapp) {
						AppExchange appAdsExchange = new AppExchange(vapp);
						// Category matches by substring, e.g. category "tool" keeps an entry whose
						// category is "tools,games". In both branches status must equal "active",
						// ignoring case.
						if (isCategory && vapp.optString("category").contains(category)) {
							if (appAdsExchange.getStatus() != null
									&& appAdsExchange.getStatus().equalsIgnoreCase("active")) {
								appsExchange.add(appAdsExchange);
							}
						} else if (!isCategory && appAdsExchange.getStatus() != null
								&& appAdsExchange.getStatus().equalsIgnoreCase("active")) {
							appsExchange.add(appAdsExchange);
						}

					}
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		// Runs even after a parse error, so the caller gets the entries collected up to that
		// point.
		List<AppExchange> filterInstalledAppsList = removeInstalledApps(appsExchange);

		Logger.error("getAppsExchange size: " + filterInstalledAppsList.size());
		return filterInstalledAppsList;
	}

	/**
	 * Removes from the given list itself and returns that same list; package names compare
	 * ignoring case.
	 */
	public static List<AppExchange> removeInstalledApps(
			List<AppExchange> appsExchangeList) {
		// Null while no scan has finished or the scan found nothing; the list is then returned
		// unfiltered.
		List<AppInfo> cachedInstalledApps = getCachedApps();
		if (appsExchangeList != null && appsExchangeList.size() > 0
				&& cachedInstalledApps != null && cachedInstalledApps.size() > 0) {
			for (int i = 0; i < cachedInstalledApps.size(); i++) {
				for (int j = 0; j < appsExchangeList.size(); j++) {
					if (appsExchangeList.get(j).getPackageName()
							.equalsIgnoreCase(cachedInstalledApps.get(i).packageName)) {
						// remove the app because it is already installed
						appsExchangeList.remove(j);
						// Stepping j back rechecks the element that shifted into slot j, e.g.
						// removing index 1 of [A,B,C] moves C to index 1, which would otherwise be
						// skipped.
						j--;
					}
				}
			}
		}
		return appsExchangeList;
	}

	private static void initialize(Context context) {
		// A fresh message per construction; the static task and message are replaced each time an
		// instance is built.
		loadAppsMessage = new TaskMessage(0, false);
		startLoadAppsTask(context);
	}

	private static void cancelLoadAppsTask() {
		if (loadAppsTask != null) {
			loadAppsTask.cancel(false);
		}
	}

	private static void startLoadAppsTask(Context context) {
		// Any earlier scan task is cancelled before a new one is created.
		cancelLoadAppsTask();
		if (!loadingApps) {
			Logger.debug("SSAService startLoadAppsTask()");
			loadAppsTask = new AppListTask(context, new LoadAppsCallback() {
				@Override
				public void onSuccess(int taskId, Object result) {
					@SuppressWarnings("unchecked")
					List<AppInfo> apps = (List<AppInfo>) result;
					handleApps(taskId, apps);
				}

				@Override
				@SuppressWarnings("unchecked")
				public void onProgress(int taskId, Object result) {
					handleProgress(taskId, (Pair<Integer, Integer>) result);
				}

				public void handleProgress(int taskId, Pair<Integer, Integer> result) {
				}

				public void handleApps(int taskId, List<AppInfo> apps) {
					loadingApps = false;
					// A new list is built on each success, so code holding the previous list keeps
					// seeing it unchanged.
					cachedApps = new LinkedList<>();
					cachedApps.clear();
					cachedApps.addAll(apps);
				}

				@Override
				public void onFailure(int taskId, Throwable error) {
					Logger.debug("SSAService LoadApps onTaskFailure()");
					loadingApps = false;
				}
			});
			loadAppsTask.startTask(new TaskMessage[] { loadAppsMessage });
		}

	}

	public static List<AppInfo> getCachedApps() {
		if (cachedApps != null && cachedApps.size() > 0) {
			return cachedApps;
		}
		return null;
	}
	EventBus eventBus = EventBus.getDefault();

	/**
	 * Reads the config saved under FileDownloader.CONFIG_FILE_NAME and returns this app's own
	 * entry as a JSON string, or "" when the file is absent or empty, or has no entry for this
	 * package.
	 */
	public String checkAppVersion() {
		Logger.debug(tag, "checkVersion begin");

		String appConfigValue = "";

		try {
			FileInputStream input = null;
			try {
				input = this.context
						.openFileInput(FileDownloader.CONFIG_FILE_NAME);
			} catch (Exception e3) {
				e3.printStackTrace();
			}

			// An absent or empty file returns "" without calling the listener.
			if (input == null || input.available() <= 0) {
				if (input != null) {
					input.close();
				}
				return appConfigValue;
			}

			BufferedReader bufferedReader;
			bufferedReader = new BufferedReader(new InputStreamReader(input));
			String receiveString = "";
			StringBuilder stringBuilder = new StringBuilder();

			while ((receiveString = bufferedReader.readLine()) != null) {
				stringBuilder.append(receiveString);
			}
			bufferedReader.close();
			input.close();

			String retMsg = stringBuilder.toString();
			Logger.debug(tag, "checkVersion: " + retMsg);

			if (retMsg != null && retMsg.length() != 0) {
				// there is app config from host
				// parse and check version, if there are any new version,
				// show dialog for update

				int appCodeVersion = AppSettings.getInstance(context).getNewVersion();

				// appCodeVersion starts from the stored new version and is replaced by the
				// installed versionCode; the stored value stays only if the package lookup fails.
				try {
					PackageManager manager = context.getPackageManager();
					PackageInfo info = manager.getPackageInfo(
							context.getPackageName(), 0);
					appCodeVersion = info.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					Logger.error(e);
				}
				Logger.debug("current app version code " + appCodeVersion);
				JSONObject json = new JSONObject(retMsg);
				Logger.debug(json.toString());

				JSONObject currentConfig = null;
				try {
					// Expected shape: {"tk_app":{"values":{shared keys, "<package with
					// underscores>":{"appVersion":n}}}}.
					JSONObject tkConfig = json.getJSONObject("tk_app")
							.getJSONObject("values");
					// if current app has config on host
					if (tkConfig.has(context.getPackageName().replace('.', '_'))) {
						AppSettings.getInstance(context)
								.setDefaultConfig(false);
						// The entry key is the package name with dots turned into underscores,
						// e.g. com.foo.bar becomes com_foo_bar.
						currentConfig = tkConfig.getJSONObject(context
								.getPackageName().replace('.', '_'));
						appConfigValue = currentConfig.toString();

						// set admob config

						if (tkConfig.has("adsBannerId")) {
							AppSettings.getInstance(context)
									.setAdsBannerId(tkConfig
											.optString("adsBannerId"));
						}

						if (tkConfig.has("adsInterId")) {
							AppSettings.getInstance(context)
									.setInterId(tkConfig
											.optString("adsInterId"));
						}

						if (tkConfig.has("adsNativeId")) {
							AppSettings.getInstance(context)
									.setNativeId(tkConfig
											.optString("adsNativeId"));
						}

						// set app version
						if (tkConfig.has("appVersionInt")) {
							// org.json's getInt throws when the value is not a number, jumping to
							// the JSONException catch with the settings before it already saved.
							AppSettings.getInstance(context)
									.setNewVersion(tkConfig
											.getInt("appVersionInt"));
						}

						// set app priority
						if (tkConfig.has("priority")) {
							AppSettings.getInstance(context)
									.setPriority(tkConfig
											.getInt("priority"));
						}

						// set album
						if (tkConfig.has("album")) {
							AppSettings.getInstance(context).setAlbumWallpapers(
									tkConfig
											.optString("album"));
						}

						if (tkConfig.has("developerId")) {
							AppSettings.getInstance(context).setDeveloperId(
									tkConfig
											.optString("developerId"));
						}

						// set ringtone
						if (tkConfig.has("ringtone")) {
							AppSettings.getInstance(context).setRingtones(
									tkConfig
											.optString("ringtone"));
						}

						// set home ad exchange
						if (tkConfig.has("home_ad_exchange")) {
							AppSettings.getInstance(context).setDefaultAppList(
									tkConfig
											.optString("home_ad_exchange"));
						}

						// set ad exchange exit
						if (tkConfig.has("ad_exchange_exit")) {
							AppSettings.getInstance(context)
									.setAdExchangeExit(tkConfig
											.optInt("ad_exchange_exit"));
						}

						// set full exit
						if (tkConfig.has("ad_full_exit")) {
							AppSettings.getInstance(context).setAdFullExit(
									tkConfig
											.optInt("ad_full_exit"));
						}

						// set full welcome
						if (tkConfig.has("ad_full_welcome")) {
							AppSettings.getInstance(context).setAdFullWelcome(
									tkConfig
											.optInt("ad_full_welcome"));
						}

						String updateMsgVN = "";
						String updateMsgEN = "";

						if (tkConfig.has("updateMessageVietnam")) {
							updateMsgVN = tkConfig
									.optString("updateMessageVietnam");
							AppSettings.getInstance(context)
									.setMessageUpdateVn(updateMsgVN);
						}

						if (tkConfig.has("updateMessageEnglish")) {
							updateMsgEN = tkConfig
									.optString("updateMessageEnglish");
							AppSettings.getInstance(context)
									.setMessageUpdateEn(updateMsgEN);
						}

						final String appPackageName = tkConfig
								.optString("appPackageName");

						// set category
						if (tkConfig.has("category")) {
							AppSettings.getInstance(context).setCategoryApp(
									tkConfig
											.optString("category"));
						}

						// set start app id
						if (tkConfig.has("start_app_id")) {
							AppSettings.getInstance(context)
									.setStartAppId(tkConfig
											.optString("start_app_id"));
						}

						// A missing appVersion throws JSONException here and skips both branches.
						// Example: appVersion 12 with installed versionCode 11 flags an update and
						// builds the dialog.
						if (currentConfig.getInt("appVersion") > appCodeVersion) {

							AppSettings.getInstance(context)
									.setNeedUpdateApp(true);

							String msgForUpdate = "";

							// Any other language gets the English message, which is "" when the
							// config has none.
							if (language.equalsIgnoreCase("vi") || language.equalsIgnoreCase("vi_VN")) {
								msgForUpdate = updateMsgVN;
							} else {
								msgForUpdate = updateMsgEN;
							}
							final AlertDialog.Builder builder = new AlertDialog.Builder(
									this.context);
							builder.setTitle(R.string.str_update);
							builder.setMessage(msgForUpdate);
							builder.setPositiveButton(
									R.string.btn_update,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											try {
												// Tries the store app's scheme first and falls back
												// to the web page if starting that activity throws.
												Intent intent = new Intent(
														Intent.ACTION_VIEW);
												intent.setData(Uri
														.parse("market://details?id="
																+ appPackageName));
												context.startActivity(intent);
											} catch (Exception | OutOfMemoryError e) {
												Intent intent = new Intent(
														Intent.ACTION_VIEW);
												intent.setData(Uri
														.parse("https://play.google.com/store/apps/details?id="
																+ appPackageName));
												context.startActivity(intent);
											}

											dialog.cancel();
										}
									});
							builder.setNegativeButton(R.string.btn_late,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							// The dialog is shown one second later through the handler stored by
							// scheduleDownload.
							this.handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (builder != null) {
										builder.show();
									}
								}
							}, 1000);
							if (updateListener != null) {
								updateListener.onUpdateChecked(true);
							}
							// This return skips setAppConfigData and onVersionCheckFinished, so
							// listeners get only onUpdateChecked(true).
							return appConfigValue;

						} else {
							AppSettings.getInstance(context).setNeedUpdateApp(false);
							Logger.error(tag, "checkVersion:This app version iss latest");
						}

					} else {
						Logger.error(tag,
								"checkVersion:load app config from host does not exit current app");
					}
				} catch (JSONException e) {
					Logger.error(e);
				}

				// Stores the raw file text even when this app has no entry or parsing failed part
				// way.
				AppSettings.getInstance(context).setAppConfigData(retMsg);
				if (updateListener != null) {
					// Reached when no update is needed, the app has no entry or the inner parsing
					// failed; control then continues to onUpdateChecked(false) below, so listeners
					// get both calls.
					updateListener.onVersionCheckFinished(true);
				}

			} else {
				return appConfigValue;
			}

		} catch (Exception e) {
			Logger.error(e);
		}

		// Also reached after an I/O error or a top-level parse error, with no
		// onVersionCheckFinished call.
		if (updateListener != null) {
			updateListener.onUpdateChecked(false);
		}
		return appConfigValue;
	}

	public interface UpdateCheckListener {
		public void onUpdateChecked(boolean isUpdate);

		public void onVersionCheckFinished(boolean isConfigExist);
	}

	/**
	 * Receives the outcome of checkAppVersion; each call to it is skipped while it is null.
	 */
	UpdateCheckListener updateListener;
}
