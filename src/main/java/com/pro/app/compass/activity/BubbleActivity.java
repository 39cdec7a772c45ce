/*
 * A bubble level screen that reads device tilt from the orientation sensor and draws it as a
 * bubble in a ring and as dots on two rulers. Sensor callbacks store pitch and roll in fields, and
 * a 40 ms timer running while the screen is visible asks the view to redraw only when those values
 * differ from the last drawn ones. onDraw records the drawn values, which closes that loop. When
 * the level setting is on and both angles are within 0.15 degrees, a notification sound plays.
 * onResume starts sensor updates and the timer, and onStop cancels both.
 */
package com.pro.app.compass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pro.app.compass.PrefKeys;
import com.pro.app.compass.PreferenceStore;
import com.pro.app.compass.R;
import com.selnedor.lib.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own sensor listener, so registration and unregistration pass this.
 */
public class BubbleActivity extends Activity implements SensorEventListener {
    private SensorManager sensorManager;
    private int densityDpi = DisplayMetrics.DENSITY_DEFAULT; //default value
    private Handler handler;
    Timer timer;
    /**
     * Both contexts point at this activity. alarmContext is the one used to obtain the ringtone.
     */
    Context alarmContext, activityContext;
    PreferenceStore settings;
    /**
     * View that draws the bubble level
     */
    private BubbleView bubbleView;
    DisplayMetrics displayMetrics = null;
    /**
     * Angles are in degrees, taken from the orientation sensor. The starting values only matter
     * until the first sensor event arrives.
     */
    private float pitch = 10, roll = 15;
    /**
     * These sentinel values are unlike any real angle, so the first timer tick always finds a
     * change and draws.
     */
    private float lastPitch = -1000, lastRoll = -1000;
    /**
     * The task is run from inside the timer's wrapper task, not scheduled directly. postInvalidate
     * is used because the timer thread cannot redraw the view itself.
     */
    TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            if (lastPitch != pitch || lastRoll != roll)
                bubbleView.postInvalidate();
        }
    };

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Holding the activity's lock keeps the pitch and roll writes together under one monitor.
        synchronized (this) {
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                // values[1] and values[2] of an orientation event are pitch and roll in degrees.
                // values[0] (azimuth) is not used here.
                pitch = event.values[1];
                roll = event.values[2];

                try {
                    // The handler was created in onCreate on the main thread, so the sound check
                    // runs on the UI thread. It reads the fields as they are when it runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {


                            // Example: pitch 0.1 and roll -0.12 count as level, while pitch 0.2
                            // does not. Each sensor event that arrives while level posts another
                            // check, so the sound can start again on every event.
                            if (Math.abs(pitch) < 0.15 && Math.abs(roll) < 0.15) {
                                if (settings.getBoolean(PrefKeys.keyBubbleSound, false) == true) {
                                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    Ringtone r = RingtoneManager.getRingtone(alarmContext, alarmSound);
                                    r.play();

                                }

                            }
                        }
                    });
                } catch (Exception e) {
                    // A failed post is logged and the event is dropped. The angles have already
                    // been stored, so drawing still follows them.
                    com.selnedor.lib.Logger.error(e.toString());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If the device has no orientation sensor, neither the listener nor the redraw timer
            // is started, and the view keeps its first drawing.
            Sensor sensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL, null);
                // First refresh runs at once, then every 40 ms (25 per second). onStop cancels the
                // timer, so each resume schedules a new task on a new timer.
                timer.cancel();
                timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        refreshTask.run();
                    }
                }, 0, 40);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Updates stop whenever the screen is no longer visible. onResume registers again and
            // starts a new timer.
            sensorManager.unregisterListener(this);
            timer.cancel();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bubble_level);
        settings = new PreferenceStore(getApplicationContext());

        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootView);
        activityContext = this;
        alarmContext = this;
        try {
            // Keep-screen-on is read only at creation, so changing the setting takes effect the
            // next time this screen is opened.
            if (settings.getBoolean(PrefKeys.keyScreenOn, false) == true)
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        displayMetrics = new DisplayMetrics();
        // The display metrics are read once here.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        densityDpi = displayMetrics.densityDpi;
        // The view is created in code and added to the root layout from the XML file, after the
        // layout has been inflated.
        bubbleView = new BubbleView(this);
        rootLayout.addView(bubbleView);
        // Created on the main thread, so its posts from sensor callbacks run on the UI thread.
        handler = new Handler();
        // A daemon timer does not keep the process alive. This one exists only so that the first
        // onResume has a timer to cancel.
        timer = new Timer(true);
        final TextView title = (TextView) findViewById(R.id.logo_textView);

        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Button configButton = (Button) findViewById(R.id.buttonConfig);
        // The title is set here in code, in English.
        title.setText("Bubble Stable Level");
        configButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the settings screen. That is where the sound and keep-screen-on
                // preferences read by this screen are presumably changed.
                Intent intent = new Intent(BubbleActivity.this, UISettingsCompass.class);
                startActivity(intent);
            }
        });
        setupAds();
    }

    public void setupAds() {
        RelativeLayout layoutAds = (RelativeLayout) findViewById(R.id.adsRelativeLayout);
    }

    /**
     * All drawing sizes come from the view width. For example, width 1000 gives outerRadius 300,
     * levelRadius 75, bubbleRadius 50, margin about 83.3 and barWidth 150.
     */
    public class BubbleView extends View {
        /**
         * viewWidth sets every drawing size. viewHeight is stored but takes no part in the sizes.
         */
        private int viewWidth;
        private int viewHeight;
        private Paint paint;
        /**
         * Each ratio is a fraction of the view width. The three radius ratios are halved in
         * onSizeChanged, and margin and barWidth use theirs as they are.
         */
        final float outerRatio = 0.6f;
        final float levelRatio = 0.15f;
        final float bubbleRatio = 0.1f;
        final float barRatio = 0.15f;
        final float marginRatio = 0.08333332f;
        float outerRadius, levelRadius, bubbleRadius, margin, barWidth;

        public BubbleView(Context context) {
            super(context);
            paint = new Paint();
        }

        /**
         * Draws one bubble of bubbleRadius centred at the offset from the current canvas origin: a
         * translucent white fill, then a black outline. The paint is left black in STROKE style.
         */
        protected void drawBubble(Canvas canvas, float xOff, float yOff) {
            paint.setARGB(200, 255, 255, 255);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawArc(
                    new RectF(-bubbleRadius + xOff, -bubbleRadius + yOff,
                            bubbleRadius + xOff, bubbleRadius + yOff),
                    0f, 360f, false, paint);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(
                    new RectF(-bubbleRadius + xOff, -bubbleRadius + yOff,
                            bubbleRadius + xOff, bubbleRadius + yOff),
                    0f, 360f, false, paint);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Both offsets are computed once and reused: the ring bubble uses both, the side ruler
            // dot uses only yOffset and the bottom ruler dot uses only xOffset.
            float angle, xOffset, yOffset;
            paint.setARGB(255, 220, 235, 100);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(1);
            paint.setAntiAlias(true);
            // After this translate, (0,0) is the ring centre, one margin in from the top-left on
            // both axes. With width 1000 that is (383.3, 383.3).
            canvas.translate(margin + outerRadius, margin + outerRadius);
            // Draw outer ring
            canvas.drawArc(
                    new RectF(-outerRadius, -outerRadius, outerRadius,
                            outerRadius), 0f, 360f, false, paint);
            // The fill and the outline are separate passes. The black STROKE paint set here is
            // also used for the cross hair and the centre circle below.
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(
                    new RectF(-outerRadius, -outerRadius, outerRadius,
                            outerRadius), 0f, 360f, false, paint);
            // Draw a cross hair,
            // horizontal line
            canvas.drawLine(-outerRadius, 0, +outerRadius, 0, paint);
            // vertical line
            canvas.drawLine(0, -outerRadius, 0, outerRadius, paint);
            // Draw center circle
            canvas.drawArc(new RectF(-levelRadius, -levelRadius, levelRadius,
                            levelRadius), 0f, 360f, false, paint);
            // Calculate the roll offset
            angle = roll;
            // Clamped to ±45 degrees so the bubble stays inside the ring. At 45 the offset is
            // outerRadius - bubbleRadius, so the bubble just touches the edge. With width 1000, 20
            // degrees gives (300-50)/45*20 ≈ 111 px.
            if (angle > 45)
                angle = 45;
            else if (angle < -45)
                angle = -45;
            // Positive roll moves the bubble right, and positive pitch moves it down, because
            // canvas y grows downward.
            xOffset = (outerRadius - bubbleRadius) / 45f * angle;
            // Calculate the pitch offset
            angle = pitch;
            if (angle > 45)
                angle = 45;
            else if (angle < -45)
                angle = -45;
            // With width 1000, pitch -10 gives 250/45*-10 ≈ -55.6, so the bubble sits about 56 px
            // above the centre.
            yOffset = (outerRadius - bubbleRadius) / 45f * angle;
            // Draw bubble
            drawBubble(canvas, xOffset, yOffset);
            // Move to the side ruler
            canvas.translate(margin + outerRadius + barWidth / 2f, 0);
            // Side ruler
            paint.setARGB(255, 220, 235, 100);
            // The translate just above puts the side ruler's centre one margin right of the ring's
            // edge plus half a bar. With width 1000 it moves 458.3 px, so the bar spans x 766.7 to
            // 916.7 and the gap to the ring is one margin, 83.3.
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(
                    new RectF(-barWidth / 2f, -outerRadius, +barWidth / 2f,
                            outerRadius), barWidth / 5f, barWidth / 5f, paint);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(
                    new RectF(-barWidth / 2f, -outerRadius, +barWidth / 2f,
                            outerRadius), barWidth / 5f, barWidth / 5f, paint);
            // These two lines at ±levelRadius mark the level zone, matching the centre circle's
            // size.
            canvas.drawLine(-barWidth / 2f, -levelRadius, +barWidth / 2f,
                    -levelRadius, paint);
            canvas.drawLine(-barWidth / 2f, +levelRadius, +barWidth / 2f,
                    +levelRadius, paint);
            // Draw the pitch dot on the side ruler
            drawBubble(canvas, 0, yOffset);
            // Move back to center to draw bottom ruler
            canvas.translate(-(margin + outerRadius + barWidth / 2f), margin
                    + outerRadius + barWidth / 2f);
            // The preceding translate undoes the horizontal move and shifts down by the same 458.3
            // px (width 1000), so the bottom ruler is centred under the ring at the same gap.
            paint.setARGB(255, 220, 235, 100);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(
                    new RectF(-outerRadius, -barWidth / 2f,
                            outerRadius, barWidth / 2f), barWidth / 5f, barWidth / 5f,
                    paint);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(
                    new RectF(-outerRadius, -barWidth / 2f, outerRadius,
                            barWidth / 2f), barWidth / 5f, barWidth / 5f, paint);
            canvas.drawLine(-levelRadius, -barWidth / 2f, -levelRadius,
                    +barWidth / 2f, paint);
            canvas.drawLine(+levelRadius, -barWidth / 2f, +levelRadius,
                    +barWidth / 2f, paint);
            // Draw the roll dot on the bottom ruler
            drawBubble(canvas, xOffset, 0);
            // Recording what was drawn lets the timer skip redraws until the sensor reports a
            // different angle.
            lastPitch = pitch;
            lastRoll = roll;
        }

        /**
         * Will be called whenever the size of the viewport changes. Stores the
         * view width and height, then computes the values for the circle and
         * line sizes.
         *
         * @see android.view.View#onSizeChanged(int, int, int, int)
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {

            Log.d("SmartBox|Bubble", "onSizeChanged");

            super.onSizeChanged(w, h, oldw, oldh);

            viewWidth = w;
            viewHeight = h;

            // With width 720: outerRadius 216, levelRadius 54, bubbleRadius 36, margin 60 and
            // barWidth 108.
            outerRadius = viewWidth * outerRatio / 2f;
            levelRadius = viewWidth * levelRatio / 2f;
            bubbleRadius = viewWidth * bubbleRatio / 2f;
            margin = viewWidth * marginRatio;
            barWidth = viewWidth * barRatio;
        }
    }


}
