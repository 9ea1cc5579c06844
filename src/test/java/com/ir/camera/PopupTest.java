/*
 * Each test drives the home screen through the Home helper: it builds one, plugs a camera when the
 * path needs one, opens a popup by its menu title's string resource and clicks views inside it by
 * id. Results are checked in three places: the saved settings read through ShareTools, the camera
 * object that home.camera() returns, and the check or switch icons inside the popup. Temperature
 * settings are read out of the block that getTemperaturePara(0x80) returns, by byte offset,
 * through XTools.getFloat and getShort. Timed sends are followed with Home.wait, and the waits
 * within one test add up, so a check after two waits sees the time of both.
 */
package com.ir.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ir.camera.tools.ShareTools;
import com.ir.camera.tools.UVCConfig;
import com.ir.camera.tools.XTools;
import com.ir.camera.ui.HomeActivity.LanguageType;
import com.ir.camera.ui.HomeActivity.Palette;
import com.ir.camera.ui.HomeActivity.TempUnit;
import com.ir.camera.view.StepperView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9, 10 and 11: the palette, temperature settings and settings popups, and the coding of the
 * camera's parameter block.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    @Test
    public void paletteChoiceIsSavedCheckedAndSentToTheCamera() {
        Home home = new Home();
        // The camera must be plugged before the click; the next test shows that the same click
        // without a camera changes nothing.
        home.plugCamera();
        View popup = home.popup(R.string.home_palette);
        home.clickIn(popup, R.id.palette_iron_gray);
        assertEquals(Palette.Iron_gray, ShareTools.getPalette(home.activity));
        // The camera holds the palette as the enum's ordinal, not as a name.
        assertEquals(Palette.Iron_gray.ordinal(), home.camera().getPalette());
        // Only the chosen palette's marker gets the focus icon; the default Rainbow's marker goes
        // back to normal.
        assertEquals(R.mipmap.ic_check_focus, Home.icon(popup, R.id.palette_iron_gray_select));
        assertEquals(R.mipmap.ic_check_normal, Home.icon(popup, R.id.palette_rainbow_select));
    }

    @Test
    public void paletteWithoutCameraChangesNothing() {
        Home home = new Home();
        View popup = home.popup(R.string.home_palette);
        home.clickIn(popup, R.id.palette_iron_gray);
        // With no camera the click is dropped entirely: the saved palette stays at the default
        // Rainbow and its marker keeps the focus.
        assertEquals(Palette.Rainbow, ShareTools.getPalette(home.activity));
        assertEquals(R.mipmap.ic_check_focus, Home.icon(popup, R.id.palette_rainbow_select));
    }

    @Test
    public void stepperChangeIsSavedAndSentTwoSecondsLaterAndReadBackOnOpening() {
        Home home = new Home();
        home.plugCamera();
        View popup = home.popup(R.string.home_tempsettings);
        StepperView humidity = popup.findViewById(R.id.humidity_stepper);
        // The humidity stepper counts hundredths: it opens at 46, and a value of 53 is later shown
        // as the label 0.53.
        assertEquals(46, humidity.getValue());
        // setValue moves to 52 and the plus click steps it to 53, which is saved as 0.53 at once,
        // before anything reaches the camera.
        humidity.setValue(52);
        humidity.findViewById(R.id.stepper_plus).performClick();
        assertEquals(0.53f, ShareTools.getHumidity(home.activity), 0);
        // At 1900 ms the camera still holds the default humidity at offset 12, since the send
        // waits two seconds.
        Home.wait(1900);
        assertEquals(UVCConfig.HUMIDITY_DEF_VALUE, XTools.getFloat(home.camera().getTemperaturePara(0x80), 12), 0);
        // 1900 + 300 = 2200 ms is past the two-second delay, so the camera now holds 0.53.
        Home.wait(300);
        assertEquals(0.53f, XTools.getFloat(home.camera().getTemperaturePara(0x80), 12), 0);

        // The saved humidity is changed to 0.2 behind the popup's back; reopening reads 0.53 from
        // the camera instead and writes it over the saved setting, label included.
        ShareTools.setHumidity(home.activity, 0.2f);
        popup = home.popup(R.string.home_tempsettings);
        assertEquals(0.53f, ShareTools.getHumidity(home.activity), 0);
        assertEquals(53, ((StepperView) popup.findViewById(R.id.humidity_stepper)).getValue());
        assertEquals("0.53", label(popup, R.id.humidity_stepper));
    }

    @Test
    public void onlyTheLastChangeWithinTwoSecondsIsSent() {
        Home home = new Home();
        home.plugCamera();
        View popup = home.popup(R.string.home_tempsettings);
        // Both clicks go to the reflection stepper's minus button, which starts at 40 and steps by
        // 1.
        View minus = popup.findViewById(R.id.reflection_stepper).findViewById(R.id.stepper_minus);
        minus.performClick();
        Home.wait(1500);
        minus.performClick();
        Home.wait(700);
        // At 2200 ms, past two seconds from the first click but only 700 ms after the second, the
        // camera still has 40: the second click cancelled the first send instead of letting 39
        // through.
        assertEquals(40f, XTools.getFloat(home.camera().getTemperaturePara(0x80), 4), 0);
        Home.wait(1500);
        // 700 + 1500 = 2200 ms after the second click the camera has 38, both steps arriving in
        // one send.
        assertEquals(38f, XTools.getFloat(home.camera().getTemperaturePara(0x80), 4), 0);
    }

    @Test
    public void distanceIsSentAsTwoBytesAndReadBack() {
        Home home = new Home();
        home.plugCamera();
        View popup = home.popup(R.string.home_tempsettings);
        StepperView distance = popup.findViewById(R.id.distance_stepper);
        // 300 is above 255, so it only comes back whole if both bytes of the short at offset 20
        // are written.
        distance.setValue(299);
        distance.findViewById(R.id.stepper_plus).performClick();
        Home.wait(2200);
        assertEquals(300, XTools.getShort(home.camera().getTemperaturePara(0x80), 20));

        // As with humidity, reopening takes the camera's 300 over the saved 1 and shows it with
        // the m suffix.
        ShareTools.setDistance(home.activity, 1);
        popup = home.popup(R.string.home_tempsettings);
        assertEquals(300, ((StepperView) popup.findViewById(R.id.distance_stepper)).getValue());
        assertEquals("300m", label(popup, R.id.distance_stepper));
    }

    @Test
    public void unitIsSavedSentAndUsedInTheLabels() {
        Home home = new Home();
        home.plugCamera();
        View popup = home.popup(R.string.home_tempsettings);
        // In Celsius the reflection default shows as 40℃ and the correction as 0.1℃.
        assertEquals("40℃", label(popup, R.id.reflection_stepper));
        assertEquals("0.1℃", label(popup, R.id.correction_stepper));
        home.clickIn(popup, R.id.tempsettings_unit_f);
        assertEquals(TempUnit.F, ShareTools.getTempUnit(home.activity));
        // The chosen unit's ordinal goes to the thermal view as well as into the saved settings.
        assertEquals(TempUnit.F.ordinal(), home.thermalView().getUnitTemperature());

        popup = home.popup(R.string.home_tempsettings);
        assertEquals(R.mipmap.ic_check_focus, Home.icon(popup, R.id.tempsettings_unit_f_select));
        // Labels convert with F = C × 1.8 + 32: 40 gives 104 and 25 gives 77, and the correction
        // is converted the same way, as a temperature, so 0.1 × 1.8 + 32 = 32.18, shown to one
        // decimal as 32.2.
        assertEquals("104℉", label(popup, R.id.reflection_stepper));
        assertEquals("77℉", label(popup, R.id.ambtemp_stepper));
        assertEquals("32.2℉", label(popup, R.id.correction_stepper));
    }

    @Test
    public void resetAsksThenSendsTheDefaultsWithAWaitAndASuccessTip() {
        Home home = new Home();
        home.plugCamera();
        View popup = home.popup(R.string.home_tempsettings);
        // One minus step takes emissivity from the default 0.98 to 0.97, which the camera holds at
        // offset 16 once the two-second send has gone.
        popup.findViewById(R.id.emissivity_stepper).findViewById(R.id.stepper_minus).performClick();
        Home.wait(2200);
        assertEquals(0.97f, XTools.getFloat(home.camera().getTemperaturePara(0x80), 16), 0);

        home.clickIn(popup, R.id.tempsettings_reset);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.activity.getString(R.string.message_dialog_reset_title), shadowOf(ask).getTitle().toString());
        // Reset first asks in a titled dialog; nothing is reset until its positive button is
        // clicked.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Home.idle();
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.activity.getString(R.string.tip_msg_save_wait), shadowOf(wait).getMessage().toString());
        assertTrue(wait.isShowing());
        // While the wait dialog is up, the saved emissivity is already back at its 0.98 default.
        assertEquals(0.98f, ShareTools.getEmissivity(home.activity), 0);

        // After 3000 ms the wait dialog is gone, a success tip is shown, and the camera block
        // holds the defaults: 0.98 at offset 16, 0.1 at offset 0 and a distance of 1 in the short
        // at offset 20.
        Home.wait(3000);
        assertFalse(wait.isShowing());
        assertEquals(home.activity.getString(R.string.tip_msg_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0.98f, XTools.getFloat(home.camera().getTemperaturePara(0x80), 16), 0);
        assertEquals(0.1f, XTools.getFloat(home.camera().getTemperaturePara(0x80), 0), 0);
        assertEquals(1, XTools.getShort(home.camera().getTemperaturePara(0x80), 20));
    }

    @Test
    public void resetWarnsWhenTheCameraGoesDuringTheWait() {
        Home home = new Home();
        // The device is kept so that this same camera can be unplugged mid-wait.
        android.hardware.usb.UsbDevice camera = home.plugCamera();
        home.clickIn(home.popup(R.string.home_tempsettings), R.id.tempsettings_reset);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 1000 ms into the wait, well before the 3000 ms after which the test above sees the reset
        // finish.
        Home.wait(1000);
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();

        // Unplugging closes the wait dialog at once with an error tip; 3000 ms later the latest
        // tip is still the error, so no success tip follows.
        home.unplug(camera);
        assertFalse(wait.isShowing());
        assertEquals(home.activity.getString(R.string.tip_msg_save_error), ShadowToast.getTextOfLatestToast());
        Home.wait(3000);
        assertEquals(home.activity.getString(R.string.tip_msg_save_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveSendsTheSaveWordAndTipsWithTheCameraOpen() {
        Home home = new Home();
        home.plugCamera();
        home.clickIn(home.popup(R.string.home_tempsettings), R.id.tempsettings_save);
        // Save sends the mode word 0x80ff to the camera and tips success straight away, with no
        // two-second delay.
        assertEquals(0x80ff, home.camera().getModeWord());
        assertEquals(home.activity.getString(R.string.tip_msg_save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsSwitchVisibleCameraWatermarkAndRotation() {
        Home home = new Home();
        home.clickIn(home.popup(R.string.home_settings), R.id.settings_camera_layout);
        View cameraView = home.activity.findViewById(R.id.home_camera_view);
        // With no camera, the camera switch leaves the camera view hidden.
        assertEquals(View.GONE, cameraView.getVisibility());

        home.plugCamera();
        home.clickIn(home.popup(R.string.home_settings), R.id.settings_camera_layout);
        assertTrue(home.camera().isSystemCameraOpen());
        assertEquals(View.VISIBLE, cameraView.getVisibility());
        // The opened camera view is a third of the thermal view's width, e.g. a 1080 px thermal
        // view gives a 360 px camera view.
        assertEquals(home.thermalView().getWidth() / 3, cameraView.getLayoutParams().width);
        home.clickIn(home.popup(R.string.home_settings), R.id.settings_camera_layout);
        assertFalse(home.camera().isSystemCameraOpen());
        assertEquals(View.GONE, cameraView.getVisibility());

        // This popup reference is kept past a later opening; the rotation icon checked through it
        // at the end was switched by a click in that later opening, so the earlier view must show
        // the change too.
        View popup = home.popup(R.string.home_settings);
        home.clickIn(popup, R.id.settings_watermark_layout);
        assertTrue(ShareTools.getWatermark(home.activity));
        // The watermark switch is saved as true and reaches the camera as 1.
        assertEquals(1, home.camera().getWatermark());
        home.clickIn(home.popup(R.string.home_settings), R.id.settings_rotate_layout);
        assertTrue(ShareTools.getRotate(home.activity));
        assertEquals(R.mipmap.ic_switch_select_focus, Home.icon(popup, R.id.settings_rotate_select));
    }

    @Test
    public void languageIsSavedAppliedAndThePopupsRebuiltInIt() {
        Home home = new Home();
        // Both menu controls are taken once and reopened through Home.popup after each language
        // change, so the palette popup's text is read after the change has rebuilt it.
        View settings = home.menuControl(R.string.home_settings), palette = home.menuControl(R.string.home_palette);
        home.clickIn(Home.popup(settings), R.id.settings_chinese_layout);
        assertEquals(LanguageType.CHINESE, ShareTools.getLanguageType(home.activity));
        assertEquals("白热", paletteName(Home.popup(palette)));

        home.clickIn(Home.popup(settings), R.id.settings_english_layout);
        assertEquals(LanguageType.ENGLISH, ShareTools.getLanguageType(home.activity));
        // Switching back to English gives the palette's English name again, so the rebuild works
        // in both directions.
        assertEquals("White hot", paletteName(Home.popup(palette)));
    }

    @Test
    public void versionDialogConfirmOpensTheWebsite() {
        Home home = new Home();
        home.clickIn(home.popup(R.string.home_settings), R.id.settings_app_version);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.activity.getString(R.string.settings_version), shadowOf(dialog).getTitle().toString());
        // The positive button starts an ACTION_VIEW intent with an https address and closes the
        // dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent web = shadowOf(home.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https", web.getData().getScheme());
        assertFalse(dialog.isShowing());
    }

    /**
     * Reads the first child of the white hot row, which holds the palette's name in the current
     * language.
     */
    private static String paletteName(View popup) {
        return ((TextView) ((ViewGroup) popup.findViewById(R.id.palette_whitehot)).getChildAt(0)).getText().toString();
    }

    /**
     * Reads a stepper's value text, which carries the unit or suffix, e.g. 40℃ or 300m.
     */
    private static String label(View popup, int stepperId) {
        return ((TextView) popup.findViewById(stepperId).findViewById(R.id.stepper_value)).getText().toString();
    }
}
