/*
 * Compound horizontal control that inflates a minus button, a value label, a SeekBar and a plus
 * button, and keeps an int between the minimum and maximum read from XML. Drags, button presses
 * and setValue all pass through clamp into mValue. The listener hears onValueChange when the value
 * moves and onStopTrackingTouch when an adjustment ends. The label is never updated here; callers
 * set its text with setText.
 */
package com.ir.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ir.camera.R;

/**
 * A number control: minus button, label, SeekBar, plus button. It holds an int within
 * app:minValue..app:maxValue. The SeekBar runs 0..max-min and is offset by min, so negative
 * minimums work.
 */
public class StepperView extends LinearLayout {
    public interface StepperValueChangeListener {
        /**
         * 一次调整结束（松开拖动条，或按下减/加）
         */
        void onStopTrackingTouch(View view, int progress);

        /**
         * 数值变化（view为StepperView本身）
         */
        void onValueChange(View view, int newValue);
    }

    private Button mMinusButton, mPlusButton;
    private TextView mValueView;
    private SeekBar mSeekBar;
    /**
     * Inclusive bounds; when max is below min, clamp always yields min.
     */
    private int mMinValue, mMaxValue;
    private int mValue;
    private StepperValueChangeListener mListener;

    public StepperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_stepper, this, true);
        mMinusButton = findViewById(R.id.stepper_minus);
        mValueView = findViewById(R.id.stepper_value);
        mSeekBar = findViewById(R.id.stepper_seekbar);
        mPlusButton = findViewById(R.id.stepper_plus);

        // 读取范围，默认0~100
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StepperView);
        mMinValue = a.getInt(R.styleable.StepperView_minValue, 0);
        mMaxValue = a.getInt(R.styleable.StepperView_maxValue, 100);
        a.recycle();
        // Starts at the minimum so progress 0 matches it: min -20 and max 40 give a bar of 0..60
        // where 0 means -20.
        mValue = mMinValue;
        mSeekBar.setMax(mMaxValue - mMinValue);
        mSeekBar.setProgress(0);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code (setValue, the buttons) is already handled there.
                if (fromUser) {
                    // Progress is shifted back by the minimum: progress 25 with min -20 gives
                    // value 5.
                    changeValue(mMinValue + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stopTracking();
            }
        });
        mMinusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-1);
            }
        });
        mPlusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1);
            }
        });
    }

    public void setOnValueChangeListener(StepperValueChangeListener listener) {
        mListener = listener;
    }

    /**
     * 显示的文字（由调用方格式化）
     */
    public void setText(String text) {
        mValueView.setText(text);
    }

    public int getValue() {
        return mValue;
    }

    /**
     * 设置数值（超出范围时取边界值），并回调onValueChange，不回调onStopTrackingTouch
     */
    public void setValue(int value) {
        // Unlike changeValue, this notifies even when the clamped value equals the current one;
        // setProgress from code arrives with fromUser false, so the SeekBar listener does not
        // notify a second time.
        mValue = clamp(value);
        mSeekBar.setProgress(mValue - mMinValue);
        if (mListener != null) {
            mListener.onValueChange(this, mValue);
        }
    }

    // 减/加一步；已在边界时不回调
    private void step(int delta) {
        // At a bound clamp returns the same value, so pressing minus at the minimum sends no
        // callback at all.
        int newValue = clamp(mValue + delta);
        if (newValue == mValue) {
            return;
        }
        // The bar moves first, then onValueChange, then onStopTrackingTouch, so one press reports
        // in the same order as a finished drag.
        mSeekBar.setProgress(newValue - mMinValue);
        changeValue(newValue);
        stopTracking();
    }

    private void changeValue(int newValue) {
        // A value that does not change sends nothing, so dragging back to the starting position
        // reports no onValueChange.
        newValue = clamp(newValue);
        if (newValue == mValue) {
            return;
        }
        mValue = newValue;
        if (mListener != null) {
            mListener.onValueChange(this, mValue);
        }
    }

    private void stopTracking() {
        if (mListener != null) {
            mListener.onStopTrackingTouch(this, mValue);
        }
    }

    private int clamp(int value) {
        // With bounds 0..100, 130 becomes 100 and -5 becomes 0.
        return Math.max(mMinValue, Math.min(mMaxValue, value));
    }
}
