package com.pro.app.compass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceView;

import com.pro.app.compass.activity.CompassSlideActivity;
import com.selnedor.lib.Logger;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Draws on its own thread rather than the UI thread: start() launches run() on a new thread, and
 * stop() clears the volatile running flag so that loop ends after its current pass. A loop whose
 * thread start() has since replaced ends too.
 */
public class CompassView extends SurfaceView implements Runnable {

    private Bitmap backgroundBitmap;
    private Bitmap cardBitmap;
    private Bitmap pointerBitmap;
    private Bitmap interferenceBitmap;
    private Bitmap crossBitmap;


    // drawing tools
    private Paint bitmapPaint;
    private Paint textPaint;
    private Paint variationPaint;
    private Paint redTextPaint;
    private Paint redPaint;
    private Paint grayPaint;

    private Paint needlePaint;
    private Paint lineStrokePaint;
    private Paint gridPaint;

    private Typeface typeface;

    // scale configuration
    private float widthScale;
    private float heightScale;

    //! Scale of unit distances
    private float unitScale;

    GradientDrawable backgroundDrawable;

   //! Width and height of our drawing area
    private int viewWidth;
    private int viewHeight;

    private volatile Thread drawThread;
    private volatile boolean running;

    // compass data
    private float heading; // this is what actually gets drawn
    private float headingVelocity; // when the compass changes heading, it 'skids' toward the new reading
    private boolean bearingLocked; // whether the displayed bearing is locked
    private float lockedBearing; // holds the heading at the moment locking occurred

    // sensor data
    private Context context;
    private CompassSensor sensor;
    private float fps;

    private Point center;
    private long frameCount;
    private long elapsedTotal;

    private int interferenceFlag;

    private float stableBearing;
    private volatile String bearingText;
    private volatile String variationText;
    private int stableCount;
    private DecimalFormat bearingFormat;
    private DecimalFormat declinationFormat;

    private boolean useTrueNorth;


    private int fieldStrength;


    private int secondaryTextColor;


    private int primaryTextColor;
    private int backgroundColor;
    private int accentColor;
    private String label = "";

    // paints for drawing

    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fieldTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path arcPath = new Path();

    /**
     * Initialize a new CompassView
     *
     * @param context the parent context
     * @param sensor  a CompassSensor object as the source of data
     */
    public CompassView(Context context, CompassSensor sensor, boolean useTrueNorth) {
        super(context);
        this.context = context;
        this.sensor = sensor;
        this.setUseTrueNorth(useTrueNorth);

        bearingFormat = new DecimalFormat("000");
        declinationFormat = new DecimalFormat("00.0");

        loadResources();
    }

    /**
     * Is the compass in the "locked" state?
     * <p/>
     * synchronized, because locking involves 2 fields that need to be in step
     *
     * @return true if locked, false otherwise
     */
    synchronized boolean isBearingLocked() {
        return this.bearingLocked;
    }

    /**
     * Sets the locked bearing
     * <p/>
     * synchronized, because locking involves 2 fields that need to be in step
     *
     * @param bearing the bearing in degrees
     */
    synchronized void setLockedBearing(int bearing) {
        this.lockedBearing = bearing;
    }

    /**
     * Gets the current bearing that is salient to the user, i.e., the current heading if the
     * compass isn't locked, and the locked heading otherwise.
     * <p/>
     * synchronized, because locking involves 2 fields that need to be in step
     */
    synchronized float getLockedBearing() {
        return (this.bearingLocked) ? this.lockedBearing : this.heading;
    }

    /**
     * toggles the locked state
     * <p/>
     * synchronized, because locking involves 2 fields that need to be in step
     */
    synchronized void toggleBearingLock() {
        this.bearingLocked = !this.bearingLocked;
        this.lockedBearing = this.heading;
    }

