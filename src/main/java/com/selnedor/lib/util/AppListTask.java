/*
 * Loads the device's installed apps as a list of AppInfo on top of BaseTask. doTask casts its
 * params to TaskMessage and calls loadInstalledApps. That method queries the PackageManager taken
 * from the constructor's Context and builds each entry through AppUtil.buildAppInfo. The base
 * class passes results and progress as raw Objects; they are cast back and routed through onResult
 * and updateProgress, which hand them to the base implementations.
 */
package com.selnedor.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.selnedor.lib.Logger;
import com.selnedor.lib.model.AppInfo;
import com.selnedor.lib.model.TaskMessage;

import java.util.ArrayList;
import java.util.List;

public class AppListTask extends BaseTask {

    private PackageManager packageManager;


    public AppListTask(Context context, LoadAppsCallback<Pair<Integer, Integer>, List<AppInfo>> loadAppsCallback) {
        super(loadAppsCallback);
        packageManager = context.getPackageManager();
        Logger.log("LoadAppsTask()");
    }

    @Override
    protected void onSuccess(Object result) {
        onResult((List<AppInfo>) result);
    }

    @Override
    protected Object doTask(Object[] params) throws Exception {
        return loadInstalledApps((TaskMessage[]) params);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Pair[]) values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Reads only params[0], so at least one TaskMessage must be passed. Type 0 is the only mode
     * that fills the list: any other type gives an empty list, and no installed packages gives
     * null. When flag is false, system packages are skipped. For example, 5 packages of which 2
     * are system give 3 entries.
     */
    protected List<AppInfo> loadInstalledApps(TaskMessage... params) throws Exception {
        TaskMessage message = params[0];
        int type = message.type;
        List<AppInfo> apps = null;
        boolean showSystem = message.flag;

        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
        if (packageInfos != null && packageInfos.size() > 0) {
            apps = new ArrayList<AppInfo>(packageInfos.size());
            if (type == 0) {
                for (PackageInfo packageInfo : packageInfos) {
                    if (!showSystem && AppUtil.isSystemPackage(packageInfo)) {
                        continue;
                    }
                    addAppInfo(apps, packageInfo);
                }
            }
        }
        return apps;
    }

    private void addAppInfo(List<AppInfo> apps, PackageInfo packageInfo) {
        apps.add(AppUtil.buildAppInfo(packageManager, packageInfo));
    }

    protected void updateProgress(Pair<Integer, Integer>... progress) {
        super.onProgressUpdate(progress);
    }

    protected void onResult(List<AppInfo> result) {
        super.onSuccess(result);
    }

    @Override
    protected void onError(Throwable e) {
        super.onError(e);
    }

}
