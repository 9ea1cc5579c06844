// Stand-in for the USB camera SDK (com.serenegiant), which no registry serves: only what this app calls.
// The visible-light camera is a device: this stand-in only keeps what it is handed.
package com.serenegiant.widget;

import android.content.Context;

public class Camera2Helper {
    private static Camera2Helper sInstance;
    private Context mContext;
    private AutoFitTextureView mTextureView;

    public static synchronized Camera2Helper getInstance() {
        if (sInstance == null) {
            sInstance = new Camera2Helper();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setTexture(AutoFitTextureView textureView) {
        mTextureView = textureView;
    }
}