    /**
     * Cached on first use as one hundredth of the view width, e.g. 1080 px gives 10.8 px per unit.
     * A zero width keeps the cache empty so the next call retries, but later size changes are not
     * picked up.
     */
    float getWidthScale() {
        if (widthScale == 0)
            widthScale = this.getWidth() / 100f;

        return widthScale;
    }

    float getHeightScale() {
        if (heightScale == 0)
            heightScale = this.getHeight() / 100f;

        return heightScale;
    }

    /**
     * Built once; bounds and centre come from the scale factors at the first call.
     */
    GradientDrawable getBackgroundGradientDrawable() {
        if (backgroundDrawable != null)
            return backgroundDrawable;

        int[] colors = {0xFF610606, 0xFFFFFFFF};
        backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        backgroundDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        backgroundDrawable.setGradientRadius(10f * getWidthScale());
        backgroundDrawable.setDither(true);
        backgroundDrawable.setGradientCenter(50f * getWidthScale(), 50f * getHeightScale());
        Rect rect = new Rect(0, 0,(int)Math.floor(100f * getWidthScale()), (int)Math.floor(100f * getHeightScale()));
        backgroundDrawable.setBounds(rect);

        return backgroundDrawable;
    }

    /**
     * Loads the bitmap resources needed to paint the view.
     */
    @SuppressWarnings("deprecation")
    void loadResources() {
        // Card and pointer decoding is guarded, so either bitmap can be left null; onDraw skips a
        // null pointer bitmap.
        System.gc();


        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
        try {
            cardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.card);
        } catch (Exception e) {
            Logger.log(e.toString());
        }

