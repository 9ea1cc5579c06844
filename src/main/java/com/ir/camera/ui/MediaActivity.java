/*
 * Lists the files of the recording workspace in a grid and lets the user open them or delete a
 * selection. initFiles gets the files from MediaMuxerWrapper's workspace through
 * XTools.getFilesByModified and keeps them in mPhotos. It then builds a PhotoViewAdapter, or shows
 * the not-found layout when there are no files. The adapter reports selection counts and taps back
 * through OnGalleryListener, and a tap opens GalleryActivity with the tapped index and all paths.
 * Deleting asks for confirmation, removes the selected files, then calls initFiles again so the
 * list and adapter are rebuilt from disk.
 */
package com.ir.camera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ir.camera.R;
import com.ir.camera.adapter.PhotoViewAdapter;
import com.ir.camera.tools.UVCConfig;
import com.ir.camera.tools.XTools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.serenegiant.encoder.MediaMuxerWrapper;

import java.io.File;
import java.util.Map;

public class MediaActivity extends AppCompatActivity implements PhotoViewAdapter.OnGalleryListener {
    private TextView mTitleView;
    private GridView mPhotoView;
    private TextView mSelectNumberView;
    private View mNotFoundLayout;
    private PhotoViewAdapter mPhotoViewAdapter;
    /**
     * The adapter and the paths sent to GalleryActivity share this order, so selection keys and
     * positions are indexes into this array.
     */
    private File[] mPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_media);

        initView();
        initFiles();
    }

    private void initWindow() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void initView() {
        mTitleView = findViewById(R.id.title_view);
        mPhotoView = findViewById(R.id.media_view);
        mSelectNumberView = findViewById(R.id.media_delete_number);
        mNotFoundLayout = findViewById(R.id.media_notfound_layout);
    }

    private void initFiles() {
        // Clearing the old list, adapter and counter first means a rebuild after deletion starts
        // with nothing selected. onDeleteClick then does nothing if no new adapter is created.
        mPhotos = null;
        mPhotoViewAdapter = null;
        onDeleteNumberChange(0);
        File rootWorkSpace = MediaMuxerWrapper.getRootWorkSpace();
        // A null or missing workspace is shown the same way as an empty one.
        if (rootWorkSpace != null && rootWorkSpace.exists()) {
            mPhotos = XTools.getFilesByModified(rootWorkSpace);
            // Only logs each file, using the title as the log prefix.
            showFiles("文件列表");
            if (mPhotos != null && mPhotos.length > 0) {
                mNotFoundLayout.setVisibility(View.GONE);
                mPhotoView.setVisibility(View.VISIBLE);
                mPhotoViewAdapter = new PhotoViewAdapter(this, mPhotos, this);
                mPhotoView.setAdapter(mPhotoViewAdapter);
            } else {
                mNotFoundLayout.setVisibility(View.VISIBLE);
                mPhotoView.setVisibility(View.GONE);
            }
        } else {
            mNotFoundLayout.setVisibility(View.VISIBLE);
            mPhotoView.setVisibility(View.GONE);
        }
    }

    private void showFiles(String title) {
        if (mPhotos != null && mPhotos.length > 0) {
            int length = mPhotos.length;
            for (int i = 0; i < length; i++) {
                XTools.say(title + " - " + mPhotos[i]);
            }
        }
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onDeleteClick(View view) {
        // No adapter means no files are listed, so there is nothing to delete.
        if (mPhotoViewAdapter == null) return;
        Map<Integer, String> deleteFiles = mPhotoViewAdapter.getDeleteFiles();
        if (deleteFiles != null && deleteFiles.size() > 0) {
            MessageDialog.build(MediaActivity.this)
                    .setStyle(DialogSettings.STYLE.STYLE_IOS)
                    .setTheme(DialogSettings.THEME.DARK)
                    .setTitle(R.string.media_delete_tip_title)
                    .setMessage(R.string.media_delete_tip_message)
                    .setCancelButton(R.string.message_dialog_cancel)
                    .setOkButton(R.string.message_dialog_confirm)
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            deleteFiles();
                            return false;
                        }
                    }).show();
        }
    }

    private void deleteFiles() {
        if (mPhotoViewAdapter == null) return;
        // The keys are indexes into mPhotos. They still match here because mPhotos is replaced
        // only by initFiles, which runs after the loop.
        for (Integer key : mPhotoViewAdapter.getDeleteFiles().keySet()) {
            try {
                // Files that are gone or not writable are skipped. An exception on one file is
                // printed and the loop continues with the rest.
                if (mPhotos[key].exists() && mPhotos[key].canWrite()) {
                    mPhotos[key].delete();
                    XTools.say("删除：" + mPhotos[key]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        TipDialog.show(MediaActivity.this, R.string.media_delete_tip_succness, TipDialog.TYPE.SUCCESS);
        // Rebuilding re-reads the workspace, so the grid shows what is left on disk.
        initFiles();
    }

    @Override
    public void onDeleteNumberChange(int size) {
        if (mSelectNumberView != null) {
            // Example: 3 selected files show "(3)", and 0 clears the text.
            String number = (size > 0 ? "(" + size + ")" : "");
            mSelectNumberView.setText(number);
        }
    }

    @Override
    public void onSelect(int position) {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra(UVCConfig.INTENT_KEY_POSITION, position);
        // Paths travel as strings because the extra is a String[]. GalleryActivity uses the
        // position to index this same order.
        intent.putExtra(UVCConfig.INTENT_KEY_FILES, getFiles());
        startActivity(intent);
    }

    /**
     * Returns null when there is no list, and GalleryActivity then shows nothing.
     */
    private String[] getFiles() {
        if (mPhotos != null) {
            String[] files = new String[mPhotos.length];
            for (int i = 0; i < mPhotos.length; i++) files[i] = mPhotos[i].toString();
            return files;
        }
        return null;
    }
}
