package com.ir.camera;

import android.os.Looper;
import android.view.View;

import com.ir.camera.tools.UVCConfig;
import com.ir.camera.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the manifest's launcher activity with its application, created, started, resumed
 * and visible.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void homeShowsThermalViewAndMenuAndAsksForPermissions() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(RuntimeEnvironment.getApplication() instanceof HtiApplication);
        View thermalView = activity.findViewById(R.id.home_uvccamera_view);
        View menu = activity.findViewById(R.id.home_rightmenu_layout);
        assertTrue(thermalView.isShown() && thermalView.getWidth() > 0 && thermalView.getHeight() > 0);
        assertTrue(menu.isShown() && menu.getWidth() > 0 && menu.getHeight() > 0);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(UVCConfig.PERMISSIONS_CODE, request.requestCode);
        assertArrayEquals(UVCConfig.permissions, request.requestedPermissions);
    }
}
