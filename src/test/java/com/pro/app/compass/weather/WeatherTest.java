/*
 * Starts the main screen through MainScreen.start and checks the weather readings it shows, with
 * location permission given or refused. It also calls WeatherData.fromJson and
 * ValueFormat.weatherIconRes directly. StandIn.down() takes the server away and StandIn.up()
 * brings it back. That switch lets one screen walk the permission, failure, retry and cache
 * branches in order. assertShown holds the readings expected from the served answer.
 */
package com.pro.app.compass.weather;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.pro.app.compass.MainScreen;
import com.pro.app.compass.R;
import com.pro.app.compass.Services;
import com.pro.app.compass.StandIn;
import com.pro.app.compass.ValueFormat;
import com.pro.app.compass.activity.CompassSlideActivity;
import com.pro.app.compass.weather.cache.WeatherCache;
import com.pro.app.compass.weather.data.WeatherData;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Weather for the device's location, with its permission, failure, cache and parse branches. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @Test
    public void mainScreenShowsTheWeatherOfTheDeviceLocation() throws Exception {
        StandIn.up();
        // The second argument decides whether location permission is granted; the permission
        // request in the next test shows this.
        CompassSlideActivity main = MainScreen.start(true, true).get();
        assertShown(main);
        assertEquals("Hanoi", text(main, R.id.tvAddress));
        // The coordinates are shown as degrees, minutes and seconds with a hemisphere letter,
        // latitude on the first line and longitude on the second.
        assertEquals("21°01'43\" N\n105°51'15\" E", text(main, R.id.tvLonLat));
        assertEquals(R.drawable.weather_clouds,
                shadowOf(((ImageView) main.findViewById(R.id.img_weather)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nothingWithoutPermissionNorWhenTheServiceFailsThenTheCache() throws Exception {
        StandIn.up();
        CompassSlideActivity main = MainScreen.start(true, false).get();
        // Without permission the screen asks for it with request code 10. The test reuses that
        // code when it answers below.
        assertEquals(10, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals("", settledText(main));

        StandIn.down();
        try {
            // The permission is granted in the shadow application before the callback runs, so the
            // screen's own permission check also passes.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            main.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            assertEquals("", settledText(main));
            // With the server down the fetch fails. Nothing is shown and nothing is cached.
            assertNull(new WeatherCache(main).get());

            StandIn.up();
            // Calling onActivityResult with request 1002 makes the screen fetch again. With the
            // server back, the readings appear.
            main.onActivityResult(1002, 0, null);
            assertShown(main);

            StandIn.down();
            // A new screen still shows the readings with the server down, so they come from the
            // cache filled by the success above.
            assertShown(MainScreen.start(true, true).get());
        } finally {
            StandIn.up();
        }
    }

    @Test
    public void answerParsesOnlyWithCoordWeatherAndMainAndIconCodesMap() throws Exception {
        String answer = "{\"coord\":{\"lon\":-70.5,\"lat\":-33.5},\"weather\":[{\"description\":\"rain\",\"icon\":\"10n\"}],"
                + "\"main\":{\"temp\":9.6,\"pressure\":1020,\"humidity\":80}}";
        WeatherData data = WeatherData.fromJson(answer, 520.7);
        assertEquals("rain", data.description());
        assertEquals(-33.5f, data.latitude(), 0f);
        assertEquals(-70.5f, data.longitude(), 0f);
        assertEquals(1020, data.pressure());
        assertEquals(80, data.humidity());
        // The answer has no address, so the parsed address is the empty string, not null.
        assertEquals("", data.address());
        assertEquals(R.drawable.weather_rain, ValueFormat.weatherIconRes(data.iconCode()));
        // The icon code "10n" maps to the rain drawable, while an unknown code such as "99d" gives
        // -1.
        assertEquals(-1, ValueFormat.weatherIconRes("99d"));
        // An empty weather array with an empty main object, and plain non-JSON text, must both
        // throw JSONException. The two cases count as broken.
        for (String broken : new String[]{"{\"coord\":{\"lon\":1,\"lat\":2},\"weather\":[],\"main\":{}}", "not json"}) {
            try {
                WeatherData.fromJson(broken, 0);
                fail(broken);
            } catch (JSONException expected) {
            }
        }
    }

    private static void assertShown(CompassSlideActivity main) throws InterruptedException {
        // Waits until a temperature appears, then compares the exact readings.
        Services.await(() -> text(main, R.id.tvTemp).length() > 0);
        assertEquals("22°C", text(main, R.id.tvTemp));
        assertEquals("1013 hPa", text(main, R.id.tvPressure));
        assertEquals("64 %", text(main, R.id.tvHumidity));
        assertEquals("25 m", text(main, R.id.tvAltitude));
    }

    private static String settledText(CompassSlideActivity main) throws InterruptedException {
        // An empty field cannot be awaited, so a fixed 300 ms pause lets background work finish.
        // Idling then runs any UI updates it posted before the temperature is read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return text(main, R.id.tvTemp);
    }

    private static String text(CompassSlideActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
