/*
 * Robolectric tests of how the home screen handles the camera, each starting from a fresh Home
 * built in start. They plug and unplug USB devices, press the menu and record controls, and check
 * the handler's state, view visibility, popups, started activities, and the PNG and MP4 files
 * written to the work space. Timed behaviour is checked by advancing the main looper's clock with
 * Home.wait; the recording test also sleeps in real time before idling.
 */
package com.ir.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ir.camera.ui.HomeActivity;
import com.ir.camera.ui.MediaActivity;
import com.serenegiant.usbcameracommon.UVCCameraHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2 to 6: the camera's connection, photos, recording, the gallery button, shutter correction.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private Home home;

    @Before
    public void start() {
        home = new Home();
    }

    @Test
    public void thermalCameraConnectsAndPreviewsOtherDevicesAreIgnored() {
        // A device with another class and subclass pair must not be opened.
        home.plug(Home.device(0x0E, 0x01));
        assertFalse(home.camera().isOpened());

        home.plugCamera();
        assertTrue(home.camera().isOpened());
        assertTrue(home.camera().isPreviewing());
    }

    @Test
    public void previewWaitsForTheSurfaceWhenTheCameraComesFirst() {
        // Built without visible(), so the camera arrives before the preview surface exists;
        // preview must start only once the activity becomes visible.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create().start().resume();
        HomeActivity activity = controller.get();
        Home.attach(activity, Home.device(0xEF, 0x02));
        Home.idle();
        // Read from the private field by name, because the test holds no Home here.
        UVCCameraHandler handler = org.robolectric.util.ReflectionHelpers.getField(activity, "mUVCCameraHandler");
        assertFalse(handler.isPreviewing());

        controller.visible();
        Home.idle();
        assertTrue(handler.isPreviewing());
    }

    @Test
    public void detachingStopsPreviewRecordingAnalysisPopupsAndVisibleCamera() {
        // Every kind of state is set up before unplugging: recording, point analysis, the camera
        // view opened from settings, and the palette popup left showing.
        UsbDevice camera = home.plugCamera();
        home.activity.findViewById(R.id.home_record_video).performClick();
        View range = home.popup(R.string.home_temprange);
        home.clickIn(range, R.id.temp_range_point);
        home.clickIn(home.popup(R.string.home_settings), R.id.settings_camera_layout);
        home.popup(R.string.home_palette);

        home.unplug(camera);
        assertFalse(home.camera().isOpened());
        assertFalse(home.camera().isRecording());
        assertFalse(home.camera().isTemperaturing());
        assertTrue(home.thermalView().getTouchPoints().isEmpty());
        assertEquals(View.GONE, home.activity.findViewById(R.id.home_record_time).getVisibility());
        assertEquals(View.GONE, home.activity.findViewById(R.id.home_camera_view).getVisibility());
        assertFalse(shadowOf(home.activity.getApplication()).getLatestPopupWindow().isShowing());
        // The interrupted recording still leaves exactly one MP4 file behind.
        assertEquals(1, Home.media(".mp4").length);
    }

    @Test
    public void stopClosesTheCameraAndStartConnectsAgain() {
        home.plugCamera();
        home.controller.pause().stop();
        assertFalse(home.camera().isOpened());

        home.controller.restart().resume();
        // 3000 ms of looper time lets the reconnection reach preview.
        Home.wait(3000);
        assertTrue(home.camera().isPreviewing());
    }

    @Test
    public void photoIsAPngInTheWorkspaceAndASecondPressWithinOneSecondDoesNothing() {
        home.plugCamera();
        // Both presses happen at the same looper time, so the second falls within one second and
        // saves nothing.
        home.menu(R.string.home_picture);
        home.menu(R.string.home_picture);
        assertEquals(1, Home.media(".png").length);
        Bitmap photo = BitmapFactory.decodeFile(Home.media(".png")[0].getPath());
        // The saved PNG must be 384 by 292 pixels.
        assertEquals(384, photo.getWidth());
        assertEquals(292, photo.getHeight());

        // After 1000 ms of looper time a press saves again.
        Home.wait(1000);
        home.menu(R.string.home_picture);
        assertEquals(2, Home.media(".png").length);
    }

    @Test
    public void recordStartsWithTimerAndStopsOnSecondPress() throws InterruptedException {
        home.plugCamera();
        ImageView record = home.activity.findViewById(R.id.home_record_video);
        TextView timer = home.activity.findViewById(R.id.home_record_time);
        record.performClick();
        // A real sleep before idling gives the recording time to start; the timer then shows under
        // ten seconds.
        Thread.sleep(200);
        Home.idle();
        assertTrue(home.camera().isRecording());
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertTrue(timer.getText().toString().matches("00:00:0\\d"));
        assertEquals(R.mipmap.ic_record_focus, shadowOf(record.getDrawable()).getCreatedFromResId());
        // The file is taken while recording so its size can be checked once recording stops.
        File video = Home.media(".mp4")[0];

        record.performClick();
        Home.idle();
        assertFalse(home.camera().isRecording());
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(R.mipmap.ic_record_normal, shadowOf(record.getDrawable()).getCreatedFromResId());
        assertTrue(video.length() > 0);
    }

    @Test
    public void recordWithoutCameraRecordsNothing() {
        // No camera is plugged in, so the press must neither create a file nor show the timer.
        home.activity.findViewById(R.id.home_record_video).performClick();
        Home.idle();
        assertEquals(0, Home.media(".mp4").length);
        assertEquals(View.GONE, home.activity.findViewById(R.id.home_record_time).getVisibility());
    }

    @Test
    public void galleryButtonOpensMediaButNotWhileRecording() {
        home.plugCamera();
        home.activity.findViewById(R.id.home_record_video).performClick();
        // While recording, the gallery control starts nothing; once the second record press has
        // stopped recording, it starts MediaActivity.
        home.menu(R.string.home_gallery);
        assertNull(shadowOf(home.activity).getNextStartedActivity());

        home.activity.findViewById(R.id.home_record_video).performClick();
        home.menu(R.string.home_gallery);
        assertEquals(MediaActivity.class.getName(), shadowOf(home.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shutterSendsNormalModeAndFixAndRefreshesDuringAnalysis() {
        home.plugCamera();
        // Baseline, so that only refreshes caused by the shutter press are counted.
        int refreshes = home.camera().getRefreshCount();
        home.menu(R.string.home_shut);
        // Without analysis the shutter sends mode word 0x8000 and one thermal fix, and no refresh.
        assertEquals(0x8000, home.camera().getModeWord());
        assertEquals(1, home.camera().getThermFixCount());
        assertEquals(refreshes, home.camera().getRefreshCount());

        home.clickIn(home.popup(R.string.home_temprange), R.id.temp_range_point);
        // 1000 ms passes before the new baseline is read, so refreshes from starting analysis are
        // not counted against the shutter.
        Home.wait(1000);
        refreshes = home.camera().getRefreshCount();
        home.menu(R.string.home_shut);
        assertEquals(2, home.camera().getThermFixCount());
        // During analysis the shutter adds exactly one refresh.
        assertEquals(refreshes + 1, home.camera().getRefreshCount());
    }
}
