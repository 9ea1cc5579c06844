// Stand-in for the USB camera SDK (com.serenegiant), which no registry serves: only what this app calls.
package com.serenegiant.widget;

import android.view.Surface;

/**
 * The view a camera previews into; it reports its preview surface through Callback.
 */
public interface CameraViewInterface {
    /**
     * Only Callback is declared here; the library's interface also declares view methods such as
     * setCallback, getSurface and hasSurface.
     */
    interface Callback {
        void onSurfaceCreated(CameraViewInterface view, Surface surface);

        void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);

        void onSurfaceDestroy(CameraViewInterface view, Surface surface);
    }
}
