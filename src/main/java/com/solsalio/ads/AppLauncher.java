/*
 * Every entry point is static and builds one Intent; store links try the market scheme first and
 * fall back to the web page through view, while share and feedback go through startChooser so the
 * system picker handles however many apps can answer.
 */
package com.solsalio.ads;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.selnedor.lib.ads.FreeApp_Activity;
import com.selnedor.lib.prefs.AppSettings;
import com.selnedor.lib.util.AppUtil;

/**
 * Opens store pages, apps, the free apps screen, share and mail choosers and the about box. The
 * contexts may be application contexts, so started screens get a new task.
 */
public class AppLauncher {
    /**
     * Public and non-final, so callers can set the address before sendFeedback runs.
     */
    public static String feedbackMail = "feedback@apps.example";

    public static void openAppPage(Context context, String packageName) {
        AppUtil.openMarket(context, packageName);
    }

    /**
     * Starts the app when it is installed, else opens its store page.
     */
    public static void launch(Context context, String packageName) {
        // Null when the package is not installed or has no launcher activity, which sends the user
        // to its store page instead.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            openAppPage(context, packageName);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openGifts(Context context) {
        Intent intent = new Intent(context, FreeApp_Activity.class);
        intent.putExtra(FreeApp_Activity.exitOnBackKey, 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        startChooser(context, intent);
    }

    public static void sendFeedback(Context context, String text) {
        // ACTION_SENDTO with a mailto address limits the choice to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackMail));
        // The subject is this app's label.
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startChooser(context, intent);
    }

    /**
     * context must be an Activity to host the dialog.
     */
    public static void showAbout(Context context, String text) {
        // Stays empty if the lookup fails, giving "Version " followed by a line break and text; a
        // null versionName prints as "Version null".
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(context)
                .setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setMessage("Version " + version + "\n" + text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void openStoreHome(Context context) {
        // Searches with an empty query; without a market handler the web store page opens instead.
        view(context, "market://search?q=", "https://play.google.com/store/apps");
    }

    /**
     * The developer's page, named by AppSettings.getDeveloperId().
     */
    public static void openStore(Context context) {
        // Encoded so spaces or symbols in the id stay one query value.
        String developer = Uri.encode(AppSettings.getInstance(context).getDeveloperId());
        view(context, "market://search?q=pub:" + developer, "https://play.google.com/store/apps/developer?id=" + developer);
    }

    private static void view(Context context, String marketUri, String webUrl) {
        // Tries the market scheme first; only ActivityNotFoundException, meaning no app handles
        // it, leads to the web address.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private static void startChooser(Context context, Intent intent) {
        // A null title leaves the system's default chooser title.
        Intent chooser = Intent.createChooser(intent, null);
        // The flag goes on the chooser, the activity actually started, so the call works from a
        // non-Activity context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
