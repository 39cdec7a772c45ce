/*
 * Plain JUnit tests with no runner for the AppExchange model. They build it from both JSON layouts
 * (appName/appPackageName/appIcon and name/value/image) and order it with
 * AppExchangeComparatorPriority. They also pick a promotion banner by type number, falling back to
 * the photo.
 */
package com.selnedor.lib.model;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class AppExchangeTest {

    /** Both JSON layouts parse, and the comparator puts the highest priority first. */
    @Test
    public void parsesBothLayoutsAndSortsByPriority() throws Exception {
        AppExchange update = new AppExchange(new JSONObject(
                "{\"appName\":\"Level\",\"appPackageName\":\"com.sample.level\",\"appIcon\":\"l.png\",\"priority\":\"12\"}"));
        AppExchange exchange = new AppExchange(new JSONObject(
                "{\"name\":\"Words\",\"value\":\"com.sample.words\",\"image\":\"w.png\",\"pin\":1,\"priority\":5}"));
        // A priority that is not a number is read as "0", so this app sorts last.
        AppExchange unranked = new AppExchange(new JSONObject("{\"name\":\"Puzzle\",\"value\":\"com.sample.puzzle\",\"priority\":\"high\"}"));
        assertEquals("com.sample.level", update.getPackageName());
        assertEquals("l.png", update.getPhoto());
        assertEquals("com.sample.words", exchange.getPackageName());
        assertEquals("w.png", exchange.getPhoto());
        assertEquals(1, exchange.getPin());
        assertEquals("0", unranked.getPriority());

        // With priority "7.5" the expected order is 12, 7.5, 5, 0, so the comparator sorts numbers
        // in descending order. Compared as strings it would give 7.5, 5, 12, 0.
        AppExchange decimal = new AppExchange(new JSONObject("{\"appName\":\"Compass\",\"priority\":\"7.5\"}"));

        // The items are given in the reverse of the expected order, so the sort has to move every
        // one of them.
        List<AppExchange> apps = new ArrayList<>(Arrays.asList(unranked, decimal, exchange, update));
        Collections.sort(apps, new AppExchange.AppExchangeComparatorPriority());
        assertEquals(Arrays.asList(update, decimal, exchange, unranked), apps);
    }

    @Test
    public void eachBannerTypeHasItsOwnSizeElseThePhoto() {
        // "l.png" here is the photo that getPromotionBanner falls back to. It is in the sixth
        // argument, after the package name.
        AppExchange app = new AppExchange("Level", "", "", "", "com.sample.level", "l.png", 0, "1");
        app.setPromotionBannerLarge("large.png");
        app.setPromotionBannerMedium("medium.png");
        app.setPromotionBannerSmall("small.png");
        assertEquals("large.png", app.getPromotionBanner(1));
        assertEquals("medium.png", app.getPromotionBanner(2));
        assertEquals("small.png", app.getPromotionBanner(3));
        // Type 0 matches none of the three banner sizes, so the photo is returned.
        assertEquals("l.png", app.getPromotionBanner(0));
    }
}
