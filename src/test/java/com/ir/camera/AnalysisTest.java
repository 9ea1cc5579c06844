/*
 * Robolectric tests that drive the home screen through Home with the camera plugged in, then check
 * the camera handler and thermal view it reaches. They cover the temperature range popup:
 * choosing, switching and stopping an analysis mode, and toggling between the 120 and 400 ranges
 * with their shutter fix and timed mode words. They also cover taps and drags on the range canvas
 * turned into normalised touch points, and accelerometer readings turned into camera rotation
 * angles. Each test builds its own Home, so no state passes between tests.
 */
package com.ir.camera;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ir.camera.ui.HomeActivity.TouchType;
import com.serenegiant.widget.TouchPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7, 8 and 12: the temperature range popup, touch analysis on the canvas, auto-rotation.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
    @Test
    public void rangeItemStartsAnalysisInItsModeAndTheActiveItemStopsIt() {
        Home home = new Home();
        home.plugCamera();
        View popup = home.popup(R.string.home_temprange);
        home.clickIn(popup, R.id.temp_range_line);
        // Choosing the line item starts analysis, sets the mode to TouchType.Line's ordinal and
        // shows the line icon in focus.
        assertTrue(home.camera().isTemperaturing());
        assertEquals(TouchType.Line.ordinal(), home.thermalView().getTemperatureAnalysisMode());
        assertEquals(R.mipmap.ic_line_focus, Home.icon(popup, R.id.temp_range_line));

        // The icons are still read from the first popup's view, which works only if the same
        // content view is shown each time; choosing another item switches the mode without
        // stopping analysis and returns the line icon to normal.
        home.clickIn(home.popup(R.string.home_temprange), R.id.temp_range_rect);
        assertEquals(TouchType.Rect.ordinal(), home.thermalView().getTemperatureAnalysisMode());
        assertEquals(R.mipmap.ic_line_normal, Home.icon(popup, R.id.temp_range_line));

        // Choosing the item that is already active stops analysis and returns its icon to normal.
        home.clickIn(home.popup(R.string.home_temprange), R.id.temp_range_rect);
        assertFalse(home.camera().isTemperaturing());
        assertEquals(R.mipmap.ic_rect_normal, Home.icon(popup, R.id.temp_range_rect));
    }

    @Test
    public void rangeItemSwitches120And400WithShutterFixAndModeWords() {
        Home home = new Home();
        home.plugCamera();
        View popup = home.popup(R.string.home_temprange);
        // From the starting 120 range one click gives 400 with shutter fix 1.2; the mode word is
        // read after 100 ms and again after 500 ms more, when it is 0x8000.
        home.clickIn(popup, R.id.temp_range_control);
        assertEquals(400, home.camera().getTempRange());
        assertEquals(1.2f, home.camera().getShutterFix(), 0);
        assertEquals(R.mipmap.ic_range_400, Home.icon(popup, R.id.temp_range_control));
        Home.wait(100);
        assertEquals(0x8021, home.camera().getModeWord());
        Home.wait(500);
        assertEquals(0x8000, home.camera().getModeWord());

        // A second click toggles back to 120 with shutter fix 1.5.
        home.clickIn(home.popup(R.string.home_temprange), R.id.temp_range_control);
        assertEquals(120, home.camera().getTempRange());
        assertEquals(1.5f, home.camera().getShutterFix(), 0);
        assertEquals(R.mipmap.ic_range_120, Home.icon(popup, R.id.temp_range_control));
        Home.wait(100);
        assertEquals(0x8020, home.camera().getModeWord());
    }

    @Test
    public void pointModeKeepsFiveTapsDroppingTheOldestAndRenumbers() {
        Home home = new Home();
        home.plugCamera();
        home.clickIn(home.popup(R.string.home_temprange), R.id.temp_range_point);
        View canvas = home.activity.findViewById(R.id.home_range_canvas_view);
        // Six taps at x = 10..60 px; only five points stay, so the tap at x = 10 is dropped and
        // taps 2..6 are renumbered 0..4.
        for (int i = 1; i <= 6; i++) {
            touch(canvas, MotionEvent.ACTION_DOWN, 10 * i, 10);
            assertTrue(touch(canvas, MotionEvent.ACTION_UP, 10 * i, 10));
        }
        List<TouchPoint> points = home.thermalView().getTouchPoints();
        assertEquals(5, points.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(i, points.get(i).numOfPoint);
            // Points are stored as fractions of the canvas size: index 0 came from x = 20 px, so
            // its x is 20 / width.
            assertEquals(10f * (i + 2) / canvas.getWidth(), points.get(i).x, 1e-6);
            assertEquals(10f / canvas.getHeight(), points.get(i).y, 1e-6);
        }
    }

    @Test
    public void lineKeepsPressAndLastPointClampedToTheCanvas() {
        Home home = new Home();
        home.plugCamera();
        View canvas = home.activity.findViewById(R.id.home_range_canvas_view);
        // Before any analysis mode is chosen, the canvas does not consume touches.
        assertFalse(touch(canvas, MotionEvent.ACTION_DOWN, 5, 5));

        home.clickIn(home.popup(R.string.home_temprange), R.id.temp_range_line);
        float w = canvas.getWidth(), h = canvas.getHeight();
        // Line mode keeps two points: the press at (w/2, h/4) stays as (0.5, 0.25), and each move
        // replaces the second point, so the move to (2w, -h) ends up clamped to (1, 0).
        touch(canvas, MotionEvent.ACTION_DOWN, w / 2, h / 4);
        touch(canvas, MotionEvent.ACTION_MOVE, w / 4, h / 2);
        touch(canvas, MotionEvent.ACTION_MOVE, w * 2, -h);
        List<TouchPoint> points = home.thermalView().getTouchPoints();
        assertEquals(2, points.size());
        assertEquals(0.5f, points.get(0).x, 1e-6);
        assertEquals(0.25f, points.get(0).y, 1e-6);
        assertEquals(1f, points.get(1).x, 0);
        assertEquals(0f, points.get(1).y, 0);
        assertEquals(1, points.get(1).numOfPoint);

        // The release also moves the second point, clamped from -w to 0, without adding a third.
        touch(canvas, MotionEvent.ACTION_UP, -w, h / 2);
        assertEquals(2, points.size());
        assertEquals(0f, points.get(1).x, 0);
        assertEquals(0.5f, points.get(1).y, 1e-6);
    }

    @Test
    public void accelerometerGivesTheAngleAndTheCameraIsToldOnlyOnChange() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        Home home = new Home();
        home.plugCamera();

        // Pairs are x and y accelerometer values; each is sent in turn and must produce the angle
        // at the same index, for example {0.3, 9.6} gives 270 and {1, -9} gives 90.
        float[][] readings = {{0.3f, 9.6f}, {-9f, 0.5f}, {9f, -0.5f}, {1f, -9f}};
        int[] angles = {270, 180, 0, 90};
        for (int i = 0; i < readings.length; i++) {
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{readings[i][0], readings[i][1], 0}).build());
            assertEquals(angles[i], home.camera().getRotation());
        }

        // relayout(-1) overwrites the handler's rotation; the reading that last gave 90 is then
        // not a change for the activity, so the camera is not told again and must still hold -1
        // after both readings.
        home.camera().relayout(-1);
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{1f, -9f, 0}).build());
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{5f, 5f, 5f}).build());
        assertEquals(-1, home.camera().getRotation());
    }

    /**
     * Builds one event with equal down and event times at the current uptime, dispatches it
     * through the view's normal touch path, recycles it, and returns whether the view consumed it.
     */
    private static boolean touch(View canvas, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = canvas.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }
}
