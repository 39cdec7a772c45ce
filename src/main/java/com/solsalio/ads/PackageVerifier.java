/*
 * Checks whether the running app's package equals a prefix chosen by type plus the given suffix;
 * on a mismatch it sends the user to the home screen and finishes the calling Activity.
 */
package com.solsalio.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selnedor.lib.model.AppExchange;

import java.util.List;
import java.util.Locale;

public class PackageVerifier {

    private static List<AppExchange> exchangeApps = null;
    static String language = Locale.getDefault().getLanguage();

    /**
     * Types 1 to 7 each select their own prefix, and any other value keeps the first one; for
     * example, type 3 with "x" must match "example.delta.play.x", ignoring case. Returns true only
     * on a match, and context must be an Activity.
     */
    public static boolean verifyPackage(Context context, String packageName, int type){
        boolean result = false;
        String appName="example.alpha.main.";
        if (type==1) appName="example.bravo.main.";
        if (type==2) appName="example.charlie.main.";
        if (type==3) appName="example.delta.play.";
        if (type==4) appName="example.echo.set.";
        if (type==5) appName="example.echo.main.";
        if (type==6) appName="example.bravo.";
        if (type==7) appName="example.foxtrot.main.";

        if(!context.getPackageName().equalsIgnoreCase(appName + packageName)){
            Intent it = new Intent(Intent.ACTION_MAIN);
            it.addCategory(Intent.CATEGORY_HOME);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Activity) context).startActivity(it);
            ((Activity) context).finish();
        } else result = true;
        return result;
    }
}
