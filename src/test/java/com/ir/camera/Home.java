/*
 * Test helper that builds HomeActivity the way the app starts, after granting the permissions
 * listed in UVCConfig. It gives the tests short ways to plug or unplug USB devices, reach the
 * camera handler and thermal view, press menu controls and popup items, and list saved media.
 * Everything runs on Robolectric's main looper, so each action that posts work is followed by idle
 * or wait before any state is checked. Each test makes its own instance.
 */
package com.ir.camera;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ir.camera.tools.UVCConfig;
import com.ir.camera.ui.HomeActivity;
import com.serenegiant.usbcameracommon.UVCCameraHandler;
import com.serenegiant.widget.UVCCameraTextureView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen started the way the app starts, its permissions granted, with the thermal camera stand-in plugged in
 * through Android's USB service.
 */
final class Home {
    final ActivityController<HomeActivity> controller;
    final HomeActivity activity;

    Home() {
        // Granted before the activity is created, so start-up already finds them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(UVCConfig.permissions);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        // Runs the work that start-up posted before the first test step.
        idle();
    }

    static void idle() {
        // Runs every task due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int millis) {
        // Advances the looper clock by millis and runs the tasks that come due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static UsbDevice device(int deviceClass, int deviceSubclass) {
        // The device path is built from the class number: 0xEF gives "/dev/bus/usb/001/0239", so
        // devices of different classes get different names.
        return new UsbDevice.Builder("/dev/bus/usb/001/0" + deviceClass, 0x0bda, 0x5830, deviceClass, deviceSubclass, 1,
                "maker", "camera", "1.0", new UsbConfiguration[0], "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    /** Adds the device, with permission, to the USB service, announces it and runs on past the preview's start. */
    UsbDevice plug(UsbDevice device) {
        attach(activity, device);
        // 3000 ms of looper time covers the connection and the start of preview.
        wait(3000);
        return device;
    }

    /** Adds the device, with permission, to the USB service and announces it. */
    static void attach(Context context, UsbDevice device) {
        // The device is registered with permission before the broadcast, so the activity finds
        // both when it reacts.
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    UsbDevice plugCamera() {
        return plug(device(0xEF, 0x02));
    }

    void unplug(UsbDevice device) {
        // Removed before the broadcast, so the service no longer lists the device when the
        // activity reacts.
        shadowOf((UsbManager) activity.getSystemService(UsbManager.class)).removeUsbDevice(device);
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle();
    }

    UVCCameraHandler camera() {
        // Read by field name; renaming the field in HomeActivity breaks every test that uses this.
        return ReflectionHelpers.getField(activity, "mUVCCameraHandler");
    }

    UVCCameraTextureView thermalView() {
        return activity.findViewById(R.id.home_uvccamera_view);
    }

    /** The right-hand menu's control that carries this word. */
    View menuControl(int word) {
        ViewGroup menu = activity.findViewById(R.id.home_rightmenu_layout);
        // Matches a child's visible text against the string resource; the AssertionError makes a
        // missing control fail the test plainly.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(activity.getString(word))) {
                return child;
            }
        }
        throw new AssertionError("no menu control " + activity.getString(word));
    }

    void menu(int word) {
        menuControl(word).performClick();
        idle();
    }

    /** Opens a popup from this menu control and returns what it shows. */
    static View popup(View control) {
        control.performClick();
        idle();
        // Takes the content view of the latest popup window the application has shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    View popup(int word) {
        return popup(menuControl(word));
    }

    /** The resource of the image an ImageView in this view shows. */
    static int icon(View view, int id) {
        // Returns the resource id the drawable was created from, so tests compare it with R.mipmap
        // ids.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    void clickIn(View popup, int id) {
        popup.findViewById(id).performClick();
        idle();
    }

    static File[] media(String ending) {
        // listFiles gives null when the work space does not exist yet; an empty array is returned
        // instead.
        File[] files = com.serenegiant.encoder.MediaMuxerWrapper.getRootWorkSpace().listFiles((dir, name) -> name.endsWith(ending));
        return files == null ? new File[0] : files;
    }
}
