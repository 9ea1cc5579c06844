/*
 * Runs the main screen of a USB thermal camera app. It watches USB attach and connect events and
 * starts the thermal preview on a texture view once both a device connection and a drawing surface
 * exist. From there the user can take stills, record video, pick palettes, switch measurement mode
 * and range, and edit measurement parameters. Device commands go through one main-thread Handler,
 * and most are posted with delays so that value writes, mode words and view refreshes happen in a
 * fixed timed order. Parameters are kept in ShareTools and edited with steppers in a popup, then
 * sent to the device as position-tagged byte words after a two-second pause. Touches on an overlay
 * canvas become normalized points that the texture view uses for point, line or box analysis.
 */
package com.ir.camera.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ir.camera.R;
import com.ir.camera.tools.ShareTools;
import com.ir.camera.tools.UVCConfig;
import com.ir.camera.tools.XTools;
import com.ir.camera.view.CommonPopupWindow;
import com.ir.camera.view.StepperView;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.serenegiant.common.BaseActivity;
import com.serenegiant.encoder.MediaMuxerWrapper;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usbcameracommon.UVCCameraHandler;
import com.serenegiant.widget.AutoFitTextureView;
import com.serenegiant.widget.Camera2Helper;
import com.serenegiant.widget.CameraViewInterface;
import com.serenegiant.widget.TouchPoint;
import com.serenegiant.widget.UVCCameraTextureView;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own USB, surface, sensor and permission listener, so each of those callbacks below
 * is invoked by the matching manager or view rather than by this class.
 */
