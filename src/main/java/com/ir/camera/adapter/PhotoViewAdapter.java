/*
 * Fills a grid with square thumbnail cells for an array of media files and tracks which cells the
 * user marks for deletion. getView gives each cell a size derived from the screen width, loads its
 * thumbnail and video duration through ThumbnailLoad, and flips a selection icon whose state is
 * kept in a position-to-path map. Each flip reports the new selection count, and a tap on the
 * image reports its position, both through OnGalleryListener. Callers read the marked paths
 * through getDeleteFiles. Because the map is keyed by position, it matches the files only while
 * the array stays the same.
 */
package com.ir.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ir.camera.R;
import com.ir.camera.tools.ThumbnailLoad;
import com.ir.camera.tools.XTools;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PhotoViewAdapter extends BaseAdapter {
    private Context mContext;
    private File[] mPhotoFiles;
    private int numColumns = 3;
    private int itemW, itemH;
    /**
     * Marked files, keyed by grid position, with the file path as the value. An absent key means
     * the cell is not marked.
     */
    private Map<Integer, String> mDeleteFiles;
    private OnGalleryListener mOnGalleryListener;

    public PhotoViewAdapter(Context context, File[] photoFiles, OnGalleryListener onGalleryListener) {
        this.mContext = context;
        this.mPhotoFiles = photoFiles;
        this.mDeleteFiles = new HashMap<>();
        this.mOnGalleryListener = onGalleryListener;
        // The cell size is computed only once, here, so a later change in screen width keeps the
        // old size until a new adapter is built.
        initItemSize();
    }

    // Square cells: screen width minus four grid gaps, split across the columns.
    private void initItemSize() {
        int dw = mContext.getResources().getDisplayMetrics().widthPixels;
        float paddingMargin = mContext.getResources().getDimension(R.dimen.grid_view_space) * 4.0F;
        // Example: with a 1080 px width and an 8 px grid_view_space, (1080 - 32) / 3 = 349.33,
        // which the cast truncates to 349 px.
        itemW = (int) ((dw - paddingMargin) / numColumns);
        itemH = itemW;
    }

    @Override
    public int getCount() {
        // A null array yields an empty grid.
        return mPhotoFiles != null ? mPhotoFiles.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPhotoFiles[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the array order, not the files.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.activity_media_item, null);
            ViewGroup.LayoutParams vl = convertView.getLayoutParams();
            // A view inflated with no parent has no layout params, so fresh ones are created
            // before the fixed cell size is applied.
            if (vl == null) {
                vl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            vl.width = itemW;
            vl.height = itemH;
            convertView.setLayoutParams(vl);
            holder = new ViewHolder();
            holder.mImageView = convertView.findViewById(R.id.image_view);
            holder.mImageSelect = convertView.findViewById(R.id.image_select);
            holder.mVideoTime = convertView.findViewById(R.id.video_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The thumbnail is reloaded on every bind, for new and recycled views alike; a load for a
        // file that the view no longer shows is dropped.
        final File file = mPhotoFiles[position];
        holder.mFile = file;
        ThumbnailLoad.load(file, new ThumbnailLoad.OnLoadListener() {
            @Override
            public void onThumbnail(Bitmap bitmap) {
                holder.mImageView.post(() -> {
                    if (holder.mFile == file) holder.mImageView.setImageBitmap(bitmap);
                });
            }

            @Override
            public void onVideoTime(long time) {
                holder.mVideoTime.post(() -> {
                    if (holder.mFile != file) return;
                    if (time == -1) {
                        holder.mVideoTime.setVisibility(View.GONE);
                    } else {
                        holder.mVideoTime.setVisibility(View.VISIBLE);
                        // A known duration is shown as text formatted by XTools.longTime2HHmmss.
                        holder.mVideoTime.setText(XTools.longTime2HHmmss(time));
                    }
                });
            }
        });
        // The listener is replaced on every bind, so a recycled view reports its current position
        // and not the one it was created for.
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelect(position);
            }
        });

        // Selection state is restored from the map and not from the view, because a recycled view
        // may still show another position's icon.
        boolean isDelete = findDeletePosition(position);
        holder.mImageSelect.setImageResource(isDelete ? R.mipmap.ic_selection : R.mipmap.ic_select);
        // The tag holds the icon's current state, so the click handler can flip it without a map
        // lookup.
        holder.mImageSelect.setTag(isDelete);
        holder.mImageSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isDel = !((boolean) view.getTag());
                ((ImageView) view).setImageResource(isDel ? R.mipmap.ic_selection : R.mipmap.ic_select);
                view.setTag(isDel);
                if (isDel) {
                    mDeleteFiles.put(position, mPhotoFiles[position].toString());
                } else {
                    mDeleteFiles.remove(position);
                }
                // The count is reported after every flip, including when it drops to zero.
                onDeleteNumberChange(mDeleteFiles.size());
            }
        });
        return convertView;
    }

    /**
     * Returns the live map rather than a copy, so changes made by the caller show up on the next
     * bind.
     */
    public Map<Integer, String> getDeleteFiles() {
        return mDeleteFiles;
    }

    private boolean findDeletePosition(int position) {
        // An empty map skips the lookup and means no cell is marked.
        if (mDeleteFiles != null && mDeleteFiles.size() > 0) {
            return mDeleteFiles.get(position) != null;
        }
        return false;
    }

    private void onDeleteNumberChange(int num) {
        if (mOnGalleryListener != null) {
            mOnGalleryListener.onDeleteNumberChange(num);
        }
    }

    private void onSelect(int position) {
        if (mOnGalleryListener != null) {
            mOnGalleryListener.onSelect(position);
        }
    }

    public interface OnGalleryListener {
        void onDeleteNumberChange(int num);

        void onSelect(int position);
    }

    /**
     * View cache stored in each cell's tag. mFile is the file last bound to the cell, so that late
     * thumbnail results can be matched against it.
     */
    public class ViewHolder {
        public ImageView mImageView;
        public ImageView mImageSelect;
        public TextView mVideoTime;
        public File mFile;
    }
}
