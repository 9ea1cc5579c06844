// Stand-in for the USB camera SDK (com.serenegiant), which no registry serves: only what this app calls.
package com.serenegiant.encoder;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaMuxerWrapper {
    private static final String WORKSPACE = "IRCamera";

    /**
     * The app's media folder on external storage: photos and videos both land here.
     */
    public static File getRootWorkSpace() {
        return new File(Environment.getExternalStorageDirectory(), WORKSPACE);
    }

    /**
     * A new time-stamped file in the media folder, made when missing; type names the kind of
     * capture (Environment.DIRECTORY_DCIM, DIRECTORY_MOVIES) and ext its ending.
     */
    public static File getCaptureFile(String type, String ext) {
        File dir = getRootWorkSpace();
        dir.mkdirs();
        if (!dir.canWrite()) return null;
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        // Here type only prefixes the file name inside one folder; the library instead uses type
        // to pick the public directory the file goes into.
        return new File(dir, type + "_" + time + ext);
    }
}