public class HomeActivity extends BaseActivity
        implements USBMonitor.OnDeviceConnectListener,
                    CameraViewInterface.Callback,
                    SensorEventListener,
                    EasyPermissions.PermissionCallbacks {
    /**
     * Tracks whether the texture view currently has a surface; set in onSurfaceCreated, cleared in
     * onSurfaceDestroy, and one of the conditions checkSurfaceByPreView requires.
     */
    private boolean onSurfaceCreated = false;
    /**
     * Set when a device connects and cleared on disconnect or detach, so a surface created after
     * the connection still knows it must start preview.
     */
    private boolean needPreview = false;
    /**
     * Current analysis mode; while it is None, touches on the range canvas are ignored and no
     * points are kept.
     */
    private TouchType mTouchType = TouchType.None;
    /**
     * Raised at the start of onDestroy so onDisconnect skips the UI teardown while the activity is
     * being released.
     */
    private boolean isDestroy = false;
    /**
     * True only while a reset's timed parameter writes are in flight, so a disconnect in that
     * window turns the pending success tip into a warning.
     */
    private boolean isResetWait = false;
    /**
     * Message codes for mHandler; the six DEVCMD codes each map to one parameter position in
     * handleMessage and are removed before being re-sent, so only the latest edit of each stays
     * queued.
     */
    private static final int WHAT_START_PREVIEW = 0x01,
                             WHAT_WAIT_SAVE_SUCCESS = 0x02,
                             WHAT_DEVICE_DISCONNECT = 0x03,
                             WHAT_DEVCMD_CORRECTION = 0x04,
                             WHAT_DEVCMD_REFLECTION = 0x05,
                             WHAT_DEVCMD_AMBTEMP = 0x06,
                             WHAT_DEVCMD_HUMIDITY = 0x07,
                             WHAT_DEVCMD_EMISSIVITY = 0x08,
                             WHAT_DEVCMD_DISTANCE = 0x09;

    // 界面布局控件
    private Bitmap mRedCursor, mBlueCursor, mGreenCursor, mYellowCursor, mWatermarkCursor; // 光标的样式
    /**
     * Anchor for every popup; its height also sizes the temperature range and temperature settings
     * popups and caps the other two.
     */
    private LinearLayout mRightMenuLayout;
    private ImageView mRangeCanvasView; // 分析范围视图
    private UVCCameraTextureView mUVCCameraTextureView;
    private AutoFitTextureView mAutoFitTextureView;

    /**
     * Divisors for makePTouchPoint, refreshed on each global layout of the thermal view; they are
     * zero until the first layout pass.
     */
    private int mRangeCanvasWidth, mRangeCanvasHeight; // 分析范围View的尺寸
    /**
     * Handed to the texture view through setTouchPoint; each mutation copies the backing array, so
     * an iteration already in progress keeps its old snapshot.
     */
    private CopyOnWriteArrayList<TouchPoint> mTouchPoints; // 当前触摸点（线/框模式下为两个触摸点）

    /**
     * Created in initData and destroyed only in releaseConnect; onStart and onStop merely register
     * and unregister it.
     */
    private USBMonitor mUSBMonitor; // USB设备管理
    /**
     * Taken from the texture view when its surface is created and passed to startPreview.
     */
    private Surface mSurface; // 渲染画布
    /**
     * Non-null only between onConnect and a disconnect or detach; checkSurfaceByPreView refuses to
     * start preview without it.
     */
    private USBMonitor.UsbControlBlock mUsbControlBlock; // USB设备连接
    /**
     * Created once in initData with the texture view, opened per connection in startDevicePreview
     * and released in releaseConnect; most calls on it check for null and for isOpened first.
     */
    private UVCCameraHandler mUVCCameraHandler; // 画面处理
    /**
     * Set to this activity in onCreate and used for ShareTools and size conversions.
     */
    private Context mContext; // 上下文

    // popup相关变量
    private CommonPopupWindow mTempRangeWindow, // 测温范围选择PopupView
                              mPaletteWindow,   // 调色盘
                              mTempSettingsWindow, // 测温设置
                              mSettingsWindow; // 设置View

    // 可见光相关
    private Camera2Helper mCamera2Helper;

    // 传感器相关
    private Sensor mAccelerometer, mSensorMagnetic;
    /**
     * Fetched in initData; if it were null, both sensor registration and removal would be skipped.
     */
    private SensorManager mSensorManager;


    /**
     * Order matters: the locale is applied before setContentView so the layout inflates in the
     * chosen language, and initView must run before initData because the camera handler is created
     * with the texture view found there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XTools.say("onCreate");
        mContext = this;
        initLanguage(); // 初始化语言
        initWindow(); // 加载窗口
        setContentView(R.layout.activity_home);
        checkPermissions(); // 运行时权限动态申请
        initView(); // 加载组件实例
        initData(); // 初始化数据
    }

    /**
     * Pairs with onStop, so USB broadcasts and sensor listeners exist only while the activity is
     * started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        XTools.say("onStart");
        registerUsbMonitor(); // 注册usb广播
        registerSensor(); // 注册传感器监听器
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XTools.say("onRestart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        XTools.say("onPause");
    }

    /**
     * Besides removing the listeners, disconnect closes the camera and resets the UI, so preview
     * resumes only after a new start-preview message from onConnect or onSurfaceCreated.
     */
    @Override
    protected void onStop() {
        super.onStop();
        XTools.say("onStop");
        unregisterUsbMonitor();
        unregisterSensor();
        disconnect();
    }

    /**
     * isDestroy is raised before releasing, so a disconnect callback fired during teardown does
     * not run the UI cleanup in disconnect.
     */
    @Override
    protected synchronized void onDestroy() {
        XTools.say("onDestroy");
        isDestroy = true;
        releaseConnect();
        super.onDestroy();
    }

    /**
     * Only devices reporting class 0xEF with subclass 0x02 get a permission request; any other
     * attached device is ignored here.
     */
    @Override
    public void onAttach(UsbDevice device) {
        XTools.say("onAttach");
		if ((device.getDeviceClass() == 0xEF) && (device.getDeviceSubclass() == 0x02)) { // EF/02/01   MISCELLANEOUS/COMMON/INTERFACE_ASSOCIATION
			mUSBMonitor.requestPermission(device);
		}
    }

    /**
     * Preview needs both this connection and a surface. The start message is sent from here and
     * from onSurfaceCreated, so it runs once both exist whichever comes first. Going through
     * mHandler also moves the start onto the main thread.
     */
    @Override
    public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
        XTools.say("onConnect");
        needPreview = true;
        mUsbControlBlock = ctrlBlock; // 保存设备连接
        mHandler.sendEmptyMessage(WHAT_START_PREVIEW); // UI Thread中启动预览
        XTools.say("onConnect启动预览");
    }

    /**
     * State is cleared first so a queued start-preview message fails its check. The disconnect
     * message is sent before the early return, so a reset in progress is reported as failed even
     * during destruction.
     */
    @Override
    public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
        XTools.say("onDisconnect");
        mUsbControlBlock = null; // 清空USB设备连接，阻止画面渲染
        needPreview = false; // 阻止再次渲染

        mHandler.sendEmptyMessage(WHAT_DEVICE_DISCONNECT); // 阻止校准值重设提示
        if (isDestroy) return;
        disconnect();
    }

    /**
     * runOnUiThread runs the block at once when already on the main thread and posts it otherwise.
     * closeSystemCamera is called before the handler is closed because it acts only while the
     * handler still reports isOpened.
     */
    private void disconnect() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Camera, analysis points and popups are reset first, then the record icon and
                // timer are put back to their idle state.
                closeSystemCamera(); // 关闭相机
                resetTempRangeParameter(); // 重置测温
                closeAllPopupView(); // 关闭弹出式菜单
                // 关闭录制
                ImageView modeRecordVideo = findViewById(R.id.home_record_video);
                modeRecordVideo.setImageResource(R.mipmap.ic_record_normal);
                stopVideoTime(); // 停止计时
                // 关闭USB连接
                if (mUVCCameraHandler != null && mUVCCameraHandler.isOpened()) {
                    mUVCCameraHandler.close();
                }
                XTools.say("disconnect");
            }
        });
    }

    /**
     * Unlike onDisconnect this only clears the preview gates; it neither closes the handler nor
     * resets the UI.
     */
    @Override
    public void onDettach(UsbDevice device) {
        XTools.say("onDettach");
        mUsbControlBlock = null; // 清空USB设备连接，阻止画面渲染
        needPreview = false; // 阻止再次渲染
    }

    @Override
    public void onCancel(UsbDevice device) {
        XTools.say("onCancel");
    }

    /**
     * The surface is taken from the texture view rather than from the argument. If a device
     * connected before the surface existed, needPreview is already true and this sends the start
     * message.
     */
    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        XTools.say("onSurfaceTextureAvailable");
        onSurfaceCreated = true;
        mSurface = mUVCCameraTextureView.getSurface();
        if (needPreview) {
            mHandler.sendEmptyMessage(WHAT_START_PREVIEW); // UI Thread中启动预览
            XTools.say("onSurfaceCreated启动预览");
        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {}

    /**
     * Clearing mSurface makes any later start-preview attempt fail until a new surface is created.
     */
    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        XTools.say("onSurfaceTextureDestroyed");
        onSurfaceCreated = false;
        mSurface = null;
    }

    // 屏幕自动旋转Start
    private int oldRotation = 0; // 上一次的屏幕旋转角度
    /**
     * The magnetic sensor is registered too, but only accelerometer readings reach relayout.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            //获取得到x，y，z轴的重力加速度，重力加速度含有重力加速度和运动加速度
            relayout(event.values[0], event.values[1], event.values[2]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * Values are accelerations in m/s², so a device at rest reads about 9.8 on the axis pointing
     * up. Upright (x≈0, y≈9.8) gives 270, x≈-9.8 gives 180, x≈9.8 gives 0 and y≈-9.8 gives 90.
     * Tilts between the bands, readings above 10, and a reading matching the current angle all
     * return early, so the handler is told only when the angle changes.
     */
    protected void relayout(float x, float y, float z) {
        // 0度
        if (((x > -2.5) && x <= 2.5) && (y > 7.5 && y <= 10) && oldRotation != 270) oldRotation = 270;
        // 180度
        else if (((x > -10) && (x <= -7.5)) && (y > -2.5 && y < 2.5) && oldRotation != 180) oldRotation = 180;
        // 270度
        else if (((x > 7.5) && (x <= 10)) && (y > -2.5 && y <= 2.5) && oldRotation != 0) oldRotation = 0;
        // 90度
        else if (((x > -2.5) && x <= 2.5) && (y > -10 && y <= -7.5) && oldRotation != 90) oldRotation = 90;
        else return;
        XTools.say("角度：" + oldRotation);
        if (mUVCCameraHandler != null) {
            // The camera handler receives the angle only after the band test above picked a new
            // one.
            mUVCCameraHandler.relayout(oldRotation);
        }
    }
    // 屏幕自动旋转End

    // 事件响应Start
    /**
     * 进入媒体预览
     * @param view
     */
    public void onGalleryClick(View view) {
        // Blocked while recording, so the media screen is not opened in the middle of a recording.
        if (mUVCCameraHandler != null && mUVCCameraHandler.isRecording()) {
            return;
        }
        startActivity(new Intent(this, MediaActivity.class));
    }

    /**
     * Debounce flag for onPictureClick: it is cleared on a tap and set again by a callback posted
     * one second later, so further taps within that second are dropped.
     */
    private boolean onPictureCheck = true;
    /**
     * 拍照
     * @param view
     */
    public void onPictureClick(View view) {
        if (!onPictureCheck) return;
        onPictureCheck = false;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                onPictureCheck = true;
            }
        }, 1000);
        // The one-second lock starts even when nothing is captured. When the storage check returns
        // false no still is taken; otherwise it is saved as a .png whose path comes from
        // getCaptureFile for the DCIM directory.
        if (mUVCCameraHandler.isOpened()) {
            if (checkPermissionWriteExternalStorage()) {
                mUVCCameraHandler.captureStill(MediaMuxerWrapper.getCaptureFile(Environment.DIRECTORY_DCIM, ".png").toString());
            }
        }
    }

    /**
     * 录像
     * @param view
     */
    public void onRecordVideoClick(View view) {
        // One button toggles recording: the handler's isRecording state decides whether this tap
        // starts or stops, and the timer and icon follow that choice.
        if (mUVCCameraHandler.isOpened()) {
            if (checkPermissionWriteExternalStorage()) {
                if (!mUVCCameraHandler.isRecording()) {
                    mUVCCameraHandler.startRecording(); // 启动录制
                    startVideoTime(); // 启动计时
                    ((ImageView) view).setImageResource(R.mipmap.ic_record_focus);
                    XTools.say("开始录制");
                } else {
                    mUVCCameraHandler.stopRecording(); // 停止录制
                    stopVideoTime(); // 停止计时
                    ((ImageView) view).setImageResource(R.mipmap.ic_record_normal);
                    XTools.say("结束录制");
                }
            }
        } else {
            XTools.say("设备未开启预览，无法录制");
        }
    }

    private VideoTime mVideoTime; // 保存视频录制时间
    private TextView mRecordTimeView; // 显示录制时长
    /**
     * Any previous timer is stopped first, so only one VideoTime thread updates the label at a
     * time.
     */
    private void startVideoTime() {
        if (mVideoTime != null) {
            mVideoTime.stopTime();
            mVideoTime = null;
        }
        mVideoTime = new VideoTime();
        // start runs the timing loop on a new thread, leaving the UI thread free.
        mVideoTime.start();
        if (mRecordTimeView != null) {
            mRecordTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from the record toggle and from disconnect, so it accepts an already stopped timer
     * and a missing label.
     */
    private void stopVideoTime() {
        if (mVideoTime != null) {
            mVideoTime.stopTime();
            mVideoTime = null;
        }
        if (mRecordTimeView != null) {
            mRecordTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * This thread updates the elapsed time every 500 ms from the time it was constructed. The loop
     * ends once stopTime clears isRecord, even when that comes before the thread runs.
     */
    public class VideoTime extends Thread {
        private long startTime;
        /**
         * volatile so the loop in run sees a stopTime call made from the main thread.
         */
        private volatile boolean isRecord;

        public VideoTime() {
            isRecord = true;
            startTime = System.currentTimeMillis();
        }

        public void stopTime() {
            isRecord = false;
        }

        @Override
        public void run() {
            while (isRecord) {
                // For example, 65 000 ms after construction longTime2HHmmss receives 65000; the
                // label is refreshed twice a second, so it can lag by up to 500 ms.
                String time = XTools.longTime2HHmmss(System.currentTimeMillis() - startTime);
                showVideoTime(time);
                try {
                    // An interrupt is only logged and the loop goes on; the thread ends only when
                    // stopTime clears the flag.
                    sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts to the UI thread because it is called from the VideoTime thread, and views may only be
     * changed on the UI thread.
     */
    private void showVideoTime(String time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRecordTimeView != null) {
                    mRecordTimeView.setText(time);
                }
            }
        });
    }

    /**
     * 快门校正
     * @param view
     */
    public void onShutClick(View view) { // 执行快门校正
        // A running analysis is refreshed first; even with zero delay that refresh is posted and
        // runs after the current message, followed by the 0x8000 word and the setThermFix call.
        if (mUVCCameraHandler != null) {
            if (mUVCCameraHandler.isTemperaturing()) {
                whenShutRefresh(0); // 重新更新分析范围
            }
            setZoomAbs(0x8000, 0); // 设置到正常模式
            mUVCCameraHandler.setThermFix(10); // 快门校正
        }
    }

    /**
     * 测温（分析范围）
     * @param view
     */
    public void onTempRangeClick(View view) {
        // The window is built on first use and then reused. The x offset of its 100 dp width plus
        // 10 px puts it left of the menu, and the y offset of minus the menu height plus 10 lifts
        // its top to 10 px below the menu's top. With a 600 px menu the 580 px window ends 10 px
        // above the menu's bottom.
        makeTempRangePopupView(); // 确保PopupView创建完成
        XTools.say("mTempRangeWindow，w = " + mTempRangeWindow.getWidth() + ",h = " + mTempRangeWindow.getHeight());
        mTempRangeWindow.showAsDropDown(mRightMenuLayout,
                -XTools.dp2px(mContext, 100) - 10,
                 -mRightMenuLayout.getHeight() + 10,
                 Gravity.LEFT);
    }

    /**
     * 调色盘
     * @param view
     */
    public void onPaletteClick(View view) {
        // Shown only if not already visible; it is offset by its 280 dp width so it sits left of
        // the menu.
        makePalettePopupView();
        XTools.say("mPaletteWindow.height = " + mPaletteWindow.getHeight());
        if (!mPaletteWindow.isShowing()) {
            mPaletteWindow.showAsDropDown(mRightMenuLayout,
                    -XTools.dp2px(mContext, 280) - 10,
                    -mRightMenuLayout.getHeight() + 10,
                    Gravity.LEFT);
        }
    }

    /**
     * Opening it also reloads the parameters, from the device when one is open; see
     * makeTempSettingsPopupView.
     */
    public void onTempSettingsClick(View view) {
        makeTempSettingsPopupView();
        mTempSettingsWindow.showAsDropDown(mRightMenuLayout,
                -XTools.dp2px(mContext, 280) - 10,
                -mRightMenuLayout.getHeight() + 10,
                Gravity.LEFT);
    }

    /**
     * 设置
     * @param view
     */
    public void onSettingsClick(View view) {
        // Opening also redraws every switch in the popup from stored settings and the current
        // camera state.
        makeSettingsPopupView();
        mSettingsWindow.showAsDropDown(mRightMenuLayout,
                -XTools.dp2px(mContext, 280) - 10,
                -mRightMenuLayout.getHeight() + 10,
                Gravity.LEFT);
    }
    // 事件响应End

    // PopupViewStart
    private int mTempRange = 120; // 测温范围
    private ImageView mTempRangePointImageView, // 测温点
                      mTempRangeLineImageView, // 测温线
                      mTempRangeRectImageView, // 矩形
                      mTempRangeControlImageView; // 范围切换
    /**
     * 构造测温范围窗口（保证只有一份实例）
     */
    private void makeTempRangePopupView() {
        // Built once; later calls reuse the window and its listeners, and only the range icon
        // below is refreshed on every call, since mTempRange is reset whenever a preview starts.
        if (mTempRangeWindow == null) {
            mTempRangeWindow = new CommonPopupWindow.Builder(this)
                    .setView(R.layout.pop_temprange_layout)
                    .setBackGroundLevel(1.0f)
                    .setWidthAndHeight(XTools.dp2px(mContext, 100), mRightMenuLayout.getHeight() - 20)
                    .setOutsideTouchable(true)
                    .create();
            mTempRangeWindow.setFocusable(true);
            // 设置布局
            mTempRangePointImageView = mTempRangeWindow.getContentView().findViewById(R.id.temp_range_point);
            mTempRangeLineImageView = mTempRangeWindow.getContentView().findViewById(R.id.temp_range_line);
            mTempRangeRectImageView = mTempRangeWindow.getContentView().findViewById(R.id.temp_range_rect);
            mTempRangeControlImageView = mTempRangeWindow.getContentView().findViewById(R.id.temp_range_control);
            // 添加监听器
            mTempRangePointImageView.setOnClickListener(mTempRangeClickListener);
            mTempRangeLineImageView.setOnClickListener(mTempRangeClickListener);
            mTempRangeRectImageView.setOnClickListener(mTempRangeClickListener);
            mTempRangeControlImageView.setOnClickListener(mTempRangeClickListener);
        }
        mTempRangeControlImageView.setImageResource(mTempRange == 120 ? R.mipmap.ic_range_120 : R.mipmap.ic_range_400);
    }

    /**
     * 测温范围操作监听器
     */
    private View.OnClickListener mTempRangeClickListener = new View.OnClickListener() {
        // Tapping the active mode turns analysis off and clears all three highlights; tapping
        // another mode switches to it. Every tap closes the window.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.temp_range_point:
                case R.id.temp_range_line:
                case R.id.temp_range_rect:
                    if (getTouchTypeByView(v) == mTouchType) {
                        stopTemperaturing(); // 关闭测温
                        setTempRangeItemBackground(mTouchType); // 设置背景
                    } else {
                        startTemperaturing(getTouchTypeByView(v)); // 开启测温
                    }
                    break;
                case R.id.temp_range_control:
                    updateTempRangeControl();
                    break;
            }
            mTempRangeWindow.dismiss();
        }
    };

    private ImageView mWhitehotImageView, mBlackhotImageView, mIronRainbowImageView, mRainbowHCImageView, mRainbowImageView, mIronGrayImageView;
    private LinearLayout mWhitehotLayout, mBlackhotLayout, mIronRainbowLayout, mRainbowHCLayout, mRainbowLayout, mIronGrayLayout;
    /**
     * 构造调色盘PopupView
     */
    private void makePalettePopupView() {
        // Built once; the check marks are set from the stored palette before the listeners are
        // attached.
        if (mPaletteWindow == null) {
            mPaletteWindow = new CommonPopupWindow.Builder(this)
                    .setView(R.layout.pop_palette_layout)
                    .setBackGroundLevel(1.0f)
                    .setWidthAndHeight(XTools.dp2px(mContext, 280), ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setOutsideTouchable(true)
                    .create();
            mPaletteWindow.setFocusable(true);
            // 组件查找
            View view = mPaletteWindow.getContentView();
            mWhitehotLayout = view.findViewById(R.id.palette_whitehot);
            mWhitehotImageView = view.findViewById(R.id.palette_whitehot_select);
            mBlackhotLayout = view.findViewById(R.id.palette_blackhot);
            mBlackhotImageView = view.findViewById(R.id.palette_blackhot_select);
            mIronRainbowLayout = view.findViewById(R.id.palette_iron_rainbow);
            mIronRainbowImageView = view.findViewById(R.id.palette_iron_rainbow_select);
            mRainbowHCLayout = view.findViewById(R.id.palette_rainbow_hc);
            mRainbowHCImageView = view.findViewById(R.id.palette_rainbow_hc_select);
            mRainbowLayout = view.findViewById(R.id.palette_rainbow);
            mRainbowImageView = view.findViewById(R.id.palette_rainbow_select);
            mIronGrayLayout = view.findViewById(R.id.palette_iron_gray);
            mIronGrayImageView = view.findViewById(R.id.palette_iron_gray_select);

            // 更新状态
            updatePaletteWindowSubView();
            // 设置监听器
            mWhitehotLayout.setOnClickListener(mPaletteClickListener);
            mBlackhotLayout.setOnClickListener(mPaletteClickListener);
            mIronRainbowLayout.setOnClickListener(mPaletteClickListener);
            mRainbowHCLayout.setOnClickListener(mPaletteClickListener);
            mRainbowLayout.setOnClickListener(mPaletteClickListener);
            mIronGrayLayout.setOnClickListener(mPaletteClickListener);
        }
        // Caps the window at the menu height less 20 px so it fits beside the menu; smaller
        // windows keep their size.
        if (mPaletteWindow.getHeight() > mRightMenuLayout.getHeight()) {
            mPaletteWindow.setHeight(mRightMenuLayout.getHeight() - 20);
        }
    }

    /**
     * 监听调色盘变化
     */
    private View.OnClickListener mPaletteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no open device the tap only closes the window, so the stored palette stays
            // unchanged.
            if (mUVCCameraHandler == null || !mUVCCameraHandler.isOpened()) {
                mPaletteWindow.dismiss();
                return;
            }
            Palette palette = getPaletteByView(v);
            // Saved before updatePaletteWindowSubView, which reads the check marks back from
            // ShareTools.
            ShareTools.setPalette(mContext, palette); // 保存当前调色板
            updatePaletteWindowSubView(); // 更新view状态
            setPalette(palette); // 设置调色板
            mPaletteWindow.dismiss(); // 关闭窗口
        }
    };

    private Button mResetButton, mSaveButton;
    private ImageView mTempSettingsUnitCImageView, mTempSettingsUnitFImageView;
    private LinearLayout mTempSettingsUnitCLayout, mTempSettingsUnitFLayout;
    /**
     * 构造测温设置的PopupView
     */
    private void makeTempSettingsPopupView() {
        // Views and listeners are set up once, but the parameters are reloaded on every opening:
        // from the device when it is open, otherwise the stored values are shown as they are.
        if (mTempSettingsWindow == null) {
            mTempSettingsWindow = new CommonPopupWindow.Builder(this)
                    .setView(R.layout.pop_tempsettings_layout)
                    .setBackGroundLevel(1.0f)
                    .setWidthAndHeight(XTools.dp2px(mContext, 280), mRightMenuLayout.getHeight() - 20)
                    .setOutsideTouchable(true)
                    .create();
            mTempSettingsWindow.setFocusable(true);
            // 组件加载
            View view = mTempSettingsWindow.getContentView();
            mTempSettingsUnitCLayout = view.findViewById(R.id.tempsettings_unit_c);
            mTempSettingsUnitCImageView = view.findViewById(R.id.tempsettings_unit_c_select);
            mTempSettingsUnitFLayout = view.findViewById(R.id.tempsettings_unit_f);
            mTempSettingsUnitFImageView = view.findViewById(R.id.tempsettings_unit_f_select);

            // 设置监听器
            mTempSettingsUnitCLayout.setOnClickListener(mOnTempSettingsClickListener);
            mTempSettingsUnitFLayout.setOnClickListener(mOnTempSettingsClickListener);
            // 更新界面
            updateTempSettingsWindowTempUnit();

            // 组件查找
            mCorrectionStepper = view.findViewById(R.id.correction_stepper);
            mReflectionStepper = view.findViewById(R.id.reflection_stepper);
            mAmbtempStepper = view.findViewById(R.id.ambtemp_stepper);
            mHumidityStepper = view.findViewById(R.id.humidity_stepper);
            mEmissivityStepper = view.findViewById(R.id.emissivity_stepper);
            mDistanceStepper = view.findViewById(R.id.distance_stepper);
            // 设置监听器
            mCorrectionStepper.setOnValueChangeListener(mStepperValueChangeListener);
            mReflectionStepper.setOnValueChangeListener(mStepperValueChangeListener);
            mAmbtempStepper.setOnValueChangeListener(mStepperValueChangeListener);
            mHumidityStepper.setOnValueChangeListener(mStepperValueChangeListener);
            mEmissivityStepper.setOnValueChangeListener(mStepperValueChangeListener);
            mDistanceStepper.setOnValueChangeListener(mStepperValueChangeListener);

            // 组件查找
            mResetButton = view.findViewById(R.id.tempsettings_reset);
            mSaveButton = view.findViewById(R.id.tempsettings_save);
            // 设置监听器
            mResetButton.setOnClickListener(mOnTempSettingsClickListener);
            mSaveButton.setOnClickListener(mOnTempSettingsClickListener);
        }
        // getDeviceTempParameter overwrites ShareTools with device values, which
        // updateTempSettingsWindowParameter then shows, so this order decides which values appear.
        getDeviceTempParameter();
        updateTempSettingsWindowParameter();
    }

    private View.OnClickListener mOnTempSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tempsettings_unit_c:
                case R.id.tempsettings_unit_f:
                    // The unit goes to the texture view and into storage, and only then are the
                    // check marks redrawn, since they read the stored unit.
                    TempUnit unit = getTempUnitByView(v); // 取得设置
                    setTemperatureUnit(unit); // 设置设备显示单位
                    ShareTools.setTempUnit(mContext, unit); // 保存设置
                    updateTempSettingsWindowTempUnit(); // 更新界面
                    mTempSettingsWindow.dismiss();
                    break;
                case R.id.tempsettings_reset:
                    // The dialog appears only with an open device, and the reset itself runs only
                    // when OK is tapped.
                    if (mUVCCameraHandler != null && mUVCCameraHandler.isOpened()) {
                        MessageDialog.build(HomeActivity.this)
                                .setStyle(DialogSettings.STYLE.STYLE_IOS)
                                .setTheme(DialogSettings.THEME.DARK)
                                .setTitle(R.string.message_dialog_reset_title)
                                .setMessage(R.string.message_dialog_reset_message)
                                .setOkButton(R.string.message_dialog_confirm)
                                .setCancelButton(R.string.message_dialog_cancel)
                                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        resetTempParameter();
                                        return false;
                                    }
                                })
                                .show();
                    }
                    mTempSettingsWindow.dismiss();
                    break;
                case R.id.tempsettings_save:
                    // The word is posted even without a device, since setZoomAbs only checks the
                    // handler for null; the success tip shows only when the handler is open.
                    setZoomAbs(0x80ff, 0); // 发送确认保存命令
                    if (mUVCCameraHandler != null && mUVCCameraHandler.isOpened()) {
                        tipSuccess(getString(R.string.tip_msg_save_success));
                    }
                    mTempSettingsWindow.dismiss();
                    break;
            }

        }
    };

    /**
     * Any other id falls back to C.
     */
    private TempUnit getTempUnitByView(View view) {
        TempUnit unit = TempUnit.C;
        switch (view.getId()) { // 根据点击项设置参数
            case R.id.tempsettings_unit_c:
                unit = TempUnit.C;
                break;
            case R.id.tempsettings_unit_f:
                unit = TempUnit.F;
                break;
            default:
                break;
        }
        return unit;
    }

    /**
     * Reads the stored unit, so callers must store a new unit before calling this.
     */
    private void updateTempSettingsWindowTempUnit() {
        TempUnit unit = ShareTools.getTempUnit(mContext);
        mTempSettingsUnitCImageView.setImageResource(unit == TempUnit.C ? R.mipmap.ic_check_focus : R.mipmap.ic_check_normal);
        mTempSettingsUnitFImageView.setImageResource(unit == TempUnit.F ? R.mipmap.ic_check_focus : R.mipmap.ic_check_normal);
    }

    private StepperView mCorrectionStepper, mReflectionStepper, mAmbtempStepper, mHumidityStepper, mEmissivityStepper, mDistanceStepper;
    /**
     * Two callbacks per stepper: onValueChange only redraws the label while the value moves, and
     * onStopTrackingTouch stores the value and schedules the device write once the user lets go.
     */
    private StepperView.StepperValueChangeListener mStepperValueChangeListener = new StepperView.StepperValueChangeListener() {
        @Override
        public void onStopTrackingTouch(View view, int progress) {
            switch (view.getId()) {
                case R.id.correction_stepper:
                    XTools.say("校正：" + progress);
                    // The correction stepper works in tenths, so a step value of 15 becomes 1.5f.
                    float correction = mCorrectionStepper.getValue() / 10.0f;
                    ShareTools.setCorrection(mContext, correction);
                    // Removing the pending message first means repeated edits within two seconds
                    // send only the last value.
                    mHandler.removeMessages(WHAT_DEVCMD_CORRECTION);
                    mHandler.sendMessageDelayed(obtainMessage(WHAT_DEVCMD_CORRECTION, correction), 2000);
                    break;
                case R.id.reflection_stepper:
                    XTools.say("反射温度：" + progress);
                    // Reflection, ambient temperature and distance use the raw step value without
                    // scaling.
                    int reflection = mReflectionStepper.getValue();
                    ShareTools.setReflection(mContext, reflection);
                    mHandler.removeMessages(WHAT_DEVCMD_REFLECTION);
                    // Multiplying by 1.0f makes the boxed value a Float, so SendRunnable sends all
                    // four bytes; distance below stays an Integer and goes out as two bytes.
                    mHandler.sendMessageDelayed(obtainMessage(WHAT_DEVCMD_REFLECTION, reflection * 1.0f), 2000);
                    break;
                case R.id.ambtemp_stepper:
                    XTools.say("环境温度：" + progress);
                    int ambtemp = mAmbtempStepper.getValue();
                    ShareTools.setAmbtemp(mContext, ambtemp);
                    mHandler.removeMessages(WHAT_DEVCMD_AMBTEMP);
                    mHandler.sendMessageDelayed(obtainMessage(WHAT_DEVCMD_AMBTEMP, ambtemp * 1.0f), 2000);
                    break;
                case R.id.humidity_stepper:
                    XTools.say("湿度：" + progress);
                    // Humidity and emissivity work in hundredths: 46 gives 0.46f and 98 gives
                    // 0.98f.
                    float humidity = mHumidityStepper.getValue() / 100.0f;
                    ShareTools.setHumidity(mContext, humidity);
                    mHandler.removeMessages(WHAT_DEVCMD_HUMIDITY);
                    mHandler.sendMessageDelayed(obtainMessage(WHAT_DEVCMD_HUMIDITY, humidity), 2000);
                    break;
                case R.id.emissivity_stepper:
                    XTools.say("发射率：" + progress);
                    float emissivity = mEmissivityStepper.getValue() / 100.0f;
                    ShareTools.setEmissivity(mContext, emissivity);
                    mHandler.removeMessages(WHAT_DEVCMD_EMISSIVITY);
                    mHandler.sendMessageDelayed(obtainMessage(WHAT_DEVCMD_EMISSIVITY, emissivity), 2000);
                    break;
                case R.id.distance_stepper:
                    XTools.say("距离：" + progress);
                    int distance = mDistanceStepper.getValue();
                    ShareTools.setDistance(mContext, distance);
                    mHandler.removeMessages(WHAT_DEVCMD_DISTANCE);
                    mHandler.sendMessageDelayed(obtainMessage(WHAT_DEVCMD_DISTANCE, distance), 2000);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onValueChange(View view, int newValue) {
            switch (view.getId()) {
                case R.id.correction_stepper:
                    XTools.say("校正值变化：" + getTempBySettingsUnit(newValue / 10.0f, 1));
                    // Correction is shown with one decimal in the chosen unit.
                    mCorrectionStepper.setText(getTempBySettingsUnit(newValue / 10.0f, 1));
                    break;
                case R.id.reflection_stepper:
                    // Reflection and ambient values are whole degrees Celsius, shown converted to
                    // the chosen unit with no decimals.
                    mReflectionStepper.setText(getTempBySettingsUnit(newValue, 0));
                    break;
                case R.id.ambtemp_stepper:
                    mAmbtempStepper.setText(getTempBySettingsUnit(newValue, 0));
                    break;
                case R.id.humidity_stepper:
                    // String.format without a Locale uses the default locale, so the decimal
                    // separator follows it.
                    mHumidityStepper.setText(String.format("%.2f", newValue / 100.0f));
                    break;
                case R.id.emissivity_stepper:
                    mEmissivityStepper.setText(String.format("%.2f", newValue / 100.0f));
                    break;
                case R.id.distance_stepper:
                    mDistanceStepper.setText(newValue + "m");
                    break;
            }
        }

        // Message.obtain takes a message from the global pool rather than allocating a new one.
        private Message obtainMessage(int what, Object value) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = value;
            return msg;
        }
    };

    /**
     * 将数值按照指定的单位转码为字符串
     * @param value 温度数值
     * @param decimals 小数点保留位数
     * @return 当前单位的值与单位标识
     */
    private String getTempBySettingsUnit(float value, int decimals) {
        // The value is always given in Celsius and converted only for display. decimals is
        // handled only as 0, 1 or 2, and any other value gives two decimals.
        if (ShareTools.getTempUnit(mContext) == TempUnit.F) { // 转为华氏度
            value = XTools.celsius2Fahrenheit(value);
            if (decimals == 0) {
                return String.format("%.0f", value) + "℉";
            } else if (decimals == 1) {
                return String.format("%.1f", value) + "℉";
            } else if (decimals == 2) {
                return String.format("%.2f", value) + "℉";
            }
        } else { // 转为摄氏度
            // In Celsius mode a value of 1.5 with decimals 1 gives "1.5℃", and 25 with decimals 0
            // gives "25℃".
            if (decimals == 0) {
                return String.format("%.0f", value) + "℃";
            } else if (decimals == 1) {
                return String.format("%.1f", value) + "℃";
            } else if (decimals == 2) {
                return String.format("%.2f", value) + "℃";
            }
        }
        return String.format("%.2f", value) + "℃";
    }

    /**
     * 更新温度设置控件状态（一次性）
     */
    private void updateTempSettingsWindowParameter() {
        // Each stepper gets its label first and then its integer step; correction is scaled by 10,
        // humidity and emissivity by 100, and the rest are used directly.
        float correction = ShareTools.getCorrection(mContext); // 校正
        mCorrectionStepper.setText(getTempBySettingsUnit(correction, 1));
        // Rounded, as the float product can fall just short of the whole step (0.53f * 100 = 52.99…).
        mCorrectionStepper.setValue(Math.round(correction * 10));

        int reflection = ShareTools.getReflection(mContext); // 反射温度
        mReflectionStepper.setText(getTempBySettingsUnit(reflection, 0));
        mReflectionStepper.setValue(reflection);

        int ambtemp = ShareTools.getAmbtemp(mContext); // 环境温度
        mAmbtempStepper.setText(getTempBySettingsUnit(ambtemp, 0));
        mAmbtempStepper.setValue(ambtemp);

        float humidity = ShareTools.getHumidity(mContext); // 湿度
        mHumidityStepper.setText(String.format("%.2f", humidity));
        // A stored humidity of 0.46f gives step 46.
        mHumidityStepper.setValue(Math.round(humidity * 100));

        float emissivity = ShareTools.getEmissivity(mContext); // 发射率
        mEmissivityStepper.setText(String.format("%.2f", emissivity));
        mEmissivityStepper.setValue(Math.round(emissivity * 100));

        int distance = ShareTools.getDistance(mContext); // 距离
        mDistanceStepper.setText(String.valueOf(distance) + "m");
        mDistanceStepper.setValue(distance);
    }

    /**
     * 重置温度参数并发送到设备
     */
    private void resetTempParameter() {
        // The steppers are set first and then read back, so the stored and sent values are exactly
        // what the steppers hold.
        XTools.say("校准重置：" + getTempBySettingsUnit(UVCConfig.CORRECTION_DEF_VALUE, 1));
        mCorrectionStepper.setText(getTempBySettingsUnit(UVCConfig.CORRECTION_DEF_VALUE, 1));
        mCorrectionStepper.setValue(1);
        mReflectionStepper.setText(getTempBySettingsUnit(UVCConfig.REFLECTION_DEF_VALUE, 0));
        mReflectionStepper.setValue(UVCConfig.REFLECTION_DEF_VALUE);
        mAmbtempStepper.setText(getTempBySettingsUnit(UVCConfig.AMBTEMP_DEF_VALUE, 0));
        mAmbtempStepper.setValue(UVCConfig.AMBTEMP_DEF_VALUE);
        mHumidityStepper.setText(String.format("%.2f", UVCConfig.HUMIDITY_DEF_VALUE));
        // Humidity 46 and emissivity 98 are steps in hundredths, read back below as 0.46f and
        // 0.98f.
        mHumidityStepper.setValue(46);
        mEmissivityStepper.setText(String.format("%.2f", UVCConfig.EMISSIVITY_DEF_VALUE));
        mEmissivityStepper.setValue(98);
        mDistanceStepper.setText(String.valueOf(UVCConfig.DISTANCE_DEF_VALUE) + "m");
        mDistanceStepper.setValue(UVCConfig.DISTANCE_DEF_VALUE);

        // Read back with the same scaling the stepper listener uses.
        float correction = mCorrectionStepper.getValue() / 10.0f;
        int reflection = mReflectionStepper.getValue();
        int ambtemp = mAmbtempStepper.getValue();
        float humidity = mHumidityStepper.getValue() / 100.0f;
        float emissivity = mEmissivityStepper.getValue() / 100.0f;
        int distance = mDistanceStepper.getValue();

        // The reset values are stored before anything is sent, so they persist even without a
        // device.
        ShareTools.setCorrection(mContext, correction);
        ShareTools.setReflection(mContext, reflection);
        ShareTools.setAmbtemp(mContext, ambtemp);
        ShareTools.setHumidity(mContext, humidity);
        ShareTools.setEmissivity(mContext, emissivity);
        ShareTools.setDistance(mContext, distance);

        // Each parameter is sent 500 ms after the previous one, at positions 0 to 20 in steps of
        // 4. The last, distance at 2500 ms, ends with its refresh at 2560 ms, so the success
        // message at 3000 ms comes after all writes unless a disconnect removes it.
        if (mUVCCameraHandler != null && mUVCCameraHandler.isOpened()) {
            isResetWait = true;
            showWaitMessage(getString(R.string.tip_msg_save_wait));
            // Drops a success message left from an earlier reset, so only this reset's timer
            // remains.
            mHandler.removeMessages(WHAT_WAIT_SAVE_SUCCESS);
            // 依次间隔发送各项参数
            mHandler.postDelayed(new SendRunnable(correction, 0), 0);
            mHandler.postDelayed(new SendRunnable(reflection * 1.0f, 4), 500);
            mHandler.postDelayed(new SendRunnable(ambtemp * 1.0f, 8), 1000);
            mHandler.postDelayed(new SendRunnable(humidity, 12), 1500);
            mHandler.postDelayed(new SendRunnable(emissivity, 16), 2000);
            mHandler.postDelayed(new SendRunnable(distance, 20), 2500);
            mHandler.sendEmptyMessageDelayed(WHAT_WAIT_SAVE_SUCCESS, 3000);
        }
    }

    private RelativeLayout mSettingsCameraLayout, mSettingsWatermarkLayout, mSettingsRotateLayout;
    private LinearLayout mSettingsChineseLayout, mSettingsEnglishLayout;
    private ImageView mSettingsCameraSelectImageView, mSettingsWatermarkSelectImageView,
            mSettingsRotateSelectImageView, mSettingsChineseSelectImageView, mSettingsEnglishSelectImageView;
    private TextView mSettingsAppVersionView; // 版本
    /**
     * 构建设置PopupView
     */
    private void makeSettingsPopupView() {
        // Built once; the height cap and switch states below are redone on each opening.
        if (mSettingsWindow == null) {
            mSettingsWindow = new CommonPopupWindow.Builder(this)
                    .setView(R.layout.pop_settings_layout)
                    .setBackGroundLevel(1.0f)
                    .setWidthAndHeight(XTools.dp2px(mContext, 280), ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setOutsideTouchable(true)
                    .create();
            mSettingsWindow.setFocusable(true);
            // 组件加载
            View view = mSettingsWindow.getContentView();
            mSettingsCameraLayout = view.findViewById(R.id.settings_camera_layout);
            mSettingsCameraSelectImageView = view.findViewById(R.id.settings_camera_select);
            mSettingsWatermarkLayout = view.findViewById(R.id.settings_watermark_layout);
            mSettingsWatermarkSelectImageView = view.findViewById(R.id.settings_watermark_select);
            mSettingsRotateLayout = view.findViewById(R.id.settings_rotate_layout);
            mSettingsRotateSelectImageView = view.findViewById(R.id.settings_rotate_select);
            mSettingsChineseLayout = view.findViewById(R.id.settings_chinese_layout);
            mSettingsChineseSelectImageView = view.findViewById(R.id.settings_chinese_select);
            mSettingsEnglishLayout = view.findViewById(R.id.settings_english_layout);
            mSettingsEnglishSelectImageView = view.findViewById(R.id.settings_english_select);
            mSettingsAppVersionView = view.findViewById(R.id.settings_app_version);
            // 添加监听器
            mSettingsCameraLayout.setOnClickListener(mOnSettingsClickListener);
            mSettingsWatermarkLayout.setOnClickListener(mOnSettingsClickListener);
            mSettingsRotateLayout.setOnClickListener(mOnSettingsClickListener);
            mSettingsChineseLayout.setOnClickListener(mOnSettingsClickListener);
            mSettingsEnglishLayout.setOnClickListener(mOnSettingsClickListener);
            mSettingsAppVersionView.setOnClickListener(mOnSettingsClickListener);
        }
        if (mSettingsWindow.getHeight() > mRightMenuLayout.getHeight()) {
            mSettingsWindow.setHeight(mRightMenuLayout.getHeight() - 20);
        }
        // Switch states are refreshed on every opening because camera state can change while the
        // window is closed.
        updateSettingsSubView();
    }

    /**
     * Set and cleared only in openSystemCamera and closeSystemCamera, which both act only with an
     * open device.
     */
    private boolean isOpenCamera = false; // 相机是否打开
    private View.OnClickListener mOnSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.settings_camera_layout: // 打开可见光相机
                    // The switch is redrawn from isOpenCamera after the call, so it stays off when
                    // no device was open.
                    if (isOpenCamera) {
                        closeSystemCamera();
                    } else {
                        openSystemCamera();
                    }
                    updateSettingsSubView();
                    break;
                case R.id.settings_watermark_layout: // 打开/关闭画面水印
                    // The stored flag is flipped, saved, then sent to the camera as 1 or 0.
                    boolean watermark = !ShareTools.getWatermark(mContext);
                    ShareTools.setWatermark(mContext, watermark);
                    setWatermarkState(watermark);
                    updateSettingsSubView();
                    XTools.say("打开或关闭水印：" + watermark);
                    break;
                case R.id.settings_rotate_layout: // 朝向矫正
                    // Only the stored flag and its switch change here.
                    boolean rotate = !ShareTools.getRotate(mContext);
                    ShareTools.setRotate(mContext, rotate);
                    updateSettingsSubView();
                    break;
                case R.id.settings_chinese_layout: // 设置中文
                case R.id.settings_english_layout: // 设置英文
                    LanguageType type = getLanguageTypeByView(v);
                    // Picking the current language does nothing; otherwise the locale changes and
                    // built popups are dropped so they are re-inflated with the new strings.
                    if (type != ShareTools.getLanguageType(mContext)) {
                        ShareTools.setLanguageType(mContext, type); // 保存当前设置
                        updateLanguage(type); // 修改当前语言
                        updateLanguageView(); // 更新界面文字
                    }
                    break;
                case R.id.settings_app_version: // 显示版本信息
                    showVersionMessage();
                    break;
                default:
                    break;
            }
            // Every item closes the window, including those that also open a dialog.
            if (mSettingsWindow != null) mSettingsWindow.dismiss();
        }
    };

    private void openSystemCamera() {
        // Needs an open thermal connection; the helper singleton gets the context and texture
        // before the handler is told to open the system camera.
        if (mAutoFitTextureView != null && mUVCCameraHandler != null && mUVCCameraHandler.isOpened()) {
            // 启动系统相机，当前USB连接已经开启
            mCamera2Helper = Camera2Helper.getInstance();
            mCamera2Helper.setContext(mContext);
            mCamera2Helper.setTexture(mAutoFitTextureView);
            mUVCCameraHandler.openSystemCamera();
            layoutCameraView(); // 可见光画面为热成像画面宽度的1/3
            mAutoFitTextureView.setVisibility(View.VISIBLE); // 显示
            isOpenCamera = true;
            XTools.say("打开相机");
        }
    }

    private void closeSystemCamera() {
        // Does nothing without an open device, and isOpenCamera then keeps its value.
        if (mAutoFitTextureView != null && mUVCCameraHandler != null && mUVCCameraHandler.isOpened()) {
            // 还原UVC渲染
            mUVCCameraHandler.closeSystemCamera();
            mAutoFitTextureView.setVisibility(View.GONE); // 隐藏
            isOpenCamera = false;
            XTools.say("关闭相机");
        }
    }

    /**
     * 更新设置控件状态
     */
    private void updateSettingsSubView() {
        // The views below exist only inside the settings window, so nothing is updated before it
        // is first built.
        if (mSettingsWindow == null) return;
        mSettingsCameraSelectImageView.setImageResource(isOpenCamera ? R.mipmap.ic_switch_select_focus : R.mipmap.ic_switch_select_normal);
        mSettingsWatermarkSelectImageView.setImageResource(ShareTools.getWatermark(mContext) ? R.mipmap.ic_switch_select_focus : R.mipmap.ic_switch_select_normal);
        mSettingsRotateSelectImageView.setImageResource(ShareTools.getRotate(mContext) ? R.mipmap.ic_switch_select_focus : R.mipmap.ic_switch_select_normal);
        mSettingsChineseSelectImageView.setImageResource(ShareTools.getLanguageType(mContext) == LanguageType.CHINESE ? R.mipmap.ic_check_focus : R.mipmap.ic_check_normal);
        mSettingsEnglishSelectImageView.setImageResource(ShareTools.getLanguageType(mContext) == LanguageType.ENGLISH ? R.mipmap.ic_check_focus : R.mipmap.ic_check_normal);
    }
    // PopupViewEnd

    /**
     * 关闭所有PopupView
     */
    private void closeAllPopupView() {
        // Windows not yet built are still null and are skipped.
        if (mTempRangeWindow != null) mTempRangeWindow.dismiss();
        if (mPaletteWindow != null) mPaletteWindow.dismiss();
        if (mTempSettingsWindow != null) mTempSettingsWindow.dismiss();
        if (mSettingsWindow != null) mSettingsWindow.dismiss();
    }

    /**
     * 获取温度分析模式
     * @param view
     * @return
     */
    private TouchType getTouchTypeByView(View view) {
        // Any other id gives None.
        TouchType type = TouchType.None;
        switch (view.getId()) {
            case R.id.temp_range_point: // 点模式
                type = TouchType.Point;
                break;
            case R.id.temp_range_line: // 线模式
                type = TouchType.Line;
                break;
            case R.id.temp_range_rect: // 框模式
                type = TouchType.Rect;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Passing None clears all three highlights.
     */
    private void setTempRangeItemBackground(TouchType type) {
        // 点选择
        mTempRangePointImageView.setImageResource(type == TouchType.Point ? R.mipmap.ic_point_focus : R.mipmap.ic_point_normal);
        // 线选择
        mTempRangeLineImageView.setImageResource(type == TouchType.Line ? R.mipmap.ic_line_focus : R.mipmap.ic_line_normal);
        // 框选择
        mTempRangeRectImageView.setImageResource(type == TouchType.Rect ? R.mipmap.ic_rect_focus : R.mipmap.ic_rect_normal);
    }
    // 测温范围操作End

    /**
     * 更新调色盘控件状态
     */
    private void updatePaletteWindowSubView() {
        // Only the item matching the stored palette gets the focused check.
        Palette palette = ShareTools.getPalette(mContext);
        mWhitehotImageView.setImageResource(palette == Palette.White_hot ? R.mipmap.ic_check_focus : R.mipmap.ic_check_normal);
        mBlackhotImageView.setImageResource(palette == Palette.Black_hot ? R.mipmap.ic_check_focus : R.mipmap.ic_check_normal);
        mIronRainbowImageView.setImageResource(palette == Palette.Iron_rainbow ? R.mipmap.ic_check_focus : R.mipmap.ic_check_normal);
        mRainbowHCImageView.setImageResource(palette == Palette.Rainbow_HC ? R.mipmap.ic_check_focus : R.mipmap.ic_check_normal);
        mRainbowImageView.setImageResource(palette == Palette.Rainbow ? R.mipmap.ic_check_focus : R.mipmap.ic_check_normal);
        mIronGrayImageView.setImageResource(palette == Palette.Iron_gray ? R.mipmap.ic_check_focus : R.mipmap.ic_check_normal);
    }

    /**
     * 根据View获取颜色板
     * @param view
     * @return
     */
    private Palette getPaletteByView(View view) {
        // Starts from the stored palette, so an unknown id returns the current choice unchanged.
        Palette palette = ShareTools.getPalette(mContext);
        switch (view.getId()) {
            case R.id.palette_whitehot:
                palette = Palette.White_hot;
                break;
            case R.id.palette_blackhot:
                palette = Palette.Black_hot;
                break;
            case R.id.palette_iron_rainbow:
                palette = Palette.Iron_rainbow;
                break;
            case R.id.palette_rainbow_hc:
                palette = Palette.Rainbow_HC;
                break;
            case R.id.palette_rainbow:
                palette = Palette.Rainbow;
                break;
            case R.id.palette_iron_gray:
                palette = Palette.Iron_gray;
                break;
            default:
                break;
        }
        return palette;
    }

    /**
     * 获取当前语言
     * @param view
     * @return
     */
    private LanguageType getLanguageTypeByView(View view) {
        // Unknown ids fall back to Chinese.
        LanguageType type = LanguageType.CHINESE;
        switch (view.getId()) {
            case R.id.settings_chinese_layout:
                type = LanguageType.CHINESE;
                break;
            case R.id.settings_english_layout:
                type = LanguageType.ENGLISH;
                break;
        }
        return type;
    }

    /**
     * 显示当前版本信息
     */
    private void showVersionMessage() {
        // Confirming opens the website through open2OfficialWebsite.
        MessageDialog
                .build(this)
                .setTheme(DialogSettings.THEME.DARK)
                .setStyle(DialogSettings.STYLE.STYLE_IOS)
                .setTitle(R.string.settings_version)
                .setMessage(R.string.version_message)
                .setOkButton(R.string.message_dialog_confirm)
                .setCancelButton(R.string.message_dialog_cancel)
                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        open2OfficialWebsite(); // 访问官网
                        return false;
                    }
                })
                .show();
    }

    /**
     * 关闭并释放弹出窗口，使其按新语言重建
     */
    private void updateLanguageView() {
        // Nulling the fields makes the next make call inflate a new window in the current locale;
        // the temperature range window is kept.
        if (mPaletteWindow != null) {
            mPaletteWindow.dismiss();
            mPaletteWindow = null;
        }
        if (mTempSettingsWindow != null) {
            mTempSettingsWindow.dismiss();
            mTempSettingsWindow = null;
        }
        if (mSettingsWindow != null) {
            mSettingsWindow.dismiss();
            mSettingsWindow = null;
        }
    }

    /**
     * 对比刷新
     * @param delayMillis
     */
    private void whenShutRefresh(int delayMillis) {
        // Posted even with zero delay, so the refresh runs after the current message; the handler
        // is checked when it runs because releaseConnect may have nulled it by then.
        mHandler.postDelayed(new Runnable() {
            @Override public void run() {
                if (mUVCCameraHandler != null) {
                    mUVCCameraHandler.whenShutRefresh();
                }
            }
        }, delayMillis);
    }

    /**
     * 模拟发送指令
     * @param value 发送的参数
     */
    private void sendDeviceCommand(Object value, int position) {
        // Posted rather than run at once; without an open device the value is dropped here, though
        // it is already stored.
        if (mUVCCameraHandler != null && mUVCCameraHandler.isOpened()) {
            mHandler.post(new SendRunnable(value, position));
        }
    }

    /**
     * Turns one parameter into the sequence of position-tagged words written by sendShortCommand
     * or sendFloatCommand; the delays given there count from when run executes.
     */
    public class SendRunnable implements Runnable {
        private Object value;
        private int position;

        public SendRunnable(Object value, int position) {
            this.value = value;
            this.position = position;
        }

        @Override public void run() {

            // Only Integer and Float values are sent; any other boxed type is logged but writes
            // nothing. An Integer sends two bytes at 20 and 40 ms with a refresh at 60 ms; a Float
            // sends four bytes at 20 to 80 ms with a refresh at 120 ms.
            if (value instanceof Integer) { // 发送数据为int型，分两次发送
                byte[] bs = int2byte((Integer) value);
                sendShortCommand(position, bs[0], bs[1], 20, 40, 60);
            } else if (value instanceof Float) { // 发送数据为float型，分四次发送
                byte[] bs = float2byte((Float) value);
                sendFloatCommand(position, bs[0], bs[1], bs[2], bs[3], 20, 40, 60, 80, 120);
            }
            XTools.say("发送数据：position = " + position);

        }

        /**
         * float转byte
         *
         * @param f
         * @return
         */
        private byte[] float2byte(float f) {
            // Little-endian: b[0] holds the lowest byte, so 1.5f with bits 0x3FC00000 gives 0x00,
            // 0x00, 0xC0, 0x3F. The arithmetic shift brings in sign bits, but each byte keeps only
            // the low eight bits.
            byte[] b = new byte[4];
            int i = Float.floatToIntBits(f);
            for(int offset = 0; offset < b.length; offset++){
                b[offset] = (byte) i;
                i = i >> 8;
            }
            return b;
        }


        /**
         * Int转byte
         * @param res
         * @return
         */

        private byte[] int2byte(int res) {
            // Also little-endian with index 0 lowest: 300 gives 0x2C, 0x01, 0x00, 0x00, and run
            // uses only the first two.
            byte[] targets = new byte[4];

            targets[3] = (byte) (res >> 24);
            targets[2] = (byte) (res >> 16);
            targets[1] = (byte) (res >> 8);
            targets[0] = (byte) res;// 最低位

            return targets;
        }
    }

    /**
     * The low byte goes to position and the next byte to position + 1. For example, distance 300
     * (0x012C) at position 20 gives the words 0x142C and then 0x1501. Only the low 16 bits of the
     * int ever reach the device.
     */
    private void sendShortCommand(int position, byte val1, byte val0, int delay1, int delay2, int delay3) {
        // The position fills the high byte of each word and the data byte the low byte.
        int pointOne = position, pointTwo = pointOne + 1,
                zoomAbs1;
        zoomAbs1 = (pointOne << 8 ) | (val1 & 0xff);
        setZoomAbs(zoomAbs1, delay1);
        // The 0xff mask keeps a negative byte from sign-extending: 0xE1 at position 17 gives
        // 0x11E1, while unmasked it would widen to 0xFFFFFFE1 and wipe the position bits.
        zoomAbs1 = (pointTwo << 8) | (val0 & 0xff);
        setZoomAbs(zoomAbs1, delay2);
        // The refresh comes after both writes, as SendRunnable passes it the largest delay.
        whenShutRefresh(delay3);
    }

    /**
     * val3 is the lowest byte and goes to position, and each next byte goes to the next position.
     * For example, emissivity 0.98f has bits 0x3F7AE148, so positions 16..19 get 0x48, 0xE1, 0x7A
     * and 0x3F. That gives the words 0x1048, 0x11E1, 0x127A and 0x133F.
     */
    private void sendFloatCommand(int position, byte val3, byte val2, byte val1, byte val0,
                                  int delay1, int delay2, int delay3, int delay4, int delay5) {
        // Positions rise by one per byte, and the refresh at delay5 follows all four writes.
        int pointOne = position, pointTwo = pointOne + 1, pointThree = pointOne + 2, pointFour = pointOne + 3,
                zoomAbs;
        zoomAbs = (pointOne << 8) | ( val3 & 0xff);
        setZoomAbs(zoomAbs, delay1);
        zoomAbs = (pointTwo << 8) | ( val2 & 0xff);
        setZoomAbs(zoomAbs, delay2);
        zoomAbs = (pointThree << 8) | ( val1 & 0xff);
        setZoomAbs(zoomAbs, delay3);
        zoomAbs = (pointFour << 8) | ( val0 & 0xff);
        setZoomAbs(zoomAbs, delay4);
        whenShutRefresh(delay5);
    }

    /**
     * 读取默认温度参数（菜单状态）
     */
    private void getDeviceTempParameter() {
        // Nothing is read without an open device, and the stored values then stay as they were.
        if (mUVCCameraHandler == null || !mUVCCameraHandler.isOpened()) {
            XTools.say("温度参数获取失败，mUVCCameraHandler.isOpened()? = " + mUVCCameraHandler.isOpened());
            return;
        }
        // The block read with 0x80 must hold at least 22 bytes: floats at offsets 0, 4, 8, 12 and
        // 16 and a short at 20, the same positions used when writing.
        byte[] data = mUVCCameraHandler.getTemperaturePara(0x80);
        if (data == null || data.length < 22) {
            XTools.say("温度参数获取失败");
            return;
        }

        float correction = XTools.getFloat(data, 0); // 校正
        // Reflection and ambient temperature are cut to whole degrees, truncating toward zero, so
        // 23.7 becomes 23 and -5.7 becomes -5.
        int reflection = (int) XTools.getFloat(data, 4); // 反射温度
        int ambtemp = (int) XTools.getFloat(data, 8); // 环境温度
        float humidity = XTools.getFloat(data, 12); // 湿度
        float emissivity = XTools.getFloat(data, 16); // 发射率
        // Distance is a 16-bit value, matching the two bytes sendShortCommand writes.
        short distance = XTools.getShort(data, 20); // 距离

        // Device values replace the stored ones, so the popup shows what the camera holds.
        ShareTools.setCorrection(mContext, correction); // 校正
        ShareTools.setReflection(mContext, reflection); // 反射温度
        ShareTools.setAmbtemp(mContext, ambtemp); // 环境温度
        ShareTools.setHumidity(mContext, humidity); // 湿度
        ShareTools.setEmissivity(mContext, emissivity); // 发射率
        ShareTools.setDistance(mContext, distance); // 距离
        XTools.say("温度参数获取成功：correction = " + correction + ",reflection = " + reflection + ",ambtemp = " + ambtemp + ",humidity = " + humidity + ",emissivity = " + emissivity + ",distance = " + distance);
    }

    /**
     * 开始温度分析
     */
    private void startTemperaturing(TouchType touchType) {
        // Needs the texture view and an open device; otherwise the mode stays unchanged.
        if (mUVCCameraTextureView == null || mUVCCameraHandler == null || !mUVCCameraHandler.isOpened()) {
            return;
        }
        // Analysis is started only once; switching modes while it runs skips the start, its
        // refresh and its word.
        if (!mUVCCameraHandler.isTemperaturing()) {
            mUVCCameraHandler.startTemperaturing(); // 开启SDK中分析
            whenShutRefresh(300); // 规定时间后刷新视图
            setZoomAbs(0x8000, 400); // 设置到正常模式
        }

        // Points from the old mode are dropped so the view does not draw them in the new one.
        mTouchPoints.clear(); // 清空之前所有的坐标
        mTouchType = touchType; // 设置当前测温状态

        mUVCCameraTextureView.setTemperatureAnalysisMode(mTouchType.ordinal()); // 发送模式到纹理窗口中
        mUVCCameraTextureView.setTouchPoint(mTouchPoints); // 发送坐标到纹理窗口中

        setTempRangeItemBackground(mTouchType); // 设置被选中的项
    }

    /**
     * 停止温度
     */
    private void stopTemperaturing() {
        // The mode is reset even with no device, so touches stop being handled at once.
        mTouchType = TouchType.None; // 重置测温状态
        if (mUVCCameraHandler != null && mUVCCameraHandler.isOpened() && mUVCCameraHandler.isTemperaturing()) {
            mUVCCameraHandler.stopTemperaturing(); // 停止SDK中分析
        }
        if (mUVCCameraTextureView != null && mTouchPoints != null) {
            mTouchPoints.clear();
            mUVCCameraTextureView.setTouchPoint(mTouchPoints); // 发送坐标到纹理窗口中
        }
    }

    /**
     * 重置测温范围参数（拔插或Stop）
     */
    private void resetTempRangeParameter() {
        // Unlike stopTemperaturing this leaves the device's analysis alone and only resets the app
        // side and the popup.
        mTouchType = TouchType.None;
        // 清空所有坐标
        if (mTouchPoints != null) mTouchPoints.clear();
        // 更新界面显示
        if (mUVCCameraTextureView != null) mUVCCameraTextureView.setTouchPoint(mTouchPoints);
        // 重置View选择状态
        if (mTempRangeWindow != null) {
            setTempRangeItemBackground(mTouchType);
            if (mTempRangeWindow.isShowing()) {
                mTempRangeWindow.dismiss();
            }
        }
    }

    /**
     * 开启调色板
     * @param palette
     */
    private void setPalette(Palette palette) {
        // The palette's ordinal is the code sent, so the Palette enum order fixes the mapping:
        // White_hot is 0 and Iron_gray is 5.
        if (mUVCCameraHandler != null) {
            mUVCCameraHandler.changePalette(palette.ordinal());
        }
    }

    /**
     * 设置单位制
     * @param unit
     */
    private void setTemperatureUnit(TempUnit unit) {
        // C sends 0 and F sends 1, the TempUnit ordinals.
        if (mUVCCameraTextureView != null) {
            mUVCCameraTextureView.setUnitTemperature(unit.ordinal()); // 发送数据到硬件
        }
    }

    /**
     * 更新测温范围
     */
    private void updateTempRangeControl() {
        // The range flips between 120 and 400. After the range and the setShutterFix value, the
        // matching word goes out at 100 ms, the 0x8000 word at 600 ms, and a refresh at 1500 ms.
        if (mUVCCameraHandler == null || !mUVCCameraHandler.isOpened() || mTempRangeControlImageView == null) {
            return;
        }
        if (mTempRange == 120) {
            mTempRange = 400;
            mTempRangeControlImageView.setImageResource(R.mipmap.ic_range_400);
            mUVCCameraHandler.setTempRange(mTempRange); // 设置测温范围
            mUVCCameraHandler.setShutterFix(1.2f); // 设置快门校正
            setZoomAbs(0x8021, 100); // 设置到快门校正模式
        } else {
            mTempRange = 120;
            mTempRangeControlImageView.setImageResource(R.mipmap.ic_range_120);
            mUVCCameraHandler.setTempRange(mTempRange); // 设置测温范围
            mUVCCameraHandler.setShutterFix(1.5f); // 设置快门校正
            setZoomAbs(0x8020, 100); // 设置到快门校正模式
        }
        setZoomAbs(0x8000, 600); // 设置到正常模式
        whenShutRefresh(1500); // 延时刷新
    }

    /**
     * 快门设置
     * @param fixUVC
     * @param delayMillis
     */
    private void setZoomAbs(final int fixUVC, int delayMillis) {
        // Each call posts one write of fixUVC to control 0x200 on the main thread; delays count
        // from the call, so callers order several words by giving growing delays.
        mHandler.postDelayed(new Runnable() {
            @Override public void run() {
                if (mUVCCameraHandler != null) {
                    mUVCCameraHandler.setValue(0x200, fixUVC);
                }
            }
        }, delayMillis);
    }
    private void setZoomAbs(final int fixUVC) {
        setZoomAbs(fixUVC, 0);
    }

    /**
     * Writes the loaded type back, so whatever getLanguageType returned is stored from the first
     * launch on.
     */
    private void initLanguage() {
        LanguageType type = ShareTools.getLanguageType(mContext); // 获取预存的语言类型
        updateLanguage(type); // 更新当前语言
        ShareTools.setLanguageType(mContext, type); // 保存获取到的当前语言类型
    }

    /**
     * 更新当前语言
     * @param type 语言
     */
    private void updateLanguage(LanguageType type) {
        XTools.say("更新语言：" + type);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // setLocale exists from API 17; older versions assign the locale field directly.
        // updateConfiguration changes the shared Resources, so views inflated earlier keep their
        // old text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            configuration.setLocale(type == LanguageType.CHINESE? Locale.SIMPLIFIED_CHINESE: Locale.ENGLISH);
        } else {
            configuration.locale = type == LanguageType.CHINESE ? Locale.SIMPLIFIED_CHINESE: Locale.ENGLISH;
        }
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * 改变水印的显示状态
     * @param isShow
     */
    private void setWatermarkState(boolean isShow) {
        // Sent as 1 to show the watermark and 0 to hide it.
        if (mUVCCameraHandler != null) {
            mUVCCameraHandler.watermarkOnOff(isShow ? 1 : 0);
        }
    }

    /**
     * 发送画面数据是否初始化完成
     * @return
     */
    private boolean checkSurfaceByPreView() {
        // All six conditions must hold; on failure each is logged separately so the missing piece
        // can be seen.
        if (mUVCCameraTextureView == null
                || !mUVCCameraTextureView.hasRender()
                || !mUVCCameraTextureView.hasSurface()
                || !onSurfaceCreated
                || mSurface == null
                || mUsbControlBlock == null) {
            XTools.say("mUVCCameraTextureView != null?" + (mUVCCameraTextureView != null));
            XTools.say("mUVCCameraTextureView.hasRender()?" + (mUVCCameraTextureView != null && mUVCCameraTextureView.hasRender()));
            XTools.say("mUVCCameraTextureView.hasSurface()?" + (mUVCCameraTextureView != null && mUVCCameraTextureView.hasSurface()));
            XTools.say("onSurfaceCreated?" + onSurfaceCreated);
            XTools.say("mSurface != null?" + (mSurface != null));
            XTools.say("mUsbControlBlock != null?" + (mUsbControlBlock != null));
            return false;
        }
        return true;
    }

    /**
     * 注册USB广播
     */
    private void registerUsbMonitor() {
        // The isRegistered checks turn repeated register and unregister calls into no-ops.
        if (!mUSBMonitor.isRegistered()) mUSBMonitor.register();
    }

    /**
     * 反注册USB广播
     */
    private void unregisterUsbMonitor() {
        if (mUSBMonitor.isRegistered()) { // 在Stop时反注册USB广播
            mUSBMonitor.unregister();
        }
    }

    /**
     * 注册传感器监听器（磁场 + 加速度）
     */
    private void registerSensor() {
        // Both sensors use the normal delay rate; only accelerometer events are acted on.
        if (mSensorManager != null) {
            mSensorManager.registerListener(this, mSensorMagnetic, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * 反注册传感器（磁场 + 加速度）
     */
    private void unregisterSensor() {
        // Each listener is removed on its own; the manager skips a sensor the device lacks (null).
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this, mSensorMagnetic);
            mSensorManager.unregisterListener(this, mAccelerometer);
        }
    }

    /**
     * 释放连接
     */
    private void releaseConnect() {
        // The monitor is unregistered before it is destroyed, and each field is nulled so later
        // null checks skip them.
        if (mUSBMonitor != null) {
            unregisterUsbMonitor(); // 反注册USB广播
            mUSBMonitor.destroy();
            mUSBMonitor = null;
        }
        if (mUVCCameraHandler != null) { // 释放mUVCCameraHandler
            // release is called once, after which the null field makes every guarded call a no-op.
            mUVCCameraHandler.release();
            mUVCCameraHandler = null;
        }
        mUVCCameraTextureView = null; // 释放mUVCCameraTextureView
    }

    private void open2OfficialWebsite() {
        // startActivity throws ActivityNotFoundException if no installed app handles the view
        // intent.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.vendor.example/"));
        startActivity(intent);
    }

    protected void tipMessage(String message, TipDialog.TYPE type) {
        TipDialog.show(this, message, type);
    }

    protected void tipError(String message) {
        tipMessage(message, TipDialog.TYPE.ERROR);
    }

    protected void tipWarning(String message) {
        tipMessage(message, TipDialog.TYPE.WARNING);
    }

    protected void tipSuccess(String message) {
        tipMessage(message, TipDialog.TYPE.SUCCESS);
    }

    /**
     * The wait dialog stays until dismissWaitMessage, which runs when the reset's success message
     * fires or when a disconnect interrupts it.
     */
    protected void showWaitMessage(String message) {
        WaitDialog.show(this, message);
    }

    protected void dismissWaitMessage() {
        WaitDialog.dismiss();
    }

    /**
     * Created during construction on the main thread, so it is bound to the main looper and every
     * posted step in this class runs there in time order.
     */
    private Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                // This can arrive from onConnect and from onSurfaceCreated; the check keeps
                // preview from starting before both the surface and the connection exist.
                case WHAT_START_PREVIEW: // 开始预览
                    if (checkSurfaceByPreView()) {
                        XTools.say("预览启动成功");
                        startDevicePreview(mUsbControlBlock);
                    } else {
                        XTools.say("预览启动失败，条件不满足");
                    }
                    break;
                // Fires 3000 ms after a reset began unless a disconnect removed it.
                case WHAT_WAIT_SAVE_SUCCESS: // 发送保存成功信号
                    isResetWait = false;
                    dismissWaitMessage();
                    tipSuccess(getString(R.string.tip_msg_save_success));
                    break;
                // Matters only during a reset: the pending success message is removed and a
                // warning is shown instead.
                case WHAT_DEVICE_DISCONNECT:
                    if (isResetWait) {
                        dismissWaitMessage(); // 关闭等待弹窗
                        this.removeMessages(WHAT_WAIT_SAVE_SUCCESS);
                        isResetWait = false;
                        tipWarning(getString(R.string.tip_msg_save_error));
                    }
                    break;
                // Positions 0, 4, 8, 12, 16 and 20 match the offsets read in
                // getDeviceTempParameter.
                case WHAT_DEVCMD_CORRECTION: // 模拟校正命令
                    // msg.obj keeps the boxed type chosen in the stepper listener, which decides
                    // between two and four bytes.
                    sendDeviceCommand(msg.obj, 0);
                    break;
                case WHAT_DEVCMD_REFLECTION: // 模拟反射温度
                    sendDeviceCommand(msg.obj, 4);
                    break;
                case WHAT_DEVCMD_AMBTEMP: // 模拟环境温度
                    sendDeviceCommand(msg.obj, 8);
                    break;
                case WHAT_DEVCMD_HUMIDITY: // 模拟湿度
                    sendDeviceCommand(msg.obj, 12);
                    break;
                case WHAT_DEVCMD_EMISSIVITY: // 模拟发射率
                    sendDeviceCommand(msg.obj, 16);
                    break;
                case WHAT_DEVCMD_DISTANCE: // 模拟过滤的距离
                    sendDeviceCommand(msg.obj, 20);
                    break;
            }
        }
    };

    /**
     * 开启预览
     * @param ctrlBlock
     */
    private void startDevicePreview(USBMonitor.UsbControlBlock ctrlBlock) {
        // The connection is opened and the temporary bitmap sized to the view before preview
        // starts on the surface.
        mUVCCameraHandler.open(ctrlBlock);

        mUVCCameraTextureView.iniTempBitmap(mUVCCameraTextureView.getWidth(), mUVCCameraTextureView.getHeight()); // 初始化临时点坐标
        mUVCCameraHandler.startPreview(mSurface);

        // The watermark is scaled before the bitmaps go to the view, so the view receives the
        // scaled copy.
        setWatermarkCursorSize(); // 设置水印大小
        mUVCCameraTextureView.setBitmap(mRedCursor, mGreenCursor, mBlueCursor, mYellowCursor, mWatermarkCursor);
        setTemperatureUnit(ShareTools.getTempUnit(mContext)); // 设置温度单位
        setWatermarkState(ShareTools.getWatermark(mContext)); // 设置水印状态
        // Start-up timeline from here: the 0x8004 word at 500 ms, the stored palette at 1000 ms,
        // the 0x8020 word at 1100 ms, the 0x8000 word at 1600 ms and a refresh at 2500 ms.
        setZoomAbs(0x8004, 500);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setPalette(ShareTools.getPalette(mContext));
            }
        }, 1000);


        // Every new preview starts in the 120 range, which the range icon then shows.
        mTempRange = 120;
        mUVCCameraHandler.setTempRange(mTempRange); // 设置测温范围

        mUVCCameraHandler.setShutterFix(1.5f); // 设置快门校正
        setZoomAbs(0x8020, 1100); // 设置到快门校正模式

        setZoomAbs(0x8000, 1600); // 设置到正常模式
        whenShutRefresh(2500); // 延时刷新
    }


    /**
     * 设置水印大小（按画面宽度缩放）
     */
    private void setWatermarkCursorSize() {
        // Skipped before the view has a width, so the bitmap is not scaled to zero.
        if (mWatermarkCursor == null || mUVCCameraTextureView == null || mUVCCameraTextureView.getWidth() == 0) {
            return;
        }
        // Keeps the aspect ratio at one eighth of the view width: a 200×50 bitmap has rate 4 and
        // on a 1280 px view becomes 160×40. The scaled bitmap replaces the field, so the next call
        // scales from it.
        double rate = mWatermarkCursor.getWidth() / (mWatermarkCursor.getHeight() * 1.0);
        int width = (int) (mUVCCameraTextureView.getWidth() * 0.125);
        int height = (int) (width / rate);
        mWatermarkCursor = XTools.bitmapScale(mWatermarkCursor, width, height);
    }

    /**
     * updateLanguage maps CHINESE to simplified Chinese and anything else to English.
     */
    public enum LanguageType { // 中英文模式
        CHINESE, ENGLISH;
    }

    /**
     * Ordinals are sent to the camera by setPalette, so adding or reordering values changes which
     * palette each code selects.
     */
    public enum Palette { // 调色板模式
        White_hot, Black_hot, Iron_rainbow, Rainbow_HC, Rainbow, Iron_gray;
    }

    /**
     * Ordinals are sent by setTemperatureUnit, C as 0 and F as 1.
     */
    public enum TempUnit { // 温度单位制
        C, F
    }

    /**
     * None is last, so Point, Line and Rect keep ordinals 0 to 2.
     */
    public enum TouchType { // 测温状态
        Point, Line, Rect, None
    }

    ///////////////////////////////////////////////////////////////////////////
    // view init start --------------------------------------------------
    ///////////////////////////////////////////////////////////////////////////
    private void initView() {
        initHomeView(); // 主界面
    }

    /**
     * 初始化窗口
     */
    private void initWindow() {
        // Window features must be requested before setContentView, which is why onCreate calls
        // this first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 动态申请权限
     */
    private void checkPermissions() {
        // Asks for every permission in UVCConfig.permissions when any is missing; results return
        // through onRequestPermissionsResult.
        if (!EasyPermissions.hasPermissions(this, UVCConfig.permissions)) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permissions_rationale_2),
                    UVCConfig.PERMISSIONS_CODE, UVCConfig.permissions);
        }
    }

    /**
     * Hands the result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { super.onRequestPermissionsResult(requestCode, permissions, grantResults); EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this); }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {}
    /**
     * A permanent denial opens the app settings dialog with the same request code, and
     * onActivityResult checks again on return; any other denial asks again at once, so the request
     * repeats until granted or permanently refused.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) { if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) { new AppSettingsDialog.Builder(this).setTitle(getString(R.string.permissions_title)).setRationale(getString(R.string.permissions_rationale)).setPositiveButton(getString(R.string.permissions_positive_button)).setNegativeButton(getString(R.string.permissions_negative_button)).setRequestCode(UVCConfig.PERMISSIONS_CODE).build().show(); } else { checkPermissions(); } }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data); if (requestCode == UVCConfig.PERMISSIONS_CODE) { checkPermissions(); } }

    /**
     * 初始化主界面
     */
    private void initHomeView() {
        mRightMenuLayout = findViewById(R.id.home_rightmenu_layout);
        mAutoFitTextureView = findViewById(R.id.home_camera_view);
        mRecordTimeView = findViewById(R.id.home_record_time);
        mRangeCanvasView = findViewById(R.id.home_range_canvas_view); // 画布设置
        // Touches on the overlay go to dispatchRangeTouchEvent, whose return value decides whether
        // the overlay keeps the gesture.
        mRangeCanvasView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return dispatchRangeTouchEvent(event);
            }
        });
        mUVCCameraTextureView = findViewById(R.id.home_uvccamera_view);
        // The float cast avoids integer division of the preview size.
        mUVCCameraTextureView.setAspectRatio(UVCConfig.PREVIEW_WIDTH / (float) UVCConfig.PREVIEW_HEIGHT); // 设置画面的高宽比

        mUVCCameraTextureView.setCallback(this);
        // 监听当mUVCCameraTextureView尺寸发生改变，触发layout操作时候，动态调整画布尺寸
        mUVCCameraTextureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The overlay is laid out to the thermal view's exact bounds on every layout pass,
                // so normalized touch points map to the same spot on the picture.
                if (mUVCCameraTextureView == null) return;
                if (mRangeCanvasView == null) return;
                mRangeCanvasView.layout(mUVCCameraTextureView.getLeft(), mUVCCameraTextureView.getTop(),
                        mUVCCameraTextureView.getRight(), mUVCCameraTextureView.getBottom());
                mRangeCanvasWidth = mRangeCanvasView.getWidth();
                mRangeCanvasHeight = mRangeCanvasView.getHeight();
            }
        });
    }
    /**
     * Set after the first sizing, so the visible-light view is sized only once.
     */
    private boolean isLayoutCamera = false;
    private void layoutCameraView() {
        if (mAutoFitTextureView == null || isLayoutCamera) {
            return;
        }
        isLayoutCamera = true;
        ViewGroup.LayoutParams cameraLayoutParams = mAutoFitTextureView.getLayoutParams();
        // getLayoutParams is null for a view without a parent, so a match-parent set is made in
        // that case.
        if (cameraLayoutParams == null) {
            cameraLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // One third of the thermal view's width at a 3:4 width to height: a 960 px view gives
        // 320×426.
        cameraLayoutParams.width = (int) (mUVCCameraTextureView.getWidth() / 3.0f);
        cameraLayoutParams.height = (int) (cameraLayoutParams.width * (4 / 3.0f));
        mAutoFitTextureView.setLayoutParams(cameraLayoutParams);
    }

    ///////////////////////////////////////////////////////////////////////////
    // view touch event start --------------------------------------------------
    ///////////////////////////////////////////////////////////////////////////
    /**
     * 画面分析，触摸分发
     * @param event
     * @return
     */
    private boolean dispatchRangeTouchEvent(MotionEvent event) {
        // Returning false when analysis is off lets the touch pass on; returning true for
        // ACTION_DOWN is what makes Android send the later MOVE and UP events here.
        if (!mUVCCameraHandler.isOpened() || !mUVCCameraHandler.isTemperaturing() || mTouchType == TouchType.None) {
            return false;
        }
        switch (event.getAction()) { // 触摸事件分发
            case MotionEvent.ACTION_DOWN:
                dispatchRangeDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                dispatchRangeMove(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                dispatchRangeUp(event.getX(), event.getY());
                break;
        }
        return true;
    }

    // 温度分析触摸事件处理
    private void dispatchRangeDown(float x, float y) {
        // In line and box mode a new press restarts the shape with one point; point mode waits for
        // the release.
        switch (mTouchType) {
            case Point:
                break;
            case Line:
            case Rect:
                mTouchPoints.clear(); // 清除两个点位
                TouchPoint touchPointDown = makePTouchPoint(x, y);
                mTouchPoints.add(touchPointDown);
                setTouchPointsForView(); // 显示选择的触点
                break;
            default: // None
                break;
        }

    }

    /**
     * 画面处理
     * @param x
     * @param y
     */
    private void dispatchRangeMove(float x, float y) {
        // The second point is added once and then moved with the finger, so the list holds at most
        // two points.
        switch (mTouchType) {
            case Point:
                break;
            case Line:
            case Rect:
                TouchPoint touchPointMove = makePTouchPoint(x, y);
                if (mTouchPoints.size() < 2) {
                    mTouchPoints.add(touchPointMove);
                } else {
                    mTouchPoints.set(1, touchPointMove);
                }
                setTouchPointsForView(); // 显示选择的触点
                break;
            default:
                break;
        }
    }

    /**
     * 画面触摸事件结束
     * @param x   触摸的当前x坐标
     * @param y   触摸的当前y坐标
     */
    private void dispatchRangeUp(float x, float y) {
        // Point mode keeps the last five taps: a sixth removes the oldest before adding.
        switch (mTouchType) {
            case Point:
                TouchPoint touchPointUp = makePTouchPoint(x, y);
                if (mTouchPoints.size() < 5) {
                    mTouchPoints.add(touchPointUp);
                } else {
                    mTouchPoints.remove(0);
                    mTouchPoints.add(touchPointUp);
                }
                setTouchPointsForView(); // 显示选择的触点
                break;
            case Line:
            case Rect:
                // Sets the final second point; a tap without movement adds it here, giving two
                // points at nearly the same spot.
                TouchPoint point = makePTouchPoint(x, y);
                if (mTouchPoints.size() < 2) {
                    mTouchPoints.add(point);
                } else {
                    mTouchPoints.set(1, point);
                }
                setTouchPointsForView(); // 显示选择的触点
                break;
            default: // None
                break;
        }
    }

    /**
     * 生成用于纹理分析的坐标点（坐标值转换为0-1）
     * （触摸事件中最终坐标的计算方法）
     * @param x
     * @param y
     * @return
     */
    private TouchPoint makePTouchPoint(float x, float y) {
        // Divides by the canvas size to get 0..1 and clamps: on an 800×600 canvas, (400, 150)
        // gives (0.5, 0.25), and a drag past the right edge gives x = 1.
        TouchPoint touchPoint = new TouchPoint();
        touchPoint.x = x / mRangeCanvasWidth;
        touchPoint.y = y / mRangeCanvasHeight;
        if (touchPoint.x < 0) touchPoint.x = 0;
        if (touchPoint.x > 1) touchPoint.x = 1;
        if (touchPoint.y < 0) touchPoint.y = 0;
        if (touchPoint.y > 1) touchPoint.y = 1;
        return touchPoint;
    }

    /**
     * 显示被选中的点
     */
    private void setTouchPointsForView() {
        if (mUVCCameraTextureView != null && mTouchPoints != null) {
            setTouchPointsIndex(); // 设置PType
            mUVCCameraTextureView.setTouchPoint(mTouchPoints); // 发送到纹理分析器应用坐标
        }
    }

    /**
     * 设置PType
     */
    private void setTouchPointsIndex() {
        // Indexes are rewritten on every change, so after the oldest point is removed the rest are
        // renumbered from 0.
        if (mTouchPoints == null || mTouchPoints.size() <= 0) {
            return;
        }
        for (int i = 0; i < mTouchPoints.size(); i++) {
            mTouchPoints.get(i).numOfPoint = i;
        }
    }

    /**
     * 初始化数据模型
     */
    private void initData() {
        // Runs after initView, because the camera handler below is created with the texture view
        // found there.
        isDestroy = false; // 标记Activity是否销毁

        mTouchPoints = new CopyOnWriteArrayList<>(); // 触点容器
        // 加载光标样式
        mRedCursor = XTools.getAssetsBitmap(this, "ic_cursor_red.png");
        mBlueCursor = XTools.getAssetsBitmap(this, "ic_cursor_blue.png");
        mGreenCursor = XTools.getAssetsBitmap(this, "ic_cursor_green.png");
        mYellowCursor = XTools.getAssetsBitmap(this, "ic_cursor_yellow.png");
        // The watermark bitmap is later replaced by its scaled copy in setWatermarkCursorSize.
        mWatermarkCursor = XTools.getAssetsBitmap(this, "ic_cursor_watermark_hqs.png");

        // 创建mUVCCameraHandler
        mUVCCameraHandler = UVCCameraHandler.createHandler(this, mUVCCameraTextureView, 1,
                UVCConfig.PREVIEW_WIDTH, UVCConfig.PREVIEW_HEIGHT, UVCConfig.PREVIEW_MODE,
                null, 0);
        // 初始化mUSBMonitor
        mUSBMonitor = new USBMonitor(mContext, this);

        // 可见光相机
        mCamera2Helper = Camera2Helper.getInstance();

        // 传感器
        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without that sensor; both results are still
        // passed to register and unregister.
        mSensorMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }


}
