/*
 * Static Android helpers that each work only on their arguments. They turn a PackageInfo into an
 * AppInfo carrying its app and launcher labels, test the system flag, and convert dp to pixels.
 * They also open a store page, check connectivity and pull a file name out of a URL.
 */
package com.selnedor.lib.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.selnedor.lib.Logger;
import com.selnedor.lib.model.AppInfo;

import java.net.URL;
import java.text.SimpleDateFormat;

public final class AppUtil {
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

	public static String basePath = "/trunk";


	/**
	 * mainName is set only when the package has a launch intent whose activity resolves; otherwise
	 * it keeps AppInfo's default. A NameNotFoundException is printed and swallowed, so appName and
	 * packageName are still filled in.
	 */
	public static AppInfo buildAppInfo(PackageManager packageManager, PackageInfo packageInfo) {
		AppInfo app = new AppInfo();
		ApplicationInfo ai = packageInfo.applicationInfo;
		Intent launchIntent = packageManager
				.getLaunchIntentForPackage(packageInfo.packageName);

		if (launchIntent != null) {
			ComponentName cn = launchIntent.getComponent();
			ActivityInfo activityInfo = null;
			try {
				activityInfo = packageManager.getActivityInfo(cn, 0);
				if(activityInfo != null) {
					app.mainName = activityInfo.loadLabel(packageManager).toString();
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		if((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
		}

		app.appName = packageManager.getApplicationLabel(ai).toString();
		app.packageName = packageInfo.packageName;
		return app;
	}

	public static boolean isSystemPackage(PackageInfo pkg) {
		return (isSystemApplication(pkg.applicationInfo));
	}
	
	/**
	 * Looks only at the FLAG_SYSTEM bit of the application flags; no other bit affects the result.
	 */
	public static boolean isSystemApplication(ApplicationInfo pkg) {
		return (pkg.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
	}
	
	public static float dpToPx(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // densityDpi divided by 160 gives the scale factor. For example, 480 dpi gives a factor of
	    // 3, so 10 dp becomes 30 px; the result is left unrounded.
	    return dp * (metrics.densityDpi / 160f);
	}

	public static void openMarket(Context mContext, String packagename) {
		Uri uri = Uri.parse("market://details?id=" + packagename);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// If starting the market intent throws, the same package page is opened as a web URL. An
		// exception from that second start is not caught and reaches the caller.
		try {
			mContext.startActivity(marketIntent);
		} catch (Exception e) {
			// Fall back to the web store page when no market app handles the intent
			Intent webIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ packagename));
			// Only NEW_TASK is set here; the flags used on the market intent are not carried over.
			webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(webIntent);
		}
	}
	
	/**
	 * Any exception while querying connectivity is logged and reported as false, so the caller
	 * sees only the boolean.
	 */
	public static boolean isNetworkAvailable(Context mContext) {
        boolean isNet = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                // network available
                isNet = true;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return isNet;
    }
	
	/**
	 * Splits the path on slashes or backslashes and takes the last segment. Only if that segment
	 * contains a dot is it rebuilt as the text before the last dot, then '.', then the extension.
	 * A segment with no dot, or a path that splits into nothing, gives an empty string. For
	 * example, /a/b/file.tar.gz splits into "", a, b and file.tar.gz, giving name file.tar,
	 * extension gz and the result file.tar.gz. Each step is also printed to System.out.
	 */
	public static String getFileNameFromUrl(URL url) {
		String fileName = "";
		String[] pathContents = url.getPath().split("[\\\\/]");
		if (pathContents != null && pathContents.length > 0) {
			int pathContentsLength = pathContents.length;
			System.out.println("Path Contents Length: " + pathContentsLength);
			for (int i = 0; i < pathContents.length; i++) {
				System.out.println("Path " + i + ": " + pathContents[i]);
			}
			String lastPart = pathContents[pathContentsLength - 1];
			String[] lastPartContents = lastPart.split("\\.");
			if (lastPartContents != null && lastPartContents.length > 1) {
				int lastPartContentLength = lastPartContents.length;
				System.out.println("Last Part Length: " + lastPartContentLength);
				String name = "";
				String extension = "";
				for (int i = 0; i < lastPartContentLength; i++) {
					System.out.println("Last Part " + i + ": " + lastPartContents[i]);
					// The check i < length - 2 puts dots back only between name parts and never
					// after the part just before the extension.
					if (i < lastPartContents.length - 1) {
						name +=  lastPartContents[i];
						if(i < lastPartContentLength - 2) {
							name += ".";
						}
					}
				}
				extension = lastPartContents[lastPartContentLength - 1];
				fileName = name + "." + extension;
				System.out.println("Name: " + name);
				System.out.println("Extension: " + extension);
				System.out.println("Filename: " + fileName);
			}
		}
		return fileName;      
	}
}
