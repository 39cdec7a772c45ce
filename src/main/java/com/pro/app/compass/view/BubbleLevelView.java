/*
 * Draws a bubble level from orientation readings. It shows a dial whose needle moves with roll
 * across and pitch down, a bar to the right that shows pitch alone, and a bar below that shows
 * roll alone. onSizeChanged derives every radius and offset from two thirds of the width.
 * onSensorChanged stores pitch and roll, and onDraw clamps them to ±45 degrees and scales them to
 * pixels. Each bar is drawn after a canvas translate relative to the one before it, so the
 * translates must stay in their current order.
 */
package com.pro.app.compass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import com.selnedor.lib.Logger;

/**
 * Draws a round level with a needle, plus vertical and horizontal bars, from orientation sensor
 * pitch and roll. Callers control updates with startListening and stopListening.
 */
public class BubbleLevelView extends View implements SensorEventListener {

    // sensors and sensor value
    public SensorManager sensorManager;
    /**
     * These starting values draw an offset needle until the first sensor event arrives.
     */
    public float pitch = 10, roll = 15;
    /**
     * -1000 lies outside any orientation reading; after each draw these hold the values that were
     * drawn.
     */
    public float lastPitch = -1000, lastRoll = -1000;

    // some paint objects to draw with
    private Paint whitePaint, strokePaint, fillPaint, accentPaint;

    // keep size of the view see the method onSizeChanged
    private int size;

    /**
     * Pixel sizes, all set in onSizeChanged; they stay 0 until the view is first given a size.
     */
    float dial_radius;
    float ring_radius;
    float needle_radius;
    float padding;
    float bar_width;

    // some constant value to determine size
    final float dialRatio = 0.6f;
    /**
     * Together with dialRatio, these are diameters as fractions of size, so onSizeChanged halves
     * them; barRatio and paddingRatio are used whole.
     */
    final float ringRatio = 0.15f;
    final float needleRatio = 0.1f;
    final float barRatio = 0.15f;
    /**
     * About 1/12 of size.
     */
    final float paddingRatio = 0.08333332f;


    /**
     * Only the sensor manager is looked up here; no events arrive until startListening registers
     * the view.
     */
    public BubbleLevelView(Context context) {
        super(context);

        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);

        // construct all paint objects
        whitePaint = new Paint();
        // Alpha 200 of 255 leaves the needle fill slightly see-through.
        whitePaint.setARGB(200, 255, 255, 255);
        whitePaint.setStyle(Style.FILL_AND_STROKE);

