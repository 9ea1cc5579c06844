/*
 * Popup window built only through its nested Builder, which collects the content view, size,
 * dimming level and outside-touch choice and hands itself to the private constructor. Showing it
 * through the four-argument drop-down call dims the hosting Activity's window to the chosen level,
 * and every dismiss resets it to full opacity. With the default level 1.0, or a Context that is
 * not an Activity, the window is never changed.
 */
package com.ir.camera.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow made through Builder. While it shows, the activity's window alpha is set to the
 * background level, and dismiss gives it back (1.0).
 */
public class CommonPopupWindow extends PopupWindow {
    private final Context mContext;
    private final float mBackGroundLevel;

    private CommonPopupWindow(Builder builder) {
        super(builder.mContext);
        mContext = builder.mContext;
        mBackGroundLevel = builder.mBackGroundLevel;
        // mView stays null unless Builder.setView was called before create.
        setContentView(builder.mView);
        setWidth(builder.mWidth);
        setHeight(builder.mHeight);
        // 透明背景：旧系统上没有背景时，点击外部不会关闭
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(builder.mOutsideTouchable);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        // Dimming happens after super has shown the popup, and only through this overload; other
        // show methods leave the window's alpha as it is.
        setWindowAlpha(mBackGroundLevel);
    }

    @Override
    public void dismiss() {
        // An outside touch and the back key also come through here.
        super.dismiss();
        // Runs on every dismiss, so dismissing a popup that is already hidden also resets the
        // alpha to 1.0.
        setWindowAlpha(1.0f);
    }

    /**
     * 设置Activity窗口透明度（1.0不做修改）
     */
    private void setWindowAlpha(float alpha) {
        // A level of 1.0 means nothing was dimmed, so dismiss has nothing to undo either; a
        // Context that is not an Activity has no window to change.
        if (mBackGroundLevel == 1.0f || !(mContext instanceof Activity)) {
            return;
        }
        Window window = ((Activity) mContext).getWindow();
        // The attributes are read, changed and written back with setAttributes, so the window
        // manager applies the new alpha.
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    public static class Builder {
        private final Context mContext;
        private View mView;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * 1.0 is the value that setWindowAlpha treats as no dimming at all.
         */
        private float mBackGroundLevel = 1.0f;
        private boolean mOutsideTouchable = false;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * 设置布局（填充后由getContentView()取回）
         */
        public Builder setView(int layoutId) {
            // Inflating with a null root drops the layout root's own layout parameters, so the
            // popup's size comes only from setWidthAndHeight.
            mView = LayoutInflater.from(mContext).inflate(layoutId, null);
            return this;
        }

        /**
         * 宽高，可为ViewGroup.LayoutParams.WRAP_CONTENT / MATCH_PARENT
         */
        public Builder setWidthAndHeight(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        /**
         * 显示时Activity窗口的透明度（0.0~1.0）
         */
        public Builder setBackGroundLevel(float level) {
            mBackGroundLevel = level;
            return this;
        }

        /**
         * 点击外部是否关闭
         */
        public Builder setOutsideTouchable(boolean touchable) {
            mOutsideTouchable = touchable;
            return this;
        }

        public CommonPopupWindow create() {
            return new CommonPopupWindow(this);
        }
    }
}
