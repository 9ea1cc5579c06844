/*
 * Starts HomeActivity through Robolectric and checks its first screen and its permission handling.
 * The first test checks the layout and the request for UVCConfig.permissions under
 * UVCConfig.PERMISSIONS_CODE. The second feeds denials back into onRequestPermissionsResult, first
 * with a rationale to show and then without one, and follows the path to the easypermissions app
 * settings screen and back to a new request.
 */
package com.ir.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ir.camera.tools.UVCConfig;
import com.ir.camera.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, the start: the manifest's launcher activity with its application, created, started,
 * resumed and visible, asking for its permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void homeShowsThermalViewAndMenuAndAsksForPermissions() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling the main looper runs work the activity posted while starting, before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(RuntimeEnvironment.getApplication() instanceof HtiApplication);
        View thermalView = activity.findViewById(R.id.home_uvccamera_view);
        View menu = activity.findViewById(R.id.home_rightmenu_layout);
        // Shown and with a non-zero size means the view is laid out on screen, not merely
        // inflated.
        assertTrue(thermalView.isShown() && thermalView.getWidth() > 0 && thermalView.getHeight() > 0);
        assertTrue(menu.isShown() && menu.getWidth() > 0 && menu.getHeight() > 0);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(UVCConfig.PERMISSIONS_CODE, request.requestCode);
        assertArrayEquals(UVCConfig.permissions, request.requestedPermissions);
    }

    @Test
    public void denialAsksAgainAndPermanentDenialOpensAppSettingsThenChecksAgain() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        int[] denied = new int[UVCConfig.permissions.length];
        // Every permission is answered with denial, the same array being used for both rounds.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        for (String permission : UVCConfig.permissions) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // With a rationale to show for each permission, the denial counts as a plain one, and the
        // activity asks again in a dialog whose message is permissions_rationale_2.
        activity.onRequestPermissionsResult(UVCConfig.PERMISSIONS_CODE, UVCConfig.permissions, denied);
        shadowOf(Looper.getMainLooper()).idle();
        TextView rationale = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.permissions_rationale_2), rationale.getText().toString());

        for (String permission : UVCConfig.permissions) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        // With no rationale to show, easypermissions treats the denial as permanent, and the
        // activity starts its app settings screen for a result.
        activity.onRequestPermissionsResult(UVCConfig.PERMISSIONS_CODE, UVCConfig.permissions, denied);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.getComponent().getClassName());

        shadowOf(activity).clearNextStartedActivities();
        // Coming back from that screen with RESULT_OK makes the activity request the permissions
        // again under the same code.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(UVCConfig.PERMISSIONS_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
