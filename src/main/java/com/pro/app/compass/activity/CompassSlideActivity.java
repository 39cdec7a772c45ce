/*
 * Runs the main compass screen: onCreate builds a navigation drawer, a transparent CompassView fed
 * by a CompassSensor, an optional bubble level repainted from a Timer, and text views that
 * WeatherHelper and LocationFinder fill through the onWeatherData and onLocation callbacks this
 * activity implements. Settings live in two stores: the PreferenceStore in the static settings
 * field, which the dialogs and onResume read, and a SharedPreferences file that onPause writes and
 * onCreate reads for the manual declination. The static dialog and ad helpers share static fields
 * (appContext, settings, compassView, adHelper, manualDeclination, manualBearing) that onCreate
 * assigns, so onCreate must have run before any of them is called. The compass sensor and view
 * start in onResume and stop in onPause, and the bubble level's listener and timer stop in onStop.
 * Ad, rating, privacy and app-exchange features are switched on by string flags equal to "1" and
 * by the app launch count.
 */
package com.pro.app.compass.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solsalio.ads.AppConfigService;
import com.solsalio.ads.AppLauncher;
import com.solsalio.ads.IconAdsManager;
import com.solsalio.ads.PackageVerifier;
import com.pro.app.compass.AdConfig;
import com.pro.app.compass.CompassSensor;
import com.pro.app.compass.CompassView;
import com.pro.app.compass.DirectionNames;
import com.pro.app.compass.LocationFinder;
import com.pro.app.compass.PrefKeys;
import com.pro.app.compass.PreferenceStore;
import com.pro.app.compass.R;
import com.pro.app.compass.SilentLocationListener;
import com.pro.app.compass.ValueFormat;
import com.pro.app.compass.ads.InterAdsActivity;
import com.pro.app.compass.ads.InterAdsLoader;
import com.pro.app.compass.ads.PikachuFreeApp;
import com.pro.app.compass.menu.NavigationDrawerFragment;
import com.pro.app.compass.view.BubbleLevelView;
import com.pro.app.compass.view.RobotoTextView;
import com.pro.app.compass.weather.WeatherHelper;
import com.pro.app.compass.weather.cache.WeatherCache;
import com.pro.app.compass.weather.data.WeatherData;
import com.selnedor.lib.Logger;
import com.selnedor.lib.RateAppHelper;
import com.selnedor.lib.SettingKeys;
import com.selnedor.lib.ads.BannerAds;
import com.selnedor.lib.ads.ExitAppDialog;
import com.selnedor.lib.ads.FreeApp_Activity;
import com.selnedor.lib.exchange.AppExchangeService;
import com.selnedor.lib.exchange.ads.AdExchangeHelper;
import com.selnedor.lib.exchange.config.RemoteConfig;
import com.selnedor.lib.prefs.AppSettings;
import com.selnedor.lib.util.AppUtil;
import com.selnedor.lib.view.dialog.PrivacyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The activity registers itself as the WeatherHelper listener in onCreate and as the
 * LocationFinder callback in startLocationUpdates, so weather results arrive in onWeatherData and
 * position fixes in onLocation.
 */
public class CompassSlideActivity extends AppCompatActivity implements WeatherHelper.WeatherListener, LocationFinder.LocationCallback,
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title.
     */
    private CharSequence mTitle;
    /**
     * Starts as an English label; the language dialog replaces it with the localized
     * magnetic_field string after switching the locale, so it follows the chosen language from
     * then on.
     */
    public static String magneticFieldLabel = "Magnetic Field";
    /**
     * Toggled by the lock and unlock buttons. It is static, so when the activity is created again
     * in the same process, setupButtons reads the old value and shows the matching button.
     */
    public static boolean locked = false;
    /**
     * Overwritten in onCreate with the display's real densityDpi; the medium density is only the
     * value before that runs.
     */
    public static int screenDensity = DisplayMetrics.DENSITY_MEDIUM;
    /**
     * Reloaded from settings on every onResume, so a change made on the settings screen applies
     * when the user comes back.
     */
    public static boolean showLine = true;
    public static boolean showMagneticField = true;
    /**
     * Set to true again when both location permissions are found granted or are granted in the
     * permission result; nothing in this class sets it to false.
     */
    public static boolean hasLocationPermission = true;
    DrawerLayout drawerLayout;
    RobotoTextView addressView, altitudeView, lonLatView, tempView, pressureView, humidityView;
    ImageView weatherIcon;
    /**
     * A second preferences file, separate from settings: onPause writes the true-north and
     * declination state here, and onCreate reads the declination back from it.
     */
    SharedPreferences prefs;
    private CompassSensor sensorHelper;
    private LinearLayout compassContainer;
    public final String prefsName = "com.proapp.compass_preferences";
    public final String trueNorthKey = "useTrueNorth";
    public final String manualDeclinationKey = "useManualDeclination";
    public final String manualDeclinationValueKey = "manualDeclinationValue";
    public final boolean defaultTrueNorth = true;
    public final float defaultDeclination = 0f;
    public int compassType = 1;
    /**
     * Static so that showInterstitialAd, itself static, can reach it. loadAdBanner replaces it
     * with a new instance each time it runs, including when the self banner hides.
     */
    static AdExchangeHelper adHelper;
    /**
     * Assigned in onCreate. The static dialogs, setAppLanguage and showInterstitialAd's callers
     * read it, so it must be set before they are used.
     */
    private static PreferenceStore settings;
    /**
     * Static so the static variation and bearing dialogs can apply their values to the live
     * compass; onCreate assigns a new view each time the activity is created.
     */
    private static CompassView compassView;
    private BubbleLevelView bubbleView;
    public static boolean showLocation = true;
    /**
     * Created while the activity is constructed, so it posts to the main thread; onCreate uses it
     * for the delayed interstitial and hands it to the exchange service.
     */
    Handler uiHandler = new Handler();
    DisplayMetrics displayMetrics = null;
    public int sdkVersion = Build.VERSION.SDK_INT;
    private String appLanguage = "en";
    private static Locale appLocale;
    /**
     * Holds this activity, not the application context, so dialogs built on it can attach to the
     * activity's window.
     */
    public static Context appContext;
    private WeatherHelper weatherHelper;
    private WeatherCache weatherCache;
    Button lockButton, unlockButton;
    RelativeLayout bannerContainer = null;
    RelativeLayout screenshotLayout, backgroundLayout, bubbleContainer;
    /**
     * Set by any skin choice and read by the dialog's dismiss listener. It is cleared only when
     * that listener actually shows an ad, so a choice keeps counting across later dialog openings
     * until the coin flip succeeds.
     */
    boolean compassTypeChosen = false;
    /**
     * A daemon Timer created in initBubbleLevel; onResume cancels and replaces it, and onStop
     * cancels it.
     */
    Timer bubbleTimer;
    SilentLocationListener locationListener;
    // Redraws the bubble level only while its drawn position differs from the target
    TimerTask bubbleTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer's own thread, which is why it calls postInvalidate rather than
            // invalidate. A repaint is requested only when the last drawn roll or pitch differs
            // from the current reading.
            if ((bubbleView != null && bubbleView.lastRoll != bubbleView.roll) || bubbleView.lastPitch != bubbleView.pitch) {
                bubbleView.postInvalidate();
            }
        }
    };
    boolean bubbleEnabled = true;

    /**
     * Degrees from -180 to 180 as chosen in the variation dialog; 0 means no manual declination.
     * It is stored in settings, and onResume reloads it.
     */
    private static int manualDeclination;
    /**
     * Degrees from 0 to 360 chosen in the bearing dialog. It is kept only in this static field,
     * not in preferences.
     */
    static int manualBearing;
    public static boolean useTrueNorth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //begin compass
        setContentView(R.layout.activity_compass_slide);
        // The drawer fragment is declared in the layout, so it can only be found after
        // setContentView; its setUp call below also needs the DrawerLayout.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();
        // Set up the drawer.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Makes sure the screen opens with the drawer shut, even if the layout or a restored state
        // left it open.
        drawerLayout.closeDrawer(Gravity.LEFT);


