/*
 * Shows a swipeable pager over the media paths passed in the starting intent, opened at the given
 * position. A GalleryAdapter renders the pages and reports play requests, and each request opens
 * VideoActivity with the chosen path. The activity listens for page changes to keep
 * mGalleryPosition and the "current / total" counter in step, and removes that listener in
 * onDestroy.
 */
package com.ir.camera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ir.camera.R;
import com.ir.camera.adapter.GalleryAdapter;
import com.ir.camera.tools.UVCConfig;

public class GalleryActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, GalleryAdapter.OnPlayListener {
    private ViewPager mGalleryView;
    private TextView mGalleryNumberView;
    /**
     * Holds -1 when no position was passed. After initGallery it holds the index of the page being
     * shown.
     */
    private int mGalleryPosition = -1;
    private String[] mPhotoFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_gallery);

        initView();
        initData();
        initGallery();
    }

    private void initWindow() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void initData() {
        mGalleryPosition = getIntent().getIntExtra(UVCConfig.INTENT_KEY_POSITION, -1);
        mPhotoFiles = getIntent().getStringArrayExtra(UVCConfig.INTENT_KEY_FILES);
    }

    private void initGallery() {
        // With no paths, no adapter or listener is set and the counter is never written, so
        // setGalleryNumberText never reads a null array.
        if (mPhotoFiles != null && mPhotoFiles.length > 0) {
            mGalleryView.setAdapter(new GalleryAdapter(this, mPhotoFiles, this));
            mGalleryView.addOnPageChangeListener(this);
            if (mGalleryPosition != -1) mGalleryView.setCurrentItem(mGalleryPosition);
            // Reading the item back replaces a missing position (-1) with the pager's actual
            // current page.
            mGalleryPosition = mGalleryView.getCurrentItem();
            setGalleryNumberText();
        }
    }

    @Override
    protected void onDestroy() {
        mGalleryView.removeOnPageChangeListener(this);
        super.onDestroy();
    }

    private void initView() {
        mGalleryView = findViewById(R.id.gallery_view);
        mGalleryNumberView = findViewById(R.id.gallery_number);
    }

    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mGalleryPosition = position;
        setGalleryNumberText();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void setGalleryNumberText() {
        if (mGalleryNumberView != null) {
            // mGalleryPosition + 1 is added as numbers before the string concatenation, so index 0
            // of 5 files shows "1 / 5".
            mGalleryNumberView.setText(mGalleryPosition + 1 + " / " + mPhotoFiles.length);
        }
    }

    @Override
    public void onPlayVideo(int position) {
        Intent intent = new Intent(this, VideoActivity.class);
        // The position comes from the adapter, which was built from this same array, so it indexes
        // the matching path.
        intent.putExtra(UVCConfig.INTENT_KEY_VIDEOPATH, mPhotoFiles[position]);
        startActivity(intent);
    }
}
