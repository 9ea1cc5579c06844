// Stand-in for the USB camera SDK (com.serenegiant), which no registry serves: only what this app calls.
// The thermal camera is a device and is not rebuilt here: this handler keeps the state that the
// app's commands set (palette, range, modes, parameter block), so their effect can be read back.
// It has no encoder: a still is one plain colour that follows the palette, and a recording is a
// stand-in file made at start and finished at stop.
package com.serenegiant.usbcameracommon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.Surface;

import com.ir.camera.tools.UVCConfig;
import com.serenegiant.encoder.MediaMuxerWrapper;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.widget.CameraViewInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class UVCCameraHandler {
    private static final int CMD_PORT = 0x200;
    private static final int PARA_LENGTH = 0x80;
    // One colour a palette, in the order of HomeActivity.Palette
    private static final int[] PALETTE_COLORS = {Color.WHITE, Color.BLACK, 0xFFE0601C, 0xFFFF00FF, 0xFF2080FF, Color.GRAY};

    private final int mWidth, mHeight;
    private final byte[] mTemperaturePara = new byte[PARA_LENGTH];
    private USBMonitor.UsbControlBlock mCtrlBlock;
    private Surface mPreviewSurface;
    private File mRecordingFile;
    private long mRecordingStart;
    private boolean mTemperaturing;
    private int mPalette, mTempRange, mThermFix, mRotation = -1, mWatermark, mModeWord, mRefreshCount;
    private float mShutterFix;
    private boolean mSystemCamera;

    public static UVCCameraHandler createHandler(Activity parent, CameraViewInterface cameraView, int encoderType,
                                                 int width, int height, int format, Object callback, int bandwidth) {
        // Every argument but width and height is ignored here; the library's handler uses the
        // activity and camera view to run the camera and show its preview.
        return new UVCCameraHandler(width, height);
    }

    private UVCCameraHandler(int width, int height) {
        mWidth = width;
        mHeight = height;
        // A new camera holds the factory settings: floats at 0, 4, 8, 12, 16 and a short at 20
        ByteBuffer para = ByteBuffer.wrap(mTemperaturePara).order(ByteOrder.LITTLE_ENDIAN);
        para.putFloat(0, UVCConfig.CORRECTION_DEF_VALUE);
        para.putFloat(4, UVCConfig.REFLECTION_DEF_VALUE);
        para.putFloat(8, UVCConfig.AMBTEMP_DEF_VALUE);
        para.putFloat(12, UVCConfig.HUMIDITY_DEF_VALUE);
        para.putFloat(16, UVCConfig.EMISSIVITY_DEF_VALUE);
        para.putShort(20, (short) UVCConfig.DISTANCE_DEF_VALUE);
    }

    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        mCtrlBlock = ctrlBlock;
    }

    public synchronized boolean isOpened() {
        return mCtrlBlock != null;
    }

    public synchronized void startPreview(Surface surface) {
        // Only remembers the surface, so nothing is ever drawn into it; the library streams camera
        // frames into the preview surface.
        if (isOpened()) mPreviewSurface = surface;
    }

    public synchronized boolean isPreviewing() {
        return mPreviewSurface != null;
    }

    public synchronized void close() {
        if (isRecording()) stopRecording();
        mTemperaturing = false;
        mSystemCamera = false;
        mPreviewSurface = null;
        mCtrlBlock = null;
    }

    public void release() {
        close();
    }

    /**
     * Writes a width x height PNG to path, in the colour of the current palette.
     */
    public synchronized void captureStill(String path) {
        if (!isOpened()) return;
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PALETTE_COLORS[mPalette]);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
        }
    }

    public synchronized void startRecording() {
        if (!isOpened() || isRecording()) return;
        File file = MediaMuxerWrapper.getCaptureFile(Environment.DIRECTORY_MOVIES, ".mp4");
        if (file == null) return;
        try {
            file.createNewFile();
            mRecordingFile = file;
            mRecordingStart = System.currentTimeMillis();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void stopRecording() {
        if (!isRecording()) return;
        try (FileOutputStream out = new FileOutputStream(mRecordingFile)) {
            out.write(("stand-in recording, " + (System.currentTimeMillis() - mRecordingStart) + " ms").getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        mRecordingFile = null;
    }

    public synchronized boolean isRecording() {
        return mRecordingFile != null;
    }

    public synchronized void startTemperaturing() {
        if (isOpened()) mTemperaturing = true;
    }

    public synchronized void stopTemperaturing() {
        mTemperaturing = false;
    }

    public synchronized boolean isTemperaturing() {
        return mTemperaturing;
    }

    public synchronized void changePalette(int palette) {
        mPalette = palette;
    }

    public synchronized int getPalette() {
        return mPalette;
    }

    public synchronized void setTempRange(int range) {
        mTempRange = range;
    }

    public synchronized int getTempRange() {
        return mTempRange;
    }

    public synchronized void setShutterFix(float fix) {
        mShutterFix = fix;
    }

    public synchronized float getShutterFix() {
        return mShutterFix;
    }

    /**
     * Runs the shutter correction; the count tells how often.
     */
    public synchronized void setThermFix(int fix) {
        mThermFix++;
    }

    public synchronized int getThermFixCount() {
        return mThermFix;
    }

    public synchronized void whenShutRefresh() {
        mRefreshCount++;
    }

    public synchronized int getRefreshCount() {
        return mRefreshCount;
    }

    public synchronized void relayout(int rotation) {
        mRotation = rotation;
    }

    public synchronized int getRotation() {
        return mRotation;
    }

    public synchronized void watermarkOnOff(int onOff) {
        mWatermark = onOff;
    }

    public synchronized int getWatermark() {
        return mWatermark;
    }

    public synchronized void openSystemCamera() {
        mSystemCamera = true;
    }

    public synchronized void closeSystemCamera() {
        mSystemCamera = false;
    }

    public synchronized boolean isSystemCameraOpen() {
        return mSystemCamera;
    }

    /**
     * The command port (id 0x200): a word (position << 8) | byte with a position below 0x80 writes
     * that byte into the parameter block; words from 0x8000 up are mode commands, the last kept.
     */
    public synchronized void setValue(int id, int value) {
        if (id != CMD_PORT) return;
        if (value >= 0x8000) {
            mModeWord = value;
        } else {
            mTemperaturePara[value >> 8] = (byte) value;
        }
    }

    public synchronized int getModeWord() {
        return mModeWord;
    }

    /**
     * A copy of the first length bytes of the parameter block.
     */
    public synchronized byte[] getTemperaturePara(int length) {
        return Arrays.copyOf(mTemperaturePara, length);
    }
}
