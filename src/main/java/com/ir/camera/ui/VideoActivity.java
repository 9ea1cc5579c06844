/*
 * Plays one video file, whose path arrives as the INTENT_KEY_VIDEOPATH extra, in a full-screen
 * window that keeps the screen on. initView must run before initVideo, because initVideo uses the
 * player view that initView finds. An empty path or a missing file shows a warning tip and closes
 * the activity instead of starting playback. The activity also registers itself as the player's
 * user-action listener, only to log when playback completes.
 */
package com.ir.camera.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import cn.jzvd.JZUserAction;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.ir.camera.R;
import com.ir.camera.tools.UVCConfig;
import com.ir.camera.tools.XTools;
import com.kongzue.dialog.v3.TipDialog;

import java.io.File;

public class VideoActivity extends AppCompatActivity implements JZUserAction {
    private String mVideoPath;
    private JZVideoPlayerStandard mJZVideoPlayerStandard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_video);

        initView();
        initVideo();
    }

    private void initVideo() {
        mVideoPath = getIntent().getStringExtra(UVCConfig.INTENT_KEY_VIDEOPATH);
        // Both checks return after finish(), so setUp is reached only with a non-empty path to an
        // existing file.
        if (TextUtils.isEmpty(mVideoPath)) {
            TipDialog.show(this, R.string.video_path_error, TipDialog.TYPE.WARNING);
            finish();
            return;
        }
        File videoFile = new File(mVideoPath);
        if (!videoFile.exists()) {
            TipDialog.show(this, R.string.video_notfound_error, TipDialog.TYPE.WARNING);
            finish();
            return;
        }
        // Sets the player up in normal window mode and starts playback at once.
        mJZVideoPlayerStandard.setUp(mVideoPath, JZVideoPlayer.SCREEN_WINDOW_NORMAL, videoFile.getName());
        mJZVideoPlayerStandard.startVideo();
    }

    private void initView() {
        mJZVideoPlayerStandard = findViewById(R.id.video_view);
        // These setters are static, so they affect every JZ player in the app, not just this view.
        JZVideoPlayerStandard.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
        JZVideoPlayerStandard.setJzUserAction(this);
    }

    private void initWindow() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onEvent(int type, Object url, int screen, Object... objects) {
        if (type == JZUserAction.ON_AUTO_COMPLETE) {
            XTools.say("视频文件播放结束");
        }
    }

    @Override
    public void onBackPressed() {
        // backPress() returns true when the player consumed the press, and in that case the
        // activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause stops playback whenever the activity leaves the foreground. Nothing
        // in this class restarts it.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static listener set in initView would otherwise keep this finished activity.
        JZVideoPlayerStandard.setJzUserAction(null);
    }
}