// Populate the navigation drawer with options
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);

        addressView = (RobotoTextView) findViewById(R.id.tvAddress);

        // The helper is given its listener before refresh, so a result reaches onWeatherData. The
        // cache created next is the fallback that onWeatherData uses when a result is null.
        weatherHelper = new WeatherHelper(this);
        weatherCache = new WeatherCache(this);
        weatherHelper.setListener(this);
        weatherHelper.refresh();
        // When both permissions are already granted this refreshes the weather a second time;
        // otherwise it asks for them, and onRequestPermissionsResult refreshes once they are
        // granted.
        requestLocationPermission();

        screenshotLayout = (RelativeLayout) findViewById(R.id.screenshotRoot);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_compass_background);
        bubbleContainer = (RelativeLayout) findViewById(R.id.rlvBubbleView);
        // Must come before PreferenceStore, initLanguage and setupButtons, which all read
        // appContext.
        appContext = this;
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenDensity = displayMetrics.densityDpi;
        settings = new PreferenceStore(appContext);
        // The system language is only a first guess: initLanguage replaces it with a stored
        // language if one exists.
        appLanguage = Locale.getDefault().getLanguage();
        initLanguage();
        setupButtons();

        screenshotLayout.setKeepScreenOn(settings.getBoolean(PrefKeys.preKeepScreenOn, true));
        // The GPS-disabled prompt is only reached when the network is available; with no network
        // the user gets just the toast.
        if (!AppUtil.isNetworkAvailable(appContext)) {
            Toast.makeText(appContext, "No internet access, can not load GPS information.", Toast.LENGTH_SHORT).show();
        } else {
            LocationManager locMan = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsEnabled) promptEnableGps();
        }

        //compass
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The initial true-north flag is handed to the CompassView constructor; onResume later
        // applies the current setting again through setUseTrueNorth.
        useTrueNorth = settings.getBoolean(PrefKeys.preUseTrueNorth, true);
        sensorHelper = new CompassSensor(this);
        compassView = new CompassView(this, sensorHelper, useTrueNorth);
        compassContainer = (LinearLayout) findViewById(R.id.compassSurfaceContainer);

        // The declination from the separate preferences file is applied here, but onResume runs
        // afterwards and applies the value from settings in its place.
        boolean useDeclination = prefs.getBoolean(manualDeclinationKey, false);
        if (useDeclination) {
            compassView.setManualDeclination(prefs.getFloat(manualDeclinationValueKey, defaultDeclination));
        }
        // For transparent surfaceview
        compassView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        compassContainer.addView(compassView);
        initBubbleLevel();
        // Must run before showBannerAd, which reads adHelper.getAdView().
        loadAds();
        RateAppHelper.show(appContext, new Handler(), 15000, getResources().getString(R.string.title_rate_dialog), getResources().getString(R.string.title_rate_message));
        AppConfigService.initExitAds(appContext, AdConfig.popupAdsFile, AdConfig.mdataFile);
        AppConfigService.checkNewVersion(appContext, new Handler(), AdConfig.compassFile, 20000);
        AppExchangeService.startService(appContext, uiHandler);
        // The listener is set before fetch so the result of this fetch reaches it. It only logs
        // the loaded JSON or the failure; onBackPressed reads the stored config itself.
        RemoteConfig config = RemoteConfig.getInstance(appContext);
        config.setListener(new RemoteConfig.ConfigListener() {
            @Override
            public void onConfigLoaded(JSONObject json) {
                if (json != null) {
                    Logger.debug("Load app config success : " + json.toString());
                } else {
                    Logger.debug("Load app config failed");
                }
            }
        });
        config.fetch();
        locationListener = new SilentLocationListener(this);

        // Flags are stored as strings and compared with "1" ignoring case. This one defaults to
        // "0", so no interstitial is shown at start unless the flag was set.
        if (settings.getString(SettingKeys.keyInterOnStart, "0").equalsIgnoreCase("1")) {
            showInterstitialAd();
        }

        // Defaults to "1". After a 2000 ms delay a loader is built each time, but it launches
        // InterAdsActivity only when the launch count is above 1, so the first launch is skipped.
        if (settings.getString(SettingKeys.keyInterActivity, "1").equalsIgnoreCase("1")) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InterAdsLoader interLoader = new InterAdsLoader(appContext, new Handler(), AdConfig.interLayoutFile);
                    if (AppConfigService.getLaunchCount(appContext) > 1) {
                        interLoader.launchAd(InterAdsActivity.class);
                    }
                }
            }, 2000);
        }
        showBannerAd();
        // The privacy dialog appears on every start until AppSettings records that it was
        // accepted.
        if (!AppSettings.getInstance(appContext).isPrivacyAccepted()) {
            PrivacyDialog privacy = new PrivacyDialog(appContext);
            privacy.setUrl(PrefKeys.privacyPolicyUrl);
            privacy.show();
        }

        Logger.debug("AppSettingTKLibs.getInstant(mContext).getDateUsed() " + AppSettings.getInstance(appContext).getDateUsed());
        Logger.error("needShowInAppAd" + new AppExchangeService(appContext).canShowAppIcon());

        // When the left menu is not allowed, the drawer is locked closed and its open button
        // hidden. Otherwise the click listener below replaces the one setupButtons put on the same
        // view, opening the drawer at START instead of LEFT.
        if (!new AppExchangeService(appContext).canShowLeftMenu()) {
            drawerLayout.setEnabled(false);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            (findViewById(R.id.imvOpenLeftMenu)).setVisibility(View.GONE);
        } else {
            findViewById(R.id.imvOpenLeftMenu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DrawerLayout myLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                    myLayout.openDrawer(Gravity.START);
                }
            });
        }
        // Runs last, after addressView and the other views exist, because the location callback
        // writes into addressView.
        startLocationUpdates();
    }

    /**
     * Needs setContentView and appContext first. Besides wiring the buttons, it assigns the
     * weather and coordinate views that onWeatherData writes to, so those fields stay null until
     * it has run.
     */
    public void setupButtons() {
        Animation animScale = AnimationUtils.loadAnimation(appContext, R.anim.scale_animmain);
        ImageView btnGift = (ImageView) findViewById(R.id.btnGift);
        ImageView menuButton = (ImageView) findViewById(R.id.imvOpenLeftMenu);
        menuButton.startAnimation(animScale);
        // The gift button's look is chosen once here, but its click checks canShowToolMenu again,
        // so a change made later picks the gifts screen or this app's store page at click time.
        if (new AppExchangeService(appContext).canShowToolMenu()) {
            btnGift.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.scale_out_vocung));
        } else {
            btnGift.setImageResource(R.drawable.star_5review);
        }
        findViewById(R.id.btnGift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (new AppExchangeService(appContext).canShowToolMenu()) {
                    AppLauncher.openGifts(appContext);
                } else {
                    AppUtil.openMarket(appContext, getPackageName());
                }
            }
        });


        findViewById(R.id.btnComType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCompassTypeDialog();
            }
        });
        findViewById(R.id.buttonCalibrate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openHelp(appContext);
            }
        });
        findViewById(R.id.buttonSetting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the options menu that onCreateOptionsMenu inflates; its items are handled
                // in onOptionsItemSelected.
                openOptionsMenu();
            }
        });
        findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openSettings(appContext);
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        findViewById(R.id.tvAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address text opens the drawer only when the tool menu is allowed; otherwise
                // the click does nothing.
                if (new AppExchangeService(appContext).canShowToolMenu())
                    drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // The lock and unlock buttons swap visibility on each click, so exactly one is shown, and
        // the static locked flag records which.
        lockButton = (Button) findViewById(R.id.buttonLock);
        lockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                locked = true;
                unlockButton.setVisibility(View.VISIBLE);
                lockButton.setVisibility(View.GONE);
            }
        });

        unlockButton = (Button) findViewById(R.id.buttonUnLock);
        unlockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                locked = false;
                unlockButton.setVisibility(View.GONE);
                lockButton.setVisibility(View.VISIBLE);
            }
        });

        // Restores the button pair from the static flag, so a re-created activity shows the button
        // that matches the lock state.
        if (locked) {
            unlockButton.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.GONE);
        } else {
            unlockButton.setVisibility(View.GONE);
            lockButton.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.buttonBubble).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_bubble = new Intent(appContext, BubbleActivity.class);
                startActivity(intent_bubble);
            }
        });

        lonLatView = (RobotoTextView) findViewById(R.id.tvLonLat);
        altitudeView = (RobotoTextView) findViewById(R.id.tvAltitude);
        pressureView = (RobotoTextView) findViewById(R.id.tvPressure);
        humidityView = (RobotoTextView) findViewById(R.id.tvHumidity);
        weatherIcon = (ImageView) findViewById(R.id.img_weather);
        tempView = (RobotoTextView) findViewById(R.id.tvTemp);
    }

    /**
     * Each id read from AppSettings replaces the matching AdConfig static only when it is non-null
     * and longer than 5 characters; a null or short value such as "abc" (length 3) keeps the
     * built-in default. Any exception is logged, so an ad failure does not stop onCreate.
     */
    public void loadAds() {

        try {
            if (AppSettings.getInstance(appContext).getAdsBannerId() != null && AppSettings.getInstance(appContext).getAdsBannerId().length() > 5) {
                AdConfig.interstitialAdUnitId = AppSettings.getInstance(appContext).getAdsBannerId();
            }
            if (AppSettings.getInstance(appContext).getInterId() != null && AppSettings.getInstance(appContext).getInterId().length() > 5) {
                AdConfig.bannerAdUnitId = AppSettings.getInstance(appContext).getInterId();
            }
            if (AppSettings.getInstance(appContext).getAdmobAppId() != null && AppSettings.getInstance(appContext).getAdmobAppId().length() > 5) {
                AdConfig.appId = AppSettings.getInstance(appContext).getAdmobAppId();
            }
            bannerContainer = (RelativeLayout) findViewById(R.id.lads);
            loadAdBanner(AdConfig.interstitialAdUnitId, AdConfig.bannerAdUnitId, bannerContainer, 2);

        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Builds a new AdExchangeHelper on every call and stores it in the static adHelper, replacing
     * any earlier one. The banner is placed in the R.id.lads container by id.
     */
    public void loadAdBanner(String idFan, String idAdmob, RelativeLayout bannerLayout, int adType) {
        adHelper = new AdExchangeHelper(appContext);
        adHelper.setContainerId(R.id.lads);
        adHelper.setFanId(idFan);
        adHelper.setAdmobId(idAdmob);
        adHelper.setActivity(this);
        adHelper.load(0);
    }

    /**
     * On the first run the system language is stored under PrefKeys.lang; on later runs the stored
     * value replaces appLanguage. The locale change and the direction-name reload are wrapped
     * together, so a failure is only logged and the default locale stays.
     */
    public void initLanguage() {
        String lang_set = settings.getString(PrefKeys.lang, "none");
        if (lang_set.equalsIgnoreCase("none")) {
            settings.putString(PrefKeys.lang, appLanguage);
        } else {
            appLanguage = lang_set;
        }

        try {
            PackageVerifier.verifyPackage(appContext, "compass", AdConfig.configVersion);
            if (appLanguage.length() < 0)
                appLanguage = "en";
            setAppLanguage(appLanguage);
            DirectionNames.loadLocalizedNames(appContext);
        } catch (Exception e) {
            Logger.debug(e.toString());
        }
    }

    /**
     * The bubble level is created only on API level 13 (HONEYCOMB_MR2) or later. Below that
     * bubbleView stays null, and onResume and onStop check for null before using it or the timer.
     */
    public void initBubbleLevel() {
        try {
            if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                bubbleView = new BubbleLevelView(this);
                bubbleContainer.addView(bubbleView);
                bubbleTimer = new Timer(true);
            }
        } catch (Exception e) {
            Logger.debug("Init Bubble Error:" + e.toString());
        }
    }

    /**
     * The exit interstitial needs both the flag set to "1" and more than three launches.
     * Independently, the remote config key decides whether the exit dialog replaces the normal
     * back handling, so an ad can be followed by either outcome.
     */
    @Override
    public void onBackPressed() {
        if (settings.getString(SettingKeys.keyAdExchangeExit, "0").equalsIgnoreCase("1")) {
            if (AppConfigService.getLaunchCount(appContext) > 3) {
                showInterstitialAd();
            }
        }
        if (RemoteConfig.getConfig(appContext) != null && RemoteConfig.getConfig(appContext).has("in_app_on_back_exit_enable")
                && RemoteConfig.getConfig(appContext).optBoolean("in_app_on_back_exit_enable")) {
            ExitAppDialog.show(this, getResources().getString(R.string.title_exitApp), getResources().getString(R.string.msg_exit));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each of the four items sets a card image on the compass, saves its skin number "1" to "4" in
     * settings for onResume, and closes the dialog. The config button closes the dialog and opens
     * the settings screen, after an interstitial once the launch count is above 1.
     */
    public void showCompassTypeDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_compass_type);
        Button btnClose = (Button) dialog.findViewById(R.id.dialog_confim_back);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btnSetting = (Button) dialog.findViewById(R.id.dialog_config);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    if (AppConfigService.getLaunchCount(appContext) > 1) {
                        showInterstitialAd();
                    }
                    Intent is = new Intent(appContext, UISettingsCompass.class);
                    appContext.startActivity(is);
                } catch (Exception ex) {
                    Logger.debug(ex.toString());
                }
            }
        });

        // The four item blocks share one preview layout, so each looks up the same child ids
        // inside its own container view.
        RelativeLayout compass1 = (RelativeLayout) dialog.findViewById(R.id.item_com1);
        ImageView comImage1 = (ImageView) compass1.findViewById(R.id.imageViewCompassPreview);
        TextView comText1 = (TextView) compass1.findViewById(R.id.textViewName);
        comImage1.setImageResource(R.drawable.card);
        comText1.setText("Modern Compass");
        compass1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (compassView != null) {
                        compassView.setCardResource(R.drawable.card);
                        compassTypeChosen = true;
                        // compassType is not updated here, so on the next onResume the stored "2",
                        // "3" or "4" differs from it and the same card is set again.
                        settings.putString(PrefKeys.preCompassSkin, "1");
                        backgroundLayout.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                } catch (Exception ex) {
                    Logger.error("CompassPT|Level", ex.toString());
                }
            }
        });

        RelativeLayout compass2 = (RelativeLayout) dialog.findViewById(R.id.item_com2);

        ImageView comImage2 = (ImageView) compass2.findViewById(R.id.imageViewCompassPreview);
        TextView comText2 = (TextView) compass2.findViewById(R.id.textViewName);
        comImage2.setImageResource(R.drawable.card_mo);
        comText2.setText("Silver Compass");

        compass2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (compassView != null) {
                        compassView.setCardResource(R.drawable.card_mo);
                        compassTypeChosen = true;
                        settings.putString(PrefKeys.preCompassSkin, "2");
                        backgroundLayout.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                } catch (Exception ex) {
                    Logger.error("CompassPT|Level", ex.toString());
                }
            }
        });
        RelativeLayout compass3 = (RelativeLayout) dialog.findViewById(R.id.item_com3);
        ImageView comImage3 = (ImageView) compass3.findViewById(R.id.imageViewCompassPreview);
        TextView comText3 = (TextView) compass3.findViewById(R.id.textViewName);
        comImage3.setImageResource(R.drawable.card_point);
        comText3.setText("Golden Compass");

        compass3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (compassView != null) {
                        compassView.setCardResource(R.drawable.card_point);
                        compassTypeChosen = true;
                        settings.putString(PrefKeys.preCompassSkin, "3");
                        backgroundLayout.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                } catch (Exception ex) {
                    Logger.error("CompassPT|Level", ex.toString());
                }
            }
        });

        RelativeLayout compass4 = (RelativeLayout) dialog.findViewById(R.id.item_com4);
        ImageView comImage4 = (ImageView) compass4.findViewById(R.id.imageViewCompassPreview);
        TextView comText4 = (TextView) compass4.findViewById(R.id.textViewName);
        comImage4.setImageResource(R.drawable.black_compass);
        comText4.setText("Black Compass");

        compass4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (compassView != null) {
                        compassView.setCardResource(R.drawable.black_compass);
                        compassTypeChosen = true;
                        settings.putString(PrefKeys.preCompassSkin, "4");
                        // The black skin sets a black root background and hides the background
                        // layout; the other three skins only make that layout visible again.
                        screenshotLayout.setBackgroundColor(getResources().getColor(R.color.black));
                        backgroundLayout.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                } catch (Exception ex) {
                    Logger.error("CompassPT|Level", ex.toString());
                }
            }
        });

        // Runs on every dismiss, including the close and config buttons. After a skin choice and
        // more than three launches, an ad is shown only when nextInt is even; e.g. -7 % 2 is -1,
        // so negative odd values fail too, giving about a one-in-two chance.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Random rand = new Random();

                if (compassTypeChosen && AppConfigService.getLaunchCount(appContext) > 3) {
                    int nextInt = rand.nextInt();
                    if (nextInt % 2 == 0) {
                        showInterstitialAd();
                        compassTypeChosen = false;
                    }
                }
            }
        });

        dialog.show();
    }


    /**
     * Opens a fixed compass article in whatever app handles ACTION_VIEW for that URL; if no app
     * can handle it, the exception is only logged.
     */
    public static void openWikipedia(Context context) {
        try {
            String wikipediaUrl = "http://en.wikipedia.org/wiki/Compass";
            Uri uri = Uri.parse(wikipediaUrl);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception ex) {
            Logger.debug(ex.toString());
        }
    }

    /**
     * Static so other screens can call it with their own context. The interstitial is requested
     * before the settings activity starts, and only once the launch count is above 1.
     */
    public static void openSettings(Context context) {
        try {
            if (AppConfigService.getLaunchCount(context) > 1) {
                showInterstitialAd();
            }
            Intent is = new Intent(context,
                    UISettingsCompass.class);
            context.startActivity(is);
        } catch (Exception ex) {
            Logger.debug(ex.toString());
        }
    }

    /**
     * The spinner opens at the stored langIndex. OK maps the chosen position to the locale code at
     * the same index of lang_list_locale, applies it, stores the index, and reloads the magnetic
     * field label in the new locale.
     */
    public static void showLanguageDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        Button btnOke = (Button) dialog.findViewById(R.id.dialog_confim_oke);
        Button btnBack = (Button) dialog.findViewById(R.id.dialog_confim_back);

        final Spinner spinner = (Spinner) dialog.findViewById(R.id.spinnerLanguage);
        final String[] languages = context.getResources().getStringArray(R.array.lang_list_locale);

        // Defaults to index 0 when nothing has been stored yet; setAppLanguage also stores index 0
        // on first use.
        int lang_posi = settings.getInt(PrefKeys.langIndex, 0);
        spinner.setSelection(lang_posi, true);
        btnOke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int posi = spinner.getSelectedItemPosition();
                try {
                    String lang = languages[posi];
                    if (lang.length() < 0)
                        lang = "en";
                    setAppLanguage(lang);
                    settings.putInt(PrefKeys.langIndex, posi);
                    Logger.debug("set mAppLanguage:" + lang);
                    magneticFieldLabel = context.getResources().getString(R.string.magnetic_field);
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
                dialog.dismiss();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The spinner lists 361 entries, -180 to 180 degrees, each followed by the sign string. It
     * preselects index list.size() / 2 = 180, which is the 0 entry, then moves to the entry for
     * the current manualDeclination, e.g. 5 lands on index 185.
     */
    public static void showManualVariationDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_manual_variation);
        Button btnOke = (Button) dialog.findViewById(R.id.dialog_confim_oke);
        Button btnBack = (Button) dialog.findViewById(R.id.dialog_confim_back);

        final Spinner spinner = (Spinner) dialog.findViewById(R.id.spinnerLanguage);
        List<String> list = new ArrayList<String>();
        for (int i = -180; i <= 180; i++) {
            list.add(String.valueOf(i) + context.getResources().getString(R.string.compass_radian_sign));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setSelection(list.size() / 2, true);

        for (int i = 0; i < list.size(); i++) {
            // Matching and parsing both drop exactly one trailing character, so they rely on the
            // sign resource being a single character.
            if (list.get(i).subSequence(0, list.get(i).length() - 1).toString().equalsIgnoreCase("" + manualDeclination)) {
                spinner.setSelection(i, true);
            }
        }
        btnOke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str_text = (String) spinner.getSelectedItem();
                Logger.debug("ZVariation", str_text);
                try {
                    // When parsing fails, the click returns with the dialog still open and the
                    // previous value kept.
                    manualDeclination = Integer.parseInt(str_text.substring(0, str_text.length() - 1));
                } catch (NumberFormatException e) {
                    return;
                }
                compassView.setManualDeclination(manualDeclination);
                Logger.debug("set variation: " + manualDeclination);
                // Stored in settings so onResume re-applies it; onResume treats a stored 0 as no
                // manual declination.
                settings.putInt(PrefKeys.preManualVariation, manualDeclination);
                dialog.dismiss();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back does not just cancel: it clears the declination on the compass and stores
                // 0, so the cleared state also survives the next onResume.
                dialog.dismiss();
                compassView.resetDeclination();
                manualDeclination = 0;
                settings.putInt(PrefKeys.preManualVariation, manualDeclination);
            }
        });
        dialog.show();
    }

    /**
     * Builds the dialog on the static appContext, so it needs onCreate to have run. The 361
     * entries run from 0 to 360 degrees, so both 0 and 360 can be picked, and the current
     * manualBearing is preselected.
     */
    public static void showManualBearingDialog() {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_manual_bearing);
        Button btnOke = (Button) dialog.findViewById(R.id.dialog_confim_oke);
        Button btnBack = (Button) dialog.findViewById(R.id.dialog_confim_back);

        final Spinner spinner = (Spinner) dialog.findViewById(R.id.spinnerLanguage);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i <= 360; i++) {
            list.add(String.valueOf(i) + "˚");
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(appContext, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setSelection(0, true);

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).subSequence(0, list.get(i).length() - 1).toString().equalsIgnoreCase("" + manualBearing)) {
                spinner.setSelection(i, true);
            }
        }
        btnOke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str_text = (String) spinner.getSelectedItem();
                Logger.debug("ZVariation", str_text);
                try {
                    manualBearing = Integer.parseInt(str_text.substring(0, str_text.length() - 1));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                    return;
                }
                System.out.println("set manual_bearing: " + manualBearing);
                // The bearing lock lives only in the compass view and the static field; nothing is
                // written to preferences.
                compassView.lockBearing(manualBearing);
                dialog.dismiss();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Back resets the stored bearing to 0 and releases the lock, rather than leaving
                // the earlier lock in place.
                manualBearing = 0;
                compassView.unlockBearing();
            }
        });
        dialog.show();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the given context is not an
     * activity. The extras configure the app-exchange screen through FreeApp_Activity's keys.
     */
    public static void openMoreApps(Context context) {
        try {
            Intent appExchangeIntent = new Intent(context, PikachuFreeApp.class);
            appExchangeIntent.putExtra(FreeApp_Activity.exitOnBackKey, 1);
            appExchangeIntent.putExtra(FreeApp_Activity.showAdmobKey, 0);
            appExchangeIntent.putExtra(FreeApp_Activity.showStarappAdsKey, 0);
            appExchangeIntent.putExtra(FreeApp_Activity.appTypeKey, "1");
            appExchangeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(appExchangeIntent);
        } catch (Exception ex) {
            Logger.debug(ex.toString());
        }
    }


    /**
     * The interstitial is requested before Help starts and only once the launch count is above 1;
     * the Help screen is started from this activity.
     */
    public void openHelp(Context context) {
        if (AppConfigService.getLaunchCount(appContext) > 1) {
            showInterstitialAd();
        }
        Intent intent = new Intent(this,
                Help.class);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        // The three values are written with commit, which writes synchronously, before the sensor
        // and compass view stop. onCreate reads the declination values back from this file.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(trueNorthKey, compassView.isUseTrueNorth());
        editor.putBoolean(manualDeclinationKey, compassView.isDeclinationManual());
        editor.putFloat(manualDeclinationValueKey, compassView.getManualDeclination());
        editor.commit();
        sensorHelper.stopListening();
        compassView.stop();

        super.onPause();
    }

    /**
     * Settings are re-read on every resume, so changes made in UISettingsCompass take effect when
     * the user returns here. The declination read here is applied below, after onCreate's value
     * from the other preferences file, so this one wins; a stored 0 clears the manual declination,
     * as the variation dialog's Back does.
     */
    @Override
    public void onResume() {
        super.onResume();
        showLine = settings.getBoolean(PrefKeys.preShowLine, PrefKeys.showLineDefault);
        showMagneticField = settings.getBoolean(PrefKeys.preMagneticField, PrefKeys.magneticFieldDefault);
        useTrueNorth = settings.getBoolean(PrefKeys.preUseTrueNorth, PrefKeys.useTrueNorthDefault);
        showLocation = settings.getBoolean(PrefKeys.preShowGps, true);
        screenshotLayout.setKeepScreenOn(settings.getBoolean(PrefKeys.preKeepScreenOn, true));
        manualDeclination = settings.getInt(PrefKeys.preManualVariation, 0);
        String mCompassType = settings.getString(PrefKeys.preCompassSkin, "1");
        // compassType starts at 1, the same as the default skin. So setCardResource runs only when
        // the stored skin differs from the last one applied here.
        if (compassType != Integer.parseInt(mCompassType)) {
            compassType = Integer.parseInt(mCompassType);
            switch (compassType) {
                case 1:
                    if (compassView != null) {
                        compassView.setCardResource(R.drawable.card);
                    }
                    break;
                case 2:
                    if (compassView != null) {
                        compassView.setCardResource(R.drawable.card_mo);
                    }
                    break;
                case 3:
                    if (compassView != null) {
                        compassView.setCardResource(R.drawable.card_point);
                    }
                    break;
                case 4:
                    if (compassView != null) {
                        compassView.setCardResource(R.drawable.black_compass);
                    }
                    break;
                default:
                    break;
            }
        }
        if (manualDeclination != 0) compassView.setManualDeclination(manualDeclination);
        else compassView.resetDeclination();
        // The sensor and the view restart here to pair with the stops in onPause.
        compassView.setUseTrueNorth(useTrueNorth);
        sensorHelper.startListening();
        compassView.start();
        if (bubbleView != null) {
            try {
                if (bubbleView.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null) {
                    bubbleView.startListening();
                    // Schedules a repaint check every 66 ms, about 15 per second, starting at
                    // once. This happens only when the device reports an orientation sensor.
                    // Each resume replaces the timer, which onStop cancels, so one check runs.
                    bubbleTimer.cancel();
                    bubbleTimer = new Timer(true);
                    bubbleTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            bubbleTask.run();
                        }
                    }, 0, 66);
                }
            } catch (Exception ex) {
                Logger.error(ex);
            }
        } else {
            Logger.debug("CompassPT|Level", "sdk < 13: disable bubble level");

        }

        // The icon ad is set up only when the exchange service allows the app icon; otherwise both
        // the icon and its logo are hidden, with a toast only in debug builds.
        ImageView mImvIconAds = (ImageView) findViewById(R.id.imageViewIconAds);
        if (new AppExchangeService(appContext).canShowAppIcon())
            new IconAdsManager().init(getApplication(), new Handler(), mImvIconAds);
        else {
            findViewById(R.id.imageViewIconAds).setVisibility(View.GONE);
            findViewById(R.id.imageViewIconAdsLogo).setVisibility(View.GONE);
            if (Logger.debugEnabled) Toast.makeText(appContext, "Hide icon ads", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The self banner's rotation ends with this screen.
     */
    @Override
    protected void onDestroy() {
        if (adBanner != null) {
            adBanner.cancelSchedule();
        }
        super.onDestroy();
    }

    /**
     * Stops the bubble sensor listener and its repaint timer when the screen is no longer visible.
     * onResume starts both again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (bubbleView != null) {
            bubbleView.stopListening();
            bubbleTimer.cancel();
        }
    }

    /**
     * Static and global: it changes the locale of appContext's Resources and stores the language.
     * On the very first use it stores "en" and index 0, then overwrites lang with the given
     * language; e.g. first call with "fr" ends with lang "fr" and langIndex 0.
     */
    public static void setAppLanguage(String language) {
        String lang_set = settings.getString(PrefKeys.lang, "none");
        if (lang_set.equalsIgnoreCase("none")) {
            settings.putString(PrefKeys.lang, "en");
            settings.putInt(PrefKeys.langIndex, 0);
        }
        appLocale = new Locale(language);
        Resources appResources = appContext.getResources();
        DisplayMetrics dm = appResources.getDisplayMetrics();
        Configuration conf = appResources.getConfiguration();
        conf.locale = appLocale;
        // Pushes the new locale into the shared Resources so later string lookups, including the
        // direction names reloaded below, use that language.
        appResources.updateConfiguration(conf, dm);
        settings.putString(PrefKeys.lang, language);

        DirectionNames.loadLocalizedNames(appContext);
    }

    /**
     * Ignored while showLocation is off. The text is longitude first, then latitude, each as
     * degrees plus a hemisphere letter, joined by " - ". onWeatherData writes the same addressView
     * with the address, so the callback that arrives last decides what is shown.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onLocation(Location location) {
        if (showLocation) {
            try {
                float lon = (float) location.getLongitude();
                float lat = (float) location.getLatitude();

                String long_string = ValueFormat.degrees(lon) + " " + ValueFormat.hemisphere(lon, false);
                String lat_string = ValueFormat.degrees(lat) + " " + ValueFormat.hemisphere(lat, true);

                addressView.setText(String.format("%s - %s", long_string, lat_string));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each provider check has its own try, so one failing provider does not hide the other.
     * Locating starts only when GPS or the network provider is enabled, and results come back to
     * onLocation.
     */
    public void startLocationUpdates() {
        try {
            boolean isGPSProviderEnabled = false;
            boolean isNetworkProviderEnabled = false;
            LocationManager locationManager = null;

            if (locationManager == null) {
                locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            }

            try {
                isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            if (isGPSProviderEnabled || isNetworkProviderEnabled) {
                LocationFinder mLocationFinder;
                mLocationFinder = new LocationFinder();
                mLocationFinder.startLocating(appContext, this);
            }

        } catch (Exception ex) {
            Logger.debug(ex.toString());
        }
    }

    /**
     * Static so the dialogs and openSettings can call it. It shows the ad only when the helper
     * exists and has finished loading; otherwise it shows a short toast.
     */
    public static void showInterstitialAd() {
        try {
            if (adHelper != null && adHelper.isLoaded()) {
                adHelper.show();
            } else {
                Toast.makeText(appContext, "Ad unloaded", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }


    /**
     * Created once by showBannerAd and reused afterwards; onDestroy cancels its schedule.
     */
    BannerAds adBanner = null;

    /**
     * Runs only when the self-banner flag is "1". The banner wraps adHelper's view, so loadAds
     * must have set adHelper; when the banner hides itself, a new helper is loaded. Its rotation
     * is scheduled 5000 ms later with the value 20000.
     */
    private void showBannerAd() {
        Handler handler = new Handler();
        if (settings.getString(SettingKeys.keySelfBanner, "0").equalsIgnoreCase("1")) {
            Logger.debug("CompassPT|Level", "init self ad banner");
            if (adBanner == null) {
                adBanner = BannerAds.create(appContext, adHelper.getAdView(),
                        handler, AdConfig.bannerLayoutFile, bannerContainer);
                adBanner.setListener(new BannerAds.BannerHideListener() {
                    @Override
                    public void hide() {
                        loadAdBanner(AdConfig.interstitialAdUnitId, AdConfig.bannerAdUnitId, bannerContainer, 1);
                    }
                });
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adBanner.scheduleBanner(20000);
                    Logger.debug("CompassPT|Level", "show self ad banner");
                }
            }, 5000);
        }
    }

    /**
     * With both permissions already granted, the weather refresh happens at once. Otherwise both
     * are requested together under code 10, and the answer arrives in onRequestPermissionsResult;
     * if they are denied, nothing further happens.
     */
    private void requestLocationPermission() {
        int hasFineLocationPermission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int hasCoarseLocationPermission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (hasFineLocationPermission == PackageManager.PERMISSION_GRANTED
                && hasCoarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
            hasLocationPermission = true;
            weatherHelper.refresh();
        } else {
            int REQUEST_LOCATION = 10;
            String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(this, PERMISSIONS,
                    REQUEST_LOCATION);
        }
    }

    /**
     * Only request code 10 is handled. The weather helper gets the result and refreshes only when
     * the first and second results, fine and coarse location in the order requested, are both
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (grantResults.length > 0
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        hasLocationPermission = true;
                        weatherHelper.onPermissionResult(requestCode, permissions, grantResults);
                        weatherHelper.refresh();
                        return;
                    }
                }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menuMoreApp:
                openMoreApps(appContext);
                return true;
            case R.id.menuRate:
                AppLauncher.openAppPage(appContext, appContext.getPackageName());
                return true;
            case R.id.menulanguage:
                showLanguageDialog(appContext);
                return true;
            case R.id.menuItemManualVariation:
                showManualVariationDialog(appContext);
                return true;
            case R.id.menuItemManualLockedBearing:
                showManualBearingDialog();
                return true;
            case R.id.menuItemSettings:
                openSettings(appContext);
                return true;
            // The home item is consumed here without further action.
            case android.R.id.home:
                return true;
            case R.id.menuCompassWiki:
                openWikipedia(appContext);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    Handler hideHandler = new Handler();
    /**
     * Every touch pushes the action bar's hide back to 3 seconds after that touch.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            hideActionBarAfter(3000);
            return false;
        }
    };

    private void hideActionBarAfter(int delayMillis) {
        // Removing the pending task first keeps only one hide scheduled, so the bar hides 3
        // seconds after the latest touch, not the first.
        hideHandler.removeCallbacks(hideActionBarTask);
        hideHandler.postDelayed(hideActionBarTask, delayMillis);
    }

    Runnable hideActionBarTask = new Runnable() {
        @Override
        public void run() {
            getActionBar().hide();
        }
    };

    /**
     * A null result falls back to the cached data. If that is null too, nothing on screen changes,
     * and the earlier values stay.
     */
    @Override
    public void onWeatherData(WeatherData weatherData) {
        if (weatherData == null) {
            if (weatherCache != null) {
                weatherData = weatherCache.get();
            }
        }

        if (weatherData != null) {
            if (weatherData.description() != null) {
            }

            // A result of -1 means the code maps to no icon, so the previous image stays.
            int icResId = ValueFormat.weatherIconRes(weatherData.iconCode());
            if (icResId != -1) {
                weatherIcon.setImageResource(icResId);
            }

            // Locale.US keeps the number formatting the same whatever the chosen language; "%%"
            // prints a literal percent sign after the humidity.
            pressureView.setText(String.format(Locale.US, "%s hPa", weatherData.pressure()));
            humidityView.setText(String.format(Locale.US, "%s %%", weatherData.humidity()));
            tempView.setText(ValueFormat.temperature(appContext, weatherData.temperature()));

            // Replaces the coordinate text that onLocation may have written in the same view.
            addressView.setText(weatherData.address());

            float latitude = weatherData.latitude();
            float longitude = weatherData.longitude();
            String latitudeText = ValueFormat.degrees(latitude) + " " + ValueFormat.hemisphere(latitude, true);
            String longitudeText = ValueFormat.degrees(longitude) + " " + ValueFormat.hemisphere(longitude, false);
            // The coordinates, latitude then longitude on two lines.
            lonLatView.setText(String.format("%s\n%s", latitudeText, longitudeText));

            double altitude = weatherData.altitude();
            // The cast drops the fractional part toward zero, e.g. 123.9 gives "123 m" and -0.5
            // gives "0 m".
            altitudeView.setText(String.format(Locale.US, "%d m", (long) altitude));
        }
    }

    /**
     * Shown unless the user chose "do not show again". The dialog cannot be cancelled by back or
     * outside taps, so one of its three buttons must close it.
     */
    private void promptEnableGps() {
        if (!settings.getBoolean(PrefKeys.keyDoNotShowDialogGps, false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            final String message = "Your GPS seems to be disabled, do you want to enable it?";
            builder.setMessage(message).setCancelable(false).setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int id) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Request code 1002 lets onActivityResult refresh the weather when the
                            // user returns from the location settings.
                            startActivityForResult(intent, 1002);
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            }).setNeutralButton(R.string.do_not_show_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.cancel();
                    // Stores the choice so later starts skip this dialog.
                    settings.putBoolean(PrefKeys.keyDoNotShowDialogGps, true);
                }
            });
            final AlertDialog alert = builder.create();

            alert.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The refresh runs for any result code, since the user may or may not have turned on
            // location in the settings screen.
            case 1002:
                weatherHelper.refresh();
                break;
        }
    }
}
