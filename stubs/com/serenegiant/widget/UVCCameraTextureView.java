// Stand-in for the USB camera SDK (com.serenegiant), which no registry serves: only what this app calls.
// There is no GL renderer here: the view makes its preview surface itself once it is laid out, and
// keeps the analysis settings the app hands it instead of drawing them.
package com.serenegiant.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.util.List;

public class UVCCameraTextureView extends TextureView implements CameraViewInterface {
    private double mRequestedAspect = -1.0;
    private Callback mCallback;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;

    private List<TouchPoint> mTouchPoints;
    private int mTemperatureAnalysisMode = -1;
    private int mUnitTemperature;
    private int mTempBitmapWidth, mTempBitmapHeight;
    private Bitmap[] mCursors;

    public UVCCameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width to height, kept when measured.
     */
    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio < 0) throw new IllegalArgumentException();
        if (mRequestedAspect != aspectRatio) {
            mRequestedAspect = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding is not taken off before fitting and any mismatch in ratio is corrected, unlike
        // the library's aspect-ratio view, which fits the content inside the padding and leaves
        // ratios within about one percent untouched.
        if (mRequestedAspect > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (width > 0 && height > 0) {
                // 在给定区域内按比例取最大尺寸
                if (width > height * mRequestedAspect) {
                    width = (int) (height * mRequestedAspect);
                } else {
                    height = (int) (width / mRequestedAspect);
                }
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        if (mSurface == null) {
            mSurfaceTexture = new SurfaceTexture(0);
            mSurfaceTexture.setDefaultBufferSize(w, h);
            mSurface = new Surface(mSurfaceTexture);
            if (mCallback != null) mCallback.onSurfaceCreated(this, mSurface);
        } else {
            mSurfaceTexture.setDefaultBufferSize(w, h);
            if (mCallback != null) mCallback.onSurfaceChanged(this, mSurface, w, h);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mSurface != null) {
            if (mCallback != null) mCallback.onSurfaceDestroy(this, mSurface);
            mSurface.release();
            mSurfaceTexture.release();
            mSurface = null;
            mSurfaceTexture = null;
        }
        super.onDetachedFromWindow();
    }

    public Surface getSurface() {
        return mSurface;
    }

    public boolean hasSurface() {
        return mSurface != null;
    }

    /**
     * The view renders itself, so it is ready to render once its surface exists.
     */
    public boolean hasRender() {
        return hasSurface();
    }

    public void setTouchPoint(List<TouchPoint> touchPoints) {
        mTouchPoints = touchPoints;
    }

    public List<TouchPoint> getTouchPoints() {
        return mTouchPoints;
    }

    public void setTemperatureAnalysisMode(int mode) {
        mTemperatureAnalysisMode = mode;
    }

    public int getTemperatureAnalysisMode() {
        return mTemperatureAnalysisMode;
    }

    public void setUnitTemperature(int unit) {
        mUnitTemperature = unit;
    }

    public int getUnitTemperature() {
        return mUnitTemperature;
    }

    public void iniTempBitmap(int width, int height) {
        mTempBitmapWidth = width;
        mTempBitmapHeight = height;
    }

    public void setBitmap(Bitmap red, Bitmap green, Bitmap blue, Bitmap yellow, Bitmap watermark) {
        mCursors = new Bitmap[]{red, green, blue, yellow, watermark};
    }
}