        strokePaint = new Paint();
        // The stroke width is left at its default, which Android draws as a one-pixel hairline.
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Style.STROKE);

        accentPaint = new Paint();
        accentPaint.setARGB(255, 220, 235, 100);
        accentPaint.setStyle(Style.FILL_AND_STROKE);
        accentPaint.setStrokeWidth(1);
        accentPaint.setAntiAlias(true);

        // Same colour as accentPaint but fill only; it paints the two bars.
        fillPaint = new Paint();
        fillPaint.setARGB(255, 220, 235, 100);
        fillPaint.setStyle(Style.FILL);
    }

    /**
     * Fills a circle, then outlines it, centred at (xOff, yOff) relative to the current canvas
     * origin.
     */
    protected void drawNeedle(Canvas canvas, float xOff, float yOff) {
        // A sweep from 0 to 360 with useCenter false gives a full circle; the white fill goes
        // first so that the black outline lies on top.
        canvas.drawArc(new RectF(-needle_radius + xOff, -needle_radius + yOff,
                needle_radius + xOff, needle_radius + yOff), 0, 360, false,
                whitePaint);
        canvas.drawArc(new RectF(-needle_radius + xOff, -needle_radius + yOff,
                needle_radius + xOff, needle_radius + yOff), 0, 360, false,
                strokePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // draw the compass in center
        canvas.translate(padding + dial_radius, padding
                + dial_radius);

        // Draw compass
        canvas.drawArc(new RectF(-dial_radius, -dial_radius, dial_radius,
                dial_radius), 0, 360, false, accentPaint);
        // The outline is stroked after the accent fill so that it stays visible.
        canvas.drawArc(new RectF(-dial_radius, -dial_radius, dial_radius,
                dial_radius), 0, 360, false, strokePaint);

        // Crosshair through the dial centre, which is now the canvas origin.
        canvas.drawLine(-dial_radius, 0, dial_radius, 0, strokePaint);
        canvas.drawLine(0, -dial_radius, 0, dial_radius, strokePaint);

        // The inner ring has radius 0.075 of size and the needle 0.05, so a centred needle sits
        // wholly inside the ring.
        canvas.drawArc(new RectF(-ring_radius, -ring_radius, ring_radius,
                ring_radius), 0, 360, false, strokePaint);

        // Limit the angle
        float r = roll;
        // Clamped to ±45 degrees so the needle stays inside the dial.
        if (r > 45) {
            r = 45;
        } else if (r < -45) {
            r = -45;
        }

        // Maps ±45 degrees onto the travel left inside the dial. With size 400, dial_radius is 120
        // and needle_radius is 20, so 45 degrees moves the needle 100 px and 9 degrees moves it 20
        // px.
        float r_drawvalue = (dial_radius - needle_radius) / 45 * r;

        // Limit the angle
        float p = pitch;
        // Canvas y grows downward, so positive pitch moves the needle down.
        if (p > 45) {
            p = 45;
        } else if (p < -45) {
            p = -45;
        }

        // Same scale as roll: with size 400, a pitch of -9 gives -20 px, which is upward.
        float p_drawvalue = (dial_radius - needle_radius) / 45 * p;

        // Roll sets x and pitch sets y around the dial centre.
        drawNeedle(canvas, r_drawvalue, p_drawvalue);

        // Right bar
        canvas.translate(padding
                + dial_radius + bar_width / 2, 0);

        // The origin is now the centre of the right bar, which is as tall as the dial. With size
        // 400 the shift is 33.3 + 120 + 30 = 183.3 px. Corners are rounded by a fifth of the bar
        // width.
        canvas.drawRoundRect(new RectF(-bar_width / 2, -dial_radius,
                bar_width / 2, dial_radius), bar_width / 5, bar_width / 5, fillPaint);
        canvas.drawRoundRect(new RectF(-bar_width / 2, -dial_radius,
                bar_width / 2, dial_radius), bar_width / 5, bar_width / 5, strokePaint);

        // Marks at ±ring_radius match the dial's inner ring, so a level needle lies between them.
        canvas.drawLine(-bar_width / 2, -ring_radius, bar_width / 2,
                -ring_radius, strokePaint);
        canvas.drawLine(-bar_width / 2, ring_radius, bar_width / 2,
                ring_radius, strokePaint);

        // The vertical bar shows pitch only.
        drawNeedle(canvas, 0, p_drawvalue);

        // Undoes the horizontal shift, then moves down to the centre of the horizontal bar below
        // the dial.
        canvas.translate(-(padding + dial_radius + bar_width / 2), padding
                + dial_radius + bar_width / 2);

        // The same bar turned sideways: as wide as the dial, centred under it.
        canvas.drawRoundRect(new RectF(-dial_radius, -bar_width / 2,
                dial_radius, bar_width / 2), bar_width / 5, bar_width / 5, fillPaint);
        canvas.drawRoundRect(new RectF(-dial_radius, -bar_width / 2,
                dial_radius, bar_width / 2), bar_width / 5, bar_width / 5, strokePaint);

        // Marks at ±ring_radius, as on the vertical bar.
        canvas.drawLine(-ring_radius, -bar_width / 2, -ring_radius,
                bar_width / 2, strokePaint);
        canvas.drawLine(ring_radius, -bar_width / 2, ring_radius,
                bar_width / 2, strokePaint);

        // The horizontal bar shows roll only.
        drawNeedle(canvas, r_drawvalue, 0);

        // The raw values are recorded, not the clamped ones, so a roll of 60 is stored as 60
        // although 45 was drawn.
        lastPitch = pitch;
        lastRoll = roll;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout uses two thirds of the width and ignores height. The integer division runs first:
        // w = 601 gives 200 * 2 = 400.
        size = w / 3 * 2;
        // With size 400: dial_radius 120, ring_radius 30, needle_radius 20, padding 33.3,
        // bar_width 60.
        dial_radius = size * dialRatio / 2;
        ring_radius = size * ringRatio / 2;
        needle_radius = size * needleRatio / 2;
        padding = size * paddingRatio;
        bar_width = size * barRatio;
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Sensor writes are synchronized on the view itself.
        synchronized (this) {
            // Events from other sensor types pass through the switch and change nothing.
            switch (event.sensor.getType()) {
                // Only orientation events are handled: values[1] is pitch and values[2] is roll,
                // in degrees.
                case Sensor.TYPE_ORIENTATION:
                    pitch = event.values[1];
                    roll = event.values[2];
                    break;
            }
        }
    }

    public void startListening() {
        try {
            Sensor sensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ORIENTATION);
            // A null handler delivers events on the main thread.
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL, null);
        } catch (Exception e) {
            // Registration errors are logged instead of reaching the caller.
            Logger.error(e);
        }
    }

    /**
     * Removes this listener from every sensor it was registered for.
     */
    public void stopListening() {
        try {
            sensorManager.unregisterListener(this);
        } catch (Exception e) {
            // Unlike startListening, failures here go to standard error and not to the library
            // Logger.
            e.printStackTrace();
        }
    }
}
