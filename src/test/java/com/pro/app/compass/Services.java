/*
 * reset() prepares each promotion test in a fixed order. It starts StandInServer and waits for
 * in-flight OkHttp calls, so their answers are idled into the earlier test's objects. Only then
 * does it null the singletons, cancel pending image loads and point TkRetrofit at the
 * compass.api.url system property. await() and started() are the polling and intent-skipping
 * helpers the tests use afterwards.
 */
package com.pro.app.compass;

import android.content.Intent;
import android.os.Looper;

import com.androidquery.callback.BitmapAjaxCallback;
import com.selnedor.lib.PrefStore;
import com.selnedor.lib.api.TkRetrofit;
import com.selnedor.lib.exchange.AppExchangeService;
import com.selnedor.lib.exchange.config.RemoteConfig;
import com.selnedor.lib.prefs.AppSettings;
import com.solsalio.ads.AppConfigService;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the promotion services' tests: clears the library's process-wide singletons and the image
 * loader's pending loads (whose callbacks died with an earlier test's looper), which outlive
 * Robolectric's reset between tests, and points the API at an address. API answers still on the
 * way from an earlier test are handled first.
 */
public final class Services {

    public static void reset() throws Exception {
        // StandIn.up() does nothing after its first success, so every reset can call it.
        StandIn.up();
        // API answers that an earlier test left on the way are handled now, into that test's
        // services, before these are reset
        for (int i = 0; i < 200 && apiCallRunning(); i++) {
            Thread.sleep(50);
        }
        // Delivers the answers those calls posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Promo.setStatic(PrefStore.class, "instance", null);
        Promo.setStatic(AppSettings.class, "instance", null);
        Promo.setStatic(AppConfigService.class, "context", null);
        Promo.setStatic(AppConfigService.class, "prefs", null);
        Promo.setStatic(AppConfigService.class, "installedApps", null);
        Promo.setStatic(AppExchangeService.class, "cachedApps", null);
        Promo.setStatic(RemoteConfig.class, "instance", null);
        BitmapAjaxCallback.cancel();
        // If the property is unset this sets the prefix to null.
        api(System.getProperty("compass.api.url"));
    }

    private static boolean apiCallRunning() {
        // Any thread whose stack holds an OkHttp async call counts as a call in flight. The class
        // is matched by name, so it need not be loadable here.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("com.squareup.okhttp.Call$AsyncCall")) return true;
            }
        }
        return false;
    }

    public static void api(String url) throws Exception {
        Promo.setStatic(TkRetrofit.class, "prefixUrl", url);
    }

    /** Runs the main looper's due tasks until the condition holds, for at most 10 s. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each sleep, so one already true returns at once without
        // idling. Otherwise each round sleeps 50 ms and then runs the due tasks.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the last idle, so a condition met in the final round still
        // counts.
        return condition.getAsBoolean();
    }

    /** The next started intent whose URI holds the text, skipping others (such as the package check's home screen). */
    public static Intent started(String text) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !intent.toUri(0).contains(text));
        return intent;
    }
}
