/*
 * Holds app-wide constants: the permissions to request, the preview size, the intent action and
 * extra keys, and the default measurement parameters.
 */
package com.ir.camera.tools;

import android.Manifest;

public class UVCConfig {
    public static String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE};
    public static int PERMISSIONS_CODE = 1001;
    public static final boolean USE_SURFACE_ENCODER = false;
    public static final int PREVIEW_WIDTH = 384;
    public static final int PREVIEW_HEIGHT = 292;
    public static final String PERMISSION_UNAVAILABLE_ACTION = "com.hti.permission.UNAVAILABLE_ACTION";
    /**
     * MediaActivity sends a position and a path list under these keys to GalleryActivity.
     * GalleryActivity then sends one path to VideoActivity under INTENT_KEY_VIDEOPATH.
     */
    public static final String INTENT_KEY_POSITION = "GALLERY_POSITION";
    public static final String INTENT_KEY_FILES = "GALLERY_FILES";
    public static final String INTENT_KEY_VIDEOPATH = "VIDEO_PATH";

    /**
     * ShareTools returns these when nothing is stored. Each float or int type must stay in step
     * with the getter that uses it there.
     */
    public static final float CORRECTION_DEF_VALUE = 0.1f;
    public static final int REFLECTION_DEF_VALUE = 40;
    public static final int AMBTEMP_DEF_VALUE = 25;
    public static final float HUMIDITY_DEF_VALUE = 0.46f;
    public static final float EMISSIVITY_DEF_VALUE = 0.98f;
    public static final int DISTANCE_DEF_VALUE = 1;
    public static final int PREVIEW_MODE = 0;
    public static final String BUGLY_APPID = "YOUR_BUGLY_APP_ID";
    public static final String Http_Official_Website = "https://website.example/";
}
