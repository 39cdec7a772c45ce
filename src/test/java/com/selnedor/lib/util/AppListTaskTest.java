/*
 * Runs AppListTask against Robolectric's package manager and records, through the Outcome
 * callback, either the package names it lists or the throwable it reports. Packages are first
 * installed with chosen ApplicationInfo flags. Then startTask is given an array of TaskMessage,
 * and the test polls with Services.await until onSuccess or onFailure has fired. One test shows
 * that system packages are left out; the other shows that an empty message array ends in failure.
 */
package com.selnedor.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Pair;

import com.pro.app.compass.Services;
import com.selnedor.lib.model.AppInfo;
import com.selnedor.lib.model.TaskMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListTaskTest {

    /** What the task hands its callback: the package names listed, or the failure. */
    static class Outcome implements LoadAppsCallback<Pair<Integer, Integer>, List<AppInfo>> {
        /**
         * Stays null until onSuccess runs, which is how await tells a finished run from one still
         * going.
         */
        List<String> packages;
        Throwable error;

        @Override
        public void onProgress(int code, Pair<Integer, Integer> progress) {
        }

        @Override
        public void onSuccess(int code, List<AppInfo> result) {
            packages = new ArrayList<>();
            for (AppInfo app : result) packages.add(app.packageName);
        }

        @Override
        public void onFailure(int code, Throwable error) {
            this.error = error;
        }

        /**
         * The boolean from Services.await is dropped, so a test learns that no callback came only
         * from both fields still being null. Returning this lets a test read a field in the same
         * expression.
         */
        Outcome await() throws InterruptedException {
            Services.await(() -> packages != null || error != null);
            return this;
        }
    }

    /** Installs a package in Robolectric's package manager. */
    public static void install(Context context, String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The flags decide which side of the split a package falls on: 0 for a user app,
        // FLAG_SYSTEM for one the task must not list.
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void listsInstalledNonSystemPackages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        install(app, "com.sample.flashlight", 0);
        install(app, "com.sample.system", ApplicationInfo.FLAG_SYSTEM);
        Outcome outcome = new Outcome();
        // A single message here, unlike the empty array in the failure test.
        new AppListTask(app, outcome).startTask(new TaskMessage[]{new TaskMessage(0, false)});
        List<String> listed = outcome.await().packages;
        assertTrue(listed.contains("com.sample.flashlight"));
        assertFalse(listed.contains("com.sample.system"));
    }

    @Test
    public void reportsFailureWithoutMessage() throws Exception {
        Outcome outcome = new Outcome();
        // An empty array makes the task index past its end. The ArrayIndexOutOfBoundsException
        // reaches onFailure, and onSuccess never runs, so packages stays null.
        new AppListTask(RuntimeEnvironment.getApplication(), outcome).startTask(new TaskMessage[0]);
        assertTrue(outcome.await().error instanceof ArrayIndexOutOfBoundsException);
        assertNull(outcome.packages);
    }
}
