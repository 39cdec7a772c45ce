/*
 * Steps shared by the promotion screen tests: opening the main screen with its started intents
 * cleared, waiting on the main looper, reading the next started intent, reading a grid cell's
 * label, replacing static fields and seeding the saved apps file. Statics survive Robolectric's
 * reset between tests, which is why setStatic returns the old value for a test to put back.
 */
package com.pro.app.compass;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.pro.app.compass.activity.CompassSlideActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the promotion screen tests. */
public final class Promo {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The main screen as the app starts it (behind its package check). */
    public static CompassSlideActivity main() {
        // Built with no intent, so the activity gets its default one.
        CompassSlideActivity main = Robolectric.buildActivity(CompassSlideActivity.class).setup().get();
        // Clears only this activity's record; intents recorded on the application stay queued.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Runs the main looper until the condition holds: server answers arrive on it. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Fails once Services.await gives up, after about 10 seconds.
        assertTrue("timed out", Services.await(done));
    }

    /** The next activity any screen started. */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String nextClass() {
        // Throws NullPointerException when nothing was started or the intent names no component.
        return next().getComponent().getClassName();
    }

    /** The package of the store page that the next started intent opens. */
    public static String nextStorePage() {
        // getQueryParameter returns null when the URI has no id parameter.
        return next().getData().getQueryParameter("id");
    }

    public static String label(GridView grid, int position) {
        // Asks the adapter for a new view with nothing to recycle and reads its label's text.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.grid_item_label)).getText().toString();
    }

    /** Sets a static field of an app class (statics outlive a test); returns the old value. */
    public static Object setStatic(Class<?> owner, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on owner itself, not inherited ones.
        // field.get(null) needs the field to be static.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    /** Writes the saved apps file that AppStore.loadSavedApps reads. */
    public static void saveApps(String json) throws Exception {
        // MODE_PRIVATE replaces any earlier contents, so each call leaves exactly this JSON in the
        // file.
        try (OutputStream out = app().openFileOutput(com.selnedor.lib.FileDownloader.exitAppsFile, Context.MODE_PRIVATE)) {
            out.write(json.getBytes("UTF-8"));
        }
    }
}
