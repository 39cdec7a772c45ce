/*
 * A static service that keeps one Context and PrefStore, loads the list of installed apps in the
 * background, downloads exit-ad files, copies remote app details into AppSettings and prompts the
 * user to update. Every public entry point fills context and prefs only while they are null, so
 * whichever call runs first supplies them. initialize also starts the app-list task and loads
 * AppAdCatalog. checkNewVersion starts fetchAppDetails, then either shows an update dialog from
 * AppSettings at once or posts a daily version-file download and a dialog built from that file.
 * Launch counts are kept in prefs under keyOpenCounter.
 */
package com.solsalio.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Pair;

import com.app.res.R;
import com.selnedor.lib.AppStore;
import com.selnedor.lib.FileDownloader;
import com.selnedor.lib.Logger;
import com.selnedor.lib.PrefKeys;
import com.selnedor.lib.PrefStore;
import com.selnedor.lib.api.APIServices;
import com.selnedor.lib.api.RequestCallback;
import com.selnedor.lib.api.response.ResponseAppDetail;
import com.selnedor.lib.data.UpdateInfo;
import com.selnedor.lib.model.AppInfo;
import com.selnedor.lib.model.TaskMessage;
import com.selnedor.lib.model.api.AppDetail;
import com.selnedor.lib.prefs.AppSettings;
import com.selnedor.lib.util.AppListTask;
import com.selnedor.lib.util.LoadAppsCallback;
import com.selnedor.lib.util.StringUtil;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class AppConfigService {
    /**
     * Assigned only when null, so the first Context passed to any entry point is kept for the life
     * of the process; fetchAppDetails and the app-list task both read it.
     */
    private static Context context = null;
    /**
     * Set true when a load starts and false by either onAppsLoaded or onFailure, both of which run
     * from the AppListTask callback.
     */
    private static boolean appsLoading = true;
    /**
     * Built by prepareAppsTask and passed as the single element of the argument array on each
     * AppListTask start.
     */
    private static TaskMessage appsTaskMessage;
    /**
     * Holds the latest task so startLoadAppsTask can ask it to cancel before replacing it.
     */
    private static AppListTask loadAppsTask;
    /**
     * Null until the first successful load; each later load replaces the reference with a new list
     * instead of changing the old one.
     */
    private static List<AppInfo> installedApps = null;


    /**
     * Read once when the class initializes, so a locale change while the process runs does not
     * change which update message is picked.
     */
    private static String language = Locale.getDefault().getLanguage();
    /**
     * Written by the 30 second runnable in checkNewVersion and read again by that dialog's update
     * button, which uses its package name.
     */
    static UpdateInfo updateInfo;
    private static PrefStore prefs = null;
    String serviceName = "CompassService";

    /**
     * Written by the download thread in initExitAds with the result of downloading the exit-ads
     * file.
     */
    public static boolean exitAdsReady = false;

    /**
     * context must be set before prepareAppsTask, because the AppListTask it creates is given that
     * context.
     */
    public static void initialize(Context thiz) {
        if (context == null)
            context = thiz;
        if (prefs == null)
            prefs = new PrefStore(thiz);
        Logger.init(thiz);
        prepareAppsTask();
        AppAdCatalog.load();
    }

    /**
     * Counts a launch, then downloads both URLs on a new thread into private files and records
     * today's day-of-year. The value returned is exitAdsReady as it stands when this method
     * returns; the thread assigns it only when its first download finishes, so the result can come
     * from an earlier call or still be the initial false.
     */
    public static boolean initExitAds(Context thiz, final String exitAdsUrl,
                                      final String exitAppsUrl) {
        if (context == null)
            context = thiz;
        if (prefs == null)
            prefs = new PrefStore(thiz);
        incrementLaunchCount(context);

        int exitAdsDay = prefs.getInt(PrefKeys.keyExitAdsDay, 0);
        // DAY_OF_YEAR runs from 1 to 366, so the same date in two different years compares equal.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (exitAdsDay != today) {
            // no effect: the data below is downloaded on every call
        }
        Logger.log("start initExitAds");
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Logger.log("Download data " + exitAdsUrl);
                    Logger.log("Download data " + exitAppsUrl);
                    // openFileOutput in MODE_PRIVATE replaces any earlier file. If it throws
                    // FileNotFoundException for the exit-ads file, the catch skips the exit-apps
                    // download as well.
                    exitAdsReady = FileDownloader.downloadToStream(exitAdsUrl,
                            context.openFileOutput(FileDownloader.exitAdsFile,
                                    Context.MODE_PRIVATE));
                    FileDownloader.downloadToStream(exitAppsUrl,
                            context.openFileOutput(FileDownloader.exitAppsFile,
                                    Context.MODE_PRIVATE));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Stored as soon as the thread is started, without waiting for the downloads to succeed.
        prefs.putInt(PrefKeys.keyExitAdsDay, today);
        return exitAdsReady;
    }

    private static void prepareAppsTask() {
        // A fresh message is created on each prepare, and startLoadAppsTask passes it to the new
        // task.
        appsTaskMessage = new TaskMessage(0, false);
        startLoadAppsTask();
    }

    private static void cancelAppsTask() {
        if (loadAppsTask != null)
            loadAppsTask.cancel(false);
    }

    /**
     * Cancels any earlier task with cancel(false) before starting a new one; appsLoading is raised
     * before the task starts so readers see the load as in progress.
     */
    private static void startLoadAppsTask() {
        cancelAppsTask();
        appsLoading = true;
        Logger.log("SSAService startLoadAppsTask()");
        loadAppsTask = new AppListTask(context, new LoadAppsCallback() {

            public void onProgressUpdate(int code, Pair<Integer, Integer> progress) {
            }

            // Copies result into a new list, so a list handed out earlier by getInstalledApps
            // keeps its old contents; result must not be null, since addAll on null throws.
            public void onAppsLoaded(int code, List<AppInfo> result) {
                appsLoading = false;
                installedApps = new LinkedList<>();
                installedApps.clear();
                installedApps.addAll(result);
            }

            @Override
            public void onFailure(int code, Throwable error) {
                Logger.log("SSAService LoadApps onTaskFailure()");
                appsLoading = false;
            }

            @Override
            public void onSuccess(int code, Object result) {
                // The task reports its result as Object; this unchecked cast assumes it is a List
                // of AppInfo.
                onAppsLoaded(code, (List<AppInfo>)result);
            }

            @Override
            public void onProgress(int code, Object progress) {
                // Progress is cast to a pair and handed to onProgressUpdate, which does nothing
                // with it.
                onProgressUpdate(code, (Pair<Integer, Integer>) progress);
            }
        });

        loadAppsTask.startTask(new TaskMessage[]{appsTaskMessage});
    }

    public static List<AppInfo> getInstalledApps() {
        // Returns null both before the first load and when the loaded list is empty, so callers
        // cannot tell those two cases apart.
        if (installedApps != null && installedApps.size() > 0) {
            return installedApps;
        }
        return null;
    }

    /**
     * Two paths: if AppSettings already marks an update as needed, a dialog built from the stored
     * update messages is shown at once; otherwise two runnables are posted to handler, one after
     * 20000 ms that downloads the version file at most once per day, and one after 30000 ms that
     * builds a dialog from that file.
     */
    public static void checkNewVersion(final Context thiz, final Handler handler, final String url, int openCount) {
        if (context == null)
            context = thiz;
        if (prefs == null)
            prefs = new PrefStore(thiz);
        Logger.log("start checkNewVersion()");
        // isNeedUpdateApp below reads the value already in AppSettings; fetchAppDetails writes
        // that flag only when its response is handled.
        fetchAppDetails();
        AlertDialog.Builder alertbox = new AlertDialog.Builder(thiz);
        if(AppSettings.getInstance(thiz).isNeedUpdateApp()){

            String messageShow = "";
            // Only the language code "vi" selects the Vietnamese message; every other language
            // gets the English one.
            if(language.equalsIgnoreCase("vi")) {
                messageShow = AppSettings.getInstance(thiz).getMessageUpdateVn();
            } else {
                messageShow = AppSettings.getInstance(thiz).getMessageUpdateEn();
            }

            alertbox.setTitle(R.string.str_update) ;
            alertbox.setMessage(messageShow);
            alertbox.setPositiveButton(R.string.btn_update,  new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The market: URI is tried first; if startActivity throws, for example
                        // because no app handles that scheme, the same package is opened as an
                        // https store page.
                        intent.setData(Uri.parse("market://details?id=" + AppSettings.getInstance(thiz).getReplacePackage()));
                        thiz.startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + AppSettings.getInstance(thiz).getReplacePackage()));
                        thiz.startActivity(intent);
                    }
                    dialog.cancel();
                }
            });
            alertbox.setNegativeButton(R.string.btn_late, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertbox.show();
        }
        else {
            /* Start down XML flie */
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // checkNewVersion set prefs on entry; should it be null here, a null thiz
                    // ends the task.
                    if (prefs == null) {
                        if (thiz == null) {
                            return;
                        }
                        prefs = new PrefStore(thiz);
                    }
                    // Runs on the handler's thread 20000 ms after the call. A successful
                    // fetchAppDetails response stores today in keyVersionDay too, so on that day
                    // this download is skipped.
                    int versionDay = prefs.getInt(PrefKeys.keyVersionDay, 0);
                    int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                    if (versionDay != today) {
                        // update day load version
                        prefs.putInt(PrefKeys.keyVersionDay, today);
                        // start download data
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Writes with thiz rather than the cached context, into the
                                    // file that the 30 second runnable reads back.
                                    FileDownloader.downloadToStream(url,
                                            thiz.openFileOutput(FileDownloader.versionAdsFile,
                                                    Context.MODE_PRIVATE));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }, 20000);

            /* Show update dialog */
            try {
                // Runs 10 seconds after the download runnable, so loadItem reads whatever
                // versionAdsFile holds at that moment, which may be a file downloaded on an
                // earlier day if today's download has not finished.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // load parse file
                            updateInfo = AppStore.loadItem(thiz,
                                    FileDownloader.versionAdsFile);
                            // A dialog is shown only when loadItem returns an item; any exception
                            // while loading or showing it ends the runnable without a dialog.
                            if (updateInfo != null) {
                                AlertDialog.Builder alertbox = new AlertDialog.Builder(
                                        thiz);
                                String messageShow = "";
                                if (language.equalsIgnoreCase("vi"))
                                    messageShow = updateInfo.getMessageVn();
                                else
                                    messageShow = updateInfo.getMessageEn();
                                alertbox.setTitle(R.string.str_update) ;
                                alertbox.setMessage(messageShow);
                                alertbox.setPositiveButton(R.string.btn_update,  new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            // Links to the package named in the downloaded update
                                            // info, not to the replace package stored in
                                            // AppSettings.
                                            intent.setData(Uri.parse("market://details?id=" + updateInfo.getPackageName()));
                                            thiz.startActivity(intent);
                                        } catch (Exception e) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+ updateInfo.getPackageName()));
                                            thiz.startActivity(intent);
                                        }
                                        dialog.cancel();
                                    }
                                });
                                alertbox.setNegativeButton(R.string.btn_late,  new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                alertbox.show();
                            }
                        } catch (Exception e) {
                            e.toString();
                        }
                    }
                }, 30000);
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    /**
     * Needs context and prefs to be set already, since it reads the package name from context and
     * writes keyVersionDay through prefs; only the first item of a response without error is used,
     * and empty responses change nothing.
     */
    public static void fetchAppDetails() {
        APIServices.getAppDetail(context.getPackageName(), new RequestCallback() {
            @Override
            public void onResponse(Object message) {
                handleDetail((ResponseAppDetail) message);
            }

            public void handleDetail(ResponseAppDetail response) {
                if (response != null && !response.isHasError()) {
                    if (response.getItems() != null && response.getItems().size() > 0) {
                        AppDetail detail = response.getItems().get(0);
                        Logger.log("APIServices onResponse::" + detail.toString());

                        String serverVersion="";
                        // Each id or album field is stored only when non-empty, so a blank value
                        // from the server keeps the one already saved.
                        if (!StringUtil.isEmpty(detail.getAdmob_banner())) {
                            AppSettings.getInstance(context).setAdsBannerId(detail.getAdmob_banner());
                            // The banner and interstitial ids are also put into the static fields
                            // of AppSettings so code that reads those fields sees the new ids.
                            AppSettings.currentBannerId = detail.getAdmob_banner();
                        }
                        if (!StringUtil.isEmpty(detail.getAdmob_inter())) {
                            AppSettings.getInstance(context).setInterId(detail.getAdmob_inter());
                            AppSettings.currentInterId = detail.getAdmob_inter();
                        }
                        if (!StringUtil.isEmpty(detail.getAdmob_native()))
                            AppSettings.getInstance(context).setNativeId(detail.getAdmob_native());
                        if(!StringUtil.isEmpty(detail.getWallpaper_album()))
                            AppSettings.getInstance(context).setAlbumWallpapers(detail.getWallpaper_album());
                        if(!StringUtil.isEmpty(detail.getDevelop_name()))
                            AppSettings.getInstance(context).setDeveloperId(detail.getDevelop_name());
                        if(!StringUtil.isEmpty(detail.getRingtone_album()))
                            AppSettings.getInstance(context).setRingtones(detail.getRingtone_album());

                        if(!StringUtil.isEmpty(detail.getMessage_vietnam())) {
                            AppSettings.getInstance(context).setMessageUpdateVn(detail.getMessage_vietnam());
                        }
                        if(!StringUtil.isEmpty(detail.getMessage_english())) {
                            AppSettings.getInstance(context).setMessageUpdateEn(detail.getMessage_english());
                        }

                        //Check update new version
                        int currentVersion=AppSettings.getInstance(context).getNewVersion();
                        try{
                            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        }catch(PackageManager.NameNotFoundException e) {
                            Logger.warn(e);
                        }
                        Logger.log("current app version code " + currentVersion);
                        serverVersion = detail.getApp_version();
                        try {
                            // The server version is parsed as an integer: "12" against an
                            // installed code of 10 sets the flag true, "10" sets it false, and
                            // "abc" throws NumberFormatException into the catch below, leaving the
                            // flag as it was.
                            if(serverVersion!= null && Integer.valueOf(serverVersion) > currentVersion){
                                AppSettings.getInstance(context).setNeedUpdateApp(true);
                                Logger.log("$$$$$$$$ App had new version " + serverVersion);
                            }else{
                                AppSettings.getInstance(context).setNeedUpdateApp(false);
                                Logger.warn("checkVersionNew","checkVersion:This app version is latest");
                            }

                        } catch (Exception e) {
                            Logger.warn(e);
                            Logger.warn("checkVersionNew","checkVersion:load app config from host does not exit current app");
                        }

                        // These setters run even when the server fields are null or empty, so they
                        // overwrite the stored values on every handled response.
                        AppSettings.getInstance(context).setReplacePackage(detail.getReplace_package());
                        AppSettings.getInstance(context).setExchangeAppIconId(detail.getExchange_app_icon_id());
                        AppSettings.getInstance(context).setExchangeBannerId(detail.getExchange_banner_id());
                        AppSettings.getInstance(context).setExchangeExitId(detail.getExchange_exit_id());
                        AppSettings.getInstance(context).setExchangeLeftMenuId(detail.getExchange_left_menu_id());
                        AppSettings.getInstance(context).setExchangeToolId(detail.getExchange_tool_id());
                        AppSettings.getInstance(context).setAppStatus(detail.getApp_status());
                        // Marks today's version check as done, which stops the delayed file
                        // download in checkNewVersion until the day differs.
                        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                        prefs.putInt(PrefKeys.keyVersionDay, today);
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage, String[] errors) {
                Logger.warn("checkVersionNew","Load app config from host does not exit current app");
            }
        });
    }

    /**
     * Reads with a default of 0, so the first call stores 1.
     */
    public static void incrementLaunchCount(Context thiz) {
        if (context == null)
            context = thiz;
        if (prefs == null)
            prefs = new PrefStore(thiz);
        int counter = prefs.getInt(PrefKeys.keyOpenCounter, 0);
        counter++;
        prefs.putInt(PrefKeys.keyOpenCounter, counter);
    }

    /**
     * Defaults to 1, so before any increment this returns 1, the same value it returns after the
     * first increment.
     */
    public static int getLaunchCount(Context thiz) {
        if (context == null)
            context = thiz;
        if (prefs == null)
            prefs = new PrefStore(thiz);
        return prefs.getInt(PrefKeys.keyOpenCounter, 1);
    }
}