        try {

            pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.compass_pointer);
        } catch (Exception e) {
            Logger.log(e.toString());
        }

        interferenceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.interference);
        crossBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.x_comp);

        typeface = Typeface.create("Roboto", Typeface.NORMAL);

        bitmapPaint = new Paint();
        bitmapPaint.setDither(true);

        gridPaint = new Paint();
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(2);
        gridPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        if (AdConfig.configVersion == 0)
        {
            textPaint.setColor(Color.WHITE);
            textPaint.setStrokeWidth(3);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else if (AdConfig.configVersion == 1)
        {
            textPaint.setColor(Color.WHITE);
            textPaint.setStrokeWidth(3);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }else { // default
            textPaint.setColor(Color.WHITE);
            textPaint.setStrokeWidth(3);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        textPaint.setAntiAlias(true);

        textPaint.setTypeface(typeface);

       // Density 310 and up gives 120, 201 to 309 gives 52, 151 to 200 gives 45, anything lower
       // gives 25.
       if (CompassSlideActivity.screenDensity >= 320)
            textPaint.setTextSize(120f);
        else if (CompassSlideActivity.screenDensity >= 310)
            textPaint.setTextSize(120f);
        else if (CompassSlideActivity.screenDensity > 200)
            textPaint.setTextSize(52f);
        else if (CompassSlideActivity.screenDensity > 150)
            textPaint.setTextSize(45f);
        else
            textPaint.setTextSize(25f);

        redTextPaint = new Paint();
        redTextPaint.setColor(Color.RED);
        redTextPaint.setAntiAlias(true);
        redTextPaint.setStrokeWidth(2);
        redTextPaint.setStyle(Paint.Style.STROKE);
        redTextPaint.setStrokeJoin(Paint.Join.ROUND);

        variationPaint = new Paint();
        variationPaint.setColor(Color.WHITE);
        variationPaint.setAntiAlias(true);
        variationPaint.setTypeface(typeface);
               if (CompassSlideActivity.screenDensity >= 310) {
            variationPaint.setTextSize(35f);
            redTextPaint.setTextSize(35f);
        }
        else if (CompassSlideActivity.screenDensity >= 200)
               {
                variationPaint.setTextSize(18f);
            redTextPaint.setTextSize(18f);
        }
        else if (CompassSlideActivity.screenDensity > 150)
        {
        variationPaint.setTextSize(15f);
            redTextPaint.setTextSize(15f);
        }
        else
        {
        variationPaint.setTextSize(8f);
            redTextPaint.setTextSize(8f);
        }


        redPaint = new Paint();
        redPaint.setARGB(255, 255, 0, 0);

        grayPaint = new Paint();
        grayPaint.setARGB(255, 222, 222, 222);

        needlePaint = new Paint();
        needlePaint.setColor(Color.RED);

        lineStrokePaint = new Paint();
        lineStrokePaint.setARGB(255, 0, 94, 155);

        // Vertical gradient over 0..530 px in canvas coordinates, green into red, mirrored beyond
        // that range, so the arc's colour depends on where it sits on screen rather than on the
        // field value.
        final LinearGradient gradient = new LinearGradient(
                0, 0, 0, 530, new int[]{0xFF00FF00, 0xFF00FF00, 0xFFFF0000, 0xFFFF0000}, null, Shader.TileMode.MIRROR);
        arcPaint.setShader(gradient);
        arcPaint.setStrokeWidth(25);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        this.backgroundColor = ContextCompat.getColor(context, R.color.compass_background_color);
        this.primaryTextColor = ContextCompat.getColor(context, R.color.compass_text_primary_color);
        this.secondaryTextColor = ContextCompat.getColor(context, R.color.compass_text_secondary_color);
        this.accentColor = ContextCompat.getColor(context, R.color.compass_accent_color);

        fieldTextPaint.setColor(primaryTextColor);
        fieldTextPaint.setTypeface(typeface);

        labelPaint.setColor(secondaryTextColor);
        labelPaint.setTypeface(typeface);
    }


    /**
     * Scales the unit distance by the value passed as argument.
     * @param x value to scale by
     * @return the scaled value
     */
    private float toPixels(float x) {
        // unitScale is set in onDraw so that 1000 units span the shorter canvas side, e.g.
        // 1080x1920 gives 1.08 px per unit. Before the first frame it is 0, so every result is 0.
        return unitScale * x;
    }



    /**
     * Utility method used to center text horizontally on its X position
     * <p/>
     * sums the widths of the single characters reported by the paint
     *
     * @param text  the string to center
     * @param paint the paint object
     * @return half the width of the string
     */
    float halfTextWidth(String text, Paint paint) {
        // Returns half the width so callers can subtract it from a centre x. An empty string gives
        // 0.
        float[] widths = new float[text.length()];
        paint.getTextWidths(text, widths);

        float width = 0;
        for (int x = 0; x < text.length(); x++) {
            width += widths[x];
        }

        return width / 2;
    }


    /**
     * interferenceFlag latches from -1 to 1 the first time accuracy reads 1 and is only reset to
     * -1 by start(). While it is 1 the interference image is drawn and the locked-bearing text is
     * hidden.
     */
    void updateFieldStatus() {
        int accuracy = sensor.getAccuracy();
        if (interferenceFlag == -1 && accuracy == 1)
            interferenceFlag = accuracy;

        this.fieldStrength = sensor.getMagnitude();
    }

    /**
     * update compass data
     * <p/>
     * updates the current heading
     */
    void updateHeading() {

        // Nothing moves while the activity-wide lock is set. The unwrap below keeps the step short
        // across north, e.g. heading 10 with reading 350 becomes reading -10, so the step is -20
        // rather than +340.
        if (!CompassSlideActivity.locked)
        {
            float normalAzimuth = sensor.getNormalizedAzimuth(this.isUseTrueNorth());

            // this is correct only if one value is 270* and the other is 90*
            // would have to use a more robust method for this
            if (this.heading < 90 && normalAzimuth > 270)
                normalAzimuth -= 360;

            if (this.heading > 270 && normalAzimuth < 90)
                normalAzimuth += 360;

            // Target speed is 26% of the gap, e.g. heading 0 and reading 40 give a target of 10.4
            // degrees per frame.
            float difference = normalAzimuth - this.heading;
            float delta = 0.26f * difference;

            // Velocity approaches the target by a fixed 0.9 per frame instead of jumping to it, so
            // the card accelerates, overshoots and settles rather than snapping.
            if (delta > this.headingVelocity) headingVelocity += 0.9f;
            if (delta < this.headingVelocity) headingVelocity -= 0.9f;

            this.heading += this.headingVelocity;

            // Keeps heading in [0, 360) after the step.
            if (this.heading >= 360) {
                this.heading -= 360;
            }
            if (this.heading < 0) {
                this.heading += 360;
            }
        }
    }

    /**
     * Updates the upper text display
     * <p/>
     * only updates the text if it's been stable for a while, because we don't
     * want to disturb the user with rapidly changing text
     */
    void updateText() {

        if (!CompassSlideActivity.locked)
        {

            // Works on the raw sensor reading, not the smoothed heading, so the text can differ
            // from what the card shows.
            float inputHeading = sensor.getNormalizedAzimuth(isUseTrueNorth());

            if (Math.abs(this.stableBearing - inputHeading) > 5) {
                // the direction we're pointing is more than 5 degrees away from
                // the last recorded stable bearing - update the bearing and reset
                // the values that determine if new data is stable for updating
                this.stableBearing = inputHeading;
                this.stableCount = 0;
            } else {

                this.stableCount++;
                // Readings within 5 degrees refresh the text only after 41 consecutive frames,
                // roughly 1.3 s at the loop's 33 ms pace.
                if (this.stableCount > 40)
                {
                    // position has basically been this for a long enough time
                    // to declare it 'stable' and update the upper display
                    this.stableBearing = inputHeading;
                    this.stableCount = 0;
                }
            }

            // Zero-padded to three digits with half-even rounding, e.g. 7.4 gives "007" and 359.6
            // gives "360".
            this.bearingText = bearingFormat.format(this.stableBearing);
            this.bearingText += "°" + " " + DirectionNames.nameForAzimuth(this.stableBearing);

            // With zero declination variationText keeps its previous value; onDraw does not draw
            // it in that case.
            if (sensor.getDeclination() != 0f) {
                this.variationText = "";
                if (sensor.isManualDeclination())
                    this.variationText += "manual ";

                this.variationText += CompassSlideActivity.appContext.getResources().getString(R.string.tit_variation) + ": "
                        + declinationFormat.format(sensor.getDeclination()) + "°";
            }
        }
    }

    /**
     * update the state of the compass
     * <p/>
     * this is where all the "non-graphical" stuff goes on
     */
    void update(float secondsSinceLastUpdate) {
        // The argument is not used by any step here.
        updateText();
        updateHeading();
        updateFieldStatus();
    }

    /**
     * Try to draw a new frame (screen)
     * <p/>
     * Fails if the SurfaceView's underlying surface isn't ready
     */
    @SuppressLint("WrongCall")
    synchronized void drawFrame() {
        // Holds the view's monitor for the whole frame, so bearing-lock changes from other threads
        // wait until the frame is posted.
        Canvas c = null;

        try {

            c = getHolder().lockCanvas();
            if (c == null)
                return;

            // this doesn't draw all that much - we'll just use the code that's already in onDraw, yeah?
            this.onDraw(c);
        } catch (Exception e) {
            // for some reason locking the canvas threw an exception
            // this could indicate a change in the surface's state
            return;
        } finally {
            if (c != null) {
                // once the canvas is locked, then it MUST be released
                // otherwise it becomes unusable
                getHolder().unlockCanvasAndPost(c);
            }
        }
    }


    /**
     * Override of draw method
     * <p/>
     * draws background, card, pointer, grid, upper text and field arc
     *
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        // unitScale and center are recomputed every frame, unlike the cached width and height
        // scales.
        super.onDraw(canvas);

        unitScale = Math.min(canvas.getWidth(), canvas.getHeight()) / 1000f;
        center = new Point(canvas.getWidth() / 2, canvas.getHeight() / 2);

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        float widthScale = getWidthScale();
        float heightScale = getHeightScale();

        //Draw Background
        viewHeight = this.getHeight();
        viewWidth = this.getWidth();
        Rect rect = new Rect(0, 0, viewWidth, viewHeight);

        canvas.drawBitmap(backgroundBitmap, null, rect, this.bitmapPaint);


        // Bound for interference compass
        int cardSize = (int) Math.floor(90f * widthScale);
        Rect rectInterferenceCompass = new Rect(
                (int) Math.floor(50f * widthScale - (cardSize * 0.6363636363636363636f) / 2),
                (int) Math.floor(50f * heightScale - (cardSize * 0.6363636363636363636f) / 2),
                (int) Math.floor(50f * widthScale + (cardSize * 0.6363636363636363636f) / 2),
                (int) Math.floor(50f * heightScale + (cardSize * 0.6363636363636363636f) / 2)
        );
        // Draw interference compass
        if (interferenceFlag == 1) {
            canvas.drawBitmap(interferenceBitmap, null, rectInterferenceCompass, this.bitmapPaint);
        }
        //Rotation
        canvas.rotate(this.heading * (-1), 50f * widthScale, 50f * heightScale);

        /* Bound for card */
        rect = new Rect(
                (int) Math.floor(50f * widthScale - cardSize / 2),
                (int) Math.floor(50f * heightScale - cardSize / 2),
                (int) Math.floor(50f * widthScale - cardSize / 2) + cardSize,
                (int) Math.floor(50f * heightScale - cardSize / 2) + cardSize
        );
        // draw card
        canvas.drawBitmap(cardBitmap, null, rect, this.bitmapPaint);


        /*Bound for pointer*/
        int top = ((int) Math.floor(50f * heightScale - cardSize / 2));
        //Draw Pointer
        Rect compassPointerRect = new Rect(
                ((int) Math.floor(50f * widthScale - cardSize / 2)),
                ((int) Math.floor(50f * heightScale - cardSize / 2)),
                (((int) Math.floor(50f * widthScale - cardSize / 2)) + cardSize),
                (((int) Math.floor(50f * heightScale - cardSize / 2)) + cardSize)
        );

        if (pointerBitmap != null) {
            canvas.drawBitmap(pointerBitmap, null, compassPointerRect, this.bitmapPaint);
        }

        // Net rotation is now lockedBearing minus heading. When unlocked getLockedBearing returns
        // heading, so the needle, grid, text and arc below are drawn upright; when locked they
        // point at the locked bearing.
        canvas.rotate(this.getLockedBearing(), 50 * widthScale, 50 * heightScale);

        lineStrokePaint.setStyle(Paint.Style.STROKE);
        lineStrokePaint.setStrokeWidth(3);

        // Needle runs from the card's top edge down 18.18% of the card size, e.g. about 177 px for
        // a 972 px card.
        canvas.drawLine(50f * widthScale, top, 50f * widthScale, top + ((cardSize * 0.36363637f) / 2), needlePaint);

        if (CompassSlideActivity.showLine)
            drawGrid(canvas, widthScale, heightScale);
        if (CompassSlideActivity.showMagneticField)
            drawOverlay(canvas, widthScale, heightScale);

        // The canvas is not restored before this, so the text turns with the locked offset like
        // the needle.
        canvas.drawText(
                this.bearingText, 50 * widthScale - halfTextWidth(bearingText, textPaint), 20f * heightScale, textPaint);

        if (this.isUseTrueNorth() && sensor.getDeclination() != 0f)
            canvas.drawText(
                    this.variationText, 50 * widthScale - halfTextWidth(variationText,
                            variationPaint), 24f * heightScale, variationPaint);

        // The locked bearing is shown only while no interference has been latched.
        if (interferenceFlag == -1 && this.isBearingLocked()) {
            String lockedText = bearingFormat.format(getLockedBearing());
            canvas.drawText(lockedText + "°", 50 * widthScale - halfTextWidth(lockedText,
                    redTextPaint), 28f * heightScale, redTextPaint);
        }

        drawFieldArc(canvas);
    }


    /**
     * Draws a basic aiming grid to the screen
     *
     * @param canvas the canvas object to draw with
     * @param widthScale  the global width scaling factor (actual width / 100)
     * @param heightScale the global height scaling factor (actual height / 100)
     */
    private void drawGrid(Canvas canvas, float widthScale, float heightScale) {


        // The cross image is 5% of the width. The grid lines use fixed pixel insets of 150 and 200
        // regardless of density.
        int crossSize = (int) Math.floor(5f * widthScale);
        //Bound for cross image
        int left = ((int) Math.floor(50f * widthScale - crossSize / 2));
        int top = ((int) Math.floor(50f * heightScale - crossSize / 2));
        int right = (((int) Math.floor(50f * widthScale - crossSize / 2)) + crossSize);
        int bottom = (((int) Math.floor(50f * heightScale - crossSize / 2)) + crossSize);
        Rect rect = new Rect(left, top, right, bottom);
        canvas.drawBitmap(crossBitmap, null, rect, this.bitmapPaint);

        canvas.drawLine(viewWidth / 2, 150, viewWidth / 2, viewHeight - 200, gridPaint);
        canvas.drawLine(0, viewHeight / 2, viewWidth, viewHeight / 2, gridPaint);
    }

    /**
     * The magnetic field setting adds the field strength below the card, under the label read in
     * the chosen language.
     */
    private void drawOverlay(Canvas canvas, float widthScale, float heightScale) {
        String text = CompassSlideActivity.magneticFieldLabel + ": " + this.fieldStrength + "μT";
        canvas.drawText(text, 50 * widthScale - halfTextWidth(text, variationPaint), 96f * heightScale, variationPaint);
    }

    /**
     * Radius is 450 units on the 1000-unit scale. Sweep is 100 degrees times the field divided by
     * 160 µT, capped at 1, and always ends at 410 degrees, i.e. 50 in canvas angles, where 0
     * points right and angles run clockwise.
     */
    private void drawFieldArc(Canvas canvas) {
        final float radius = toPixels(450);

        arcBackgroundPaint.setStrokeWidth(toPixels(80));
        arcBackgroundPaint.setColor(backgroundColor);
        final RectF oval = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);

        final float strength = (fieldStrength);
        final float x = Math.min(1f, strength / 160);
        final float sweep = 100 * x;
        arcPath.reset();
        // E.g. 80 µT gives sweep 50, drawn from 360 to 410; 160 µT or more gives 310 to 410.
        arcPath.addArc(oval, 410 - sweep, sweep);

        canvas.drawPath(arcPath, arcPaint);

        fieldTextPaint.setTextSize(toPixels(30));
        // Locale.US keeps the digits ASCII whatever the device locale.
        drawRotatedText(canvas, 303, String.format(Locale.US, "%dμT", this.fieldStrength), 445, fieldTextPaint);

        labelPaint.setTextSize(toPixels(30));
        drawRotatedText(canvas, 60, "mag.field", 445, labelPaint);
    }


    public synchronized void setUseTrueNorth(boolean useTrueNorth) {
        this.useTrueNorth = useTrueNorth;
    }

    public synchronized boolean isUseTrueNorth() {
        return this.useTrueNorth;
    }

    public synchronized void setManualDeclination(float declination) {
        sensor.setManualDeclination(declination);
    }

    public synchronized void resetDeclination() {
        sensor.clearManualDeclination();
    }

    public float getManualDeclination() {
        return sensor.getDeclination();
    }

    public boolean isDeclinationManual() {
        return sensor.isManualDeclination();
    }

    /**
     * Set the compass to PAUSE LOCK mode
     *
     * @param bearing The angle the compass should lock on
     */
    public void lockBearing(int bearing) {
        // Toggling stores the current heading first; it is then overwritten with the given bearing
        // in a separate synchronized call.
        if (!this.isBearingLocked()) {
            // lock on whatever was the last reading of the sensor
            this.toggleBearingLock();
        }

        // now set the actual bearing to match any other bearing you're
        // setting
        this.setLockedBearing(bearing);
    }

    /**
     * Unlock the compass from PAUSE LOCK mode
     * <p/>
     * Will set the compass to the current sensor reading - does not 'restore'
     * the state the compass was locked on.
     */
    public void unlockBearing() {
        // Toggling also copies the heading into lockedBearing, which is ignored while unlocked.
        if (this.isBearingLocked()) {
            this.toggleBearingLock();
        }
    }

    /**
     * Stop the drawing thread
     */
    public void stop() {
        // The thread is not joined; the loop exits after its current pass and sleep of at most
        // about 33 ms.
        this.running = false;
    }

    /**
     * Start the compass.
     */
    public void start() {

        // Seeding from the sensor stops the card from sweeping in from 0 on the first frames; the
        // -1 re-arms the interference latch.
        this.heading = sensor.getNormalizedAzimuth(this.isUseTrueNorth());

        this.interferenceFlag = -1;

        this.frameCount = 0;
        this.elapsedTotal = 0;
        this.running = true;

        this.drawThread = new Thread(this);
        this.drawThread.start();
    }

    /**
     * Drawing loop running at a fixed frame rate
     */
    @Override
    public void run() {
        // The target frame is 33 ms (1000/30 floored). Sleep is the remainder but at least 10 ms,
        // e.g. 5 ms of work sleeps 28 ms for 30 fps, while 40 ms of work sleeps 10 ms for 20 fps.
        long startTime = 0, endTime, elapsedMS, timeoutMS = (long) Math.floor((1000f / 30f));

        while (this.running && this.drawThread == Thread.currentThread()) {
            startTime = System.currentTimeMillis();

            update(1);
            drawFrame();

            endTime = System.currentTimeMillis();

            elapsedMS = endTime - startTime;
            elapsedMS = timeoutMS - elapsedMS;

            if (elapsedMS < 10)
                elapsedMS = 10;

            this.fps = 1000 / (elapsedMS + (endTime - startTime));

            this.frameCount++;
            this.elapsedTotal += ((endTime - startTime) + elapsedMS);

            try {
                // Interruption does not end the loop; only stop() does.
                Thread.sleep(elapsedMS);
            } catch (InterruptedException e) {
                // ignored
            }
        }
    }

    /**
     * Places text on a circle of the given radius in units, at a canvas angle, and turns it along
     * the tangent. On the lower half (0 to 180 exclusive) it turns a further 180 degrees so it
     * reads upright, e.g. 60 rotates by 330 and 303 by 393, which is 33.
     */
    private void drawRotatedText(Canvas canvas, float angle, String text, float radius, Paint paint) {
        final Paint.FontMetrics metrics = paint.getFontMetrics();
        final float boxHeight = metrics.bottom - metrics.top;
        final float height = boxHeight + metrics.leading;

        final float cosAngle = (float) Math.cos(Math.toRadians(angle));
        final float sinAngle = (float) Math.sin(Math.toRadians(angle));

        final float textLeft = cosAngle * toPixels(radius) + center.x;
        final float textTop = sinAngle * toPixels(radius) + center.y;

        canvas.save();
        canvas.translate(textLeft, textTop);
        if (angle > 0 && angle < 180) {
            canvas.rotate(270 + angle);
            canvas.drawText(text, -paint.measureText(text) / 2, height / 2, paint);
        } else {
            canvas.rotate(90 + angle);
            canvas.drawText(text, -paint.measureText(text) / 2, 0, paint);
        }
        canvas.restore();
    }

    /**
     * Decodes on the calling thread; the next frame draws the new card.
     */
    public void setCardResource(int resId) {
        cardBitmap = BitmapFactory.decodeResource(getResources(), resId);
    }
}
