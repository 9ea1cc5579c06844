/*
 * Shows media files as full-size pages in a ViewPager, one page per path in mPhotoFiles. Each page
 * inflates its own layout, asks ThumbnailLoad for the file's bitmap and video time, and posts the
 * results back onto the page's views. The play button is shown only for files that report a time
 * other than -1, and tapping it hands the page position to OnPlayListener. The page view itself is
 * the key that instantiateItem returns and destroyItem removes.
 */
package com.ir.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ir.camera.R;
import com.ir.camera.tools.ThumbnailLoad;

import java.io.File;

public class GalleryAdapter extends PagerAdapter {
    public String[] mPhotoFiles;
    private Context mContext;
    private OnPlayListener mOnPlayListener;

    public GalleryAdapter(Context context, String[] photoFiles, OnPlayListener onPlayListener) {
        this.mOnPlayListener = onPlayListener;
        this.mContext = context;
        this.mPhotoFiles = photoFiles;
    }

    @Override
    public int getCount() {
        // A null path array counts as zero pages, so the pager shows nothing instead of failing.
        return mPhotoFiles != null ? mPhotoFiles.length : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The key returned by instantiateItem is the page view itself, so an identity check is all
        // that is needed.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = View.inflate(mContext, R.layout.activity_gallery_item, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final ImageView fileImage = view.findViewById(R.id.image_view);
        final ImageView playImage = view.findViewById(R.id.play_view);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlayVideo(position);
            }
        });
        File file = new File(mPhotoFiles[position]);
        // A path with no file behind it still gets a page, but nothing is loaded, so the play
        // button keeps its layout default visibility.
        if (file.exists()) {
            ThumbnailLoad.load(file, new ThumbnailLoad.OnLoadListener() {
                @Override
                public void onThumbnail(Bitmap bitmap) {
                    // Posting runs the update on the view's thread, whichever thread delivers the
                    // callback.
                    fileImage.post(() -> fileImage.setImageBitmap(bitmap));
                }

                @Override
                public void onVideoTime(long time) {
                    playImage.post(() -> {
                        // A time of -1 hides the play button, and any other value shows it.
                        if (time == -1) {
                            playImage.setVisibility(View.GONE);
                        } else {
                            playImage.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }
        // The pager expects instantiateItem to attach the page to the container itself.
        container.addView(view);
        return view;
    }

    private void onPlayVideo(int position) {
        if (mOnPlayListener != null) {
            mOnPlayListener.onPlayVideo(position);
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Undoes instantiateItem: the key is the page view, so it is cast back and detached.
        container.removeView((View) object);
    }

    public interface OnPlayListener {
        void onPlayVideo(int position);
    }
}
