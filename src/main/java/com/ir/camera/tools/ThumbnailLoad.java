/*
 * Loads a preview bitmap for a media file, plus the duration for a video, off the calling thread.
 * load() gives a new instance carrying the file and listener to a lazily created shared cached
 * thread pool, and run() does the work there. Names containing ".mp4" are read with
 * MediaMetadataRetriever, and names containing ".png" are decoded with BitmapFactory. The listener
 * is then called on that pool thread, first with the bitmap and then with the duration, so callers
 * that touch views must switch to the main thread themselves.
 */
package com.ir.camera.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailLoad extends Thread {
    /**
     * Created on the first load() and reused afterwards. A cached pool starts threads as needed
     * and reuses idle ones.
     */
    private static ExecutorService sExecutorService;

    public interface OnLoadListener {
        void onThumbnail(Bitmap bitmap);

        /**
         * Receives the duration in milliseconds. The value is 0 when the duration could not be
         * read, and -1 when the file is not a video or was not examined.
         */
        void onVideoTime(long time);
    }

    public static void load(File path, OnLoadListener onLoadListener) {
        if (sExecutorService == null) {
            sExecutorService = Executors.newCachedThreadPool();
        }
        ThumbnailLoad thumbnailLoad = new ThumbnailLoad();
        thumbnailLoad.mFile = path;
        thumbnailLoad.mOnLoadListener = onLoadListener;
        sExecutorService.execute(thumbnailLoad);
    }

    private OnLoadListener mOnLoadListener;
    private File mFile;

    @Override
    public void run() {
        Bitmap thumbnail = null;
        long videoTime = -1;
        // A null file, a missing file or a directory skips all loading, and the listener is still
        // notified with null and -1.
        if (mFile != null && mFile.exists() && mFile.isFile()) {
            String fileName = mFile.getName();
            // The test is a case-sensitive substring match, so "clip.MP4" falls into neither
            // branch and "a.mp4.png" is treated as a video.
            if (fileName.indexOf(".mp4") != -1) {
                MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                try {
                    metadataRetriever.setDataSource(mFile.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    try { metadataRetriever.release(); } catch (Exception ignored) { } // release() 在 API 29 起声明 IOException
                    // Nulling the retriever makes the later steps skip it, which leaves videoTime
                    // at -1 and the thumbnail null.
                    metadataRetriever = null;
                }
                if (metadataRetriever != null) {
                    try {
                        String time = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // Example: a duration string of "8000" gives 8000 ms, and the frame
                        // request below then asks for 4,000,000 microseconds.
                        if (!TextUtils.isEmpty(time)) {
                            videoTime = Long.parseLong(time);
                        } else {
                            videoTime = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        XTools.say("视频时长获取失败：" + mFile);
                        videoTime = 0;
                    }
                }
                if (metadataRetriever != null) {
                    try {
                        // With a known duration (ms), it asks for the frame at half of it (the
                        // retriever takes microseconds). With 0, the retriever picks its default frame.
                        thumbnail = videoTime > 0 ? metadataRetriever.getFrameAtTime((videoTime * 1000 / 2)) : metadataRetriever.getFrameAtTime();
                        if (thumbnail == null) {
                            XTools.say("视频缩略图获取为空：" + mFile);
                        } else {
                            XTools.say("视频缩略图获取成功：" + mFile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        XTools.say("视频缩略图获取失败：" + mFile);
                    }
                }
                // Released only after both the duration and the frame have been read, because the
                // frame request depends on the duration.
                if (metadataRetriever != null) try { metadataRetriever.release(); } catch (Exception ignored) { }
            } else if (fileName.indexOf(".png") != -1) {
                thumbnail = BitmapFactory.decodeFile(mFile.toString());
            }
        }
        // Both callbacks run even when nothing was loaded, so each load() delivers one thumbnail,
        // possibly null, and one duration.
        if (mOnLoadListener != null) mOnLoadListener.onThumbnail(thumbnail);
        if (mOnLoadListener != null) mOnLoadListener.onVideoTime(videoTime);
    }
}
