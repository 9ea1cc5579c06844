/*
 * Robolectric tests of the media screens: the grid in MediaActivity, deleting marked files,
 * opening GalleryActivity at a position, paging and playing videos there, VideoActivity's
 * full-screen player with its back handling and error cases, and the back controls. Before each
 * test, files writes a small PNG and a one-byte MP4 into the work space with fixed modification
 * times, and registers a duration and a frame for the video with the metadata retriever shadow.
 * Thumbnails load on ThumbnailLoad's executor and post back to the main thread, so tests poll with
 * await.
 */
package com.ir.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ir.camera.tools.ThumbnailLoad;
import com.ir.camera.tools.UVCConfig;
import com.ir.camera.ui.GalleryActivity;
import com.ir.camera.ui.MediaActivity;
import com.ir.camera.ui.VideoActivity;
import com.serenegiant.encoder.MediaMuxerWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVideoPlayerStandard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 13 to 18: the media list, delete, opening the gallery, the gallery, the video player, back.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private File photo, video;
    private Bitmap frame;

    @Before
    public void files() throws IOException {
        File workspace = MediaMuxerWrapper.getRootWorkSpace();
        // The work space may not exist yet in a fresh test environment.
        workspace.mkdirs();
        photo = new File(workspace, "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The video's time of 2000000 ms is later than the photo's 1000000 ms, so the video is
        // listed first.
        photo.setLastModified(1_000_000L);
        video = new File(workspace, "video.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // One byte is enough: the duration and frame come from the retriever shadow, not from
            // the file.
            out.write(1);
        }
        video.setLastModified(2_000_000L);
        // 3723000 ms is 1 h 2 min 3 s, which the grid must show as 01:02:03.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3723000");
        frame = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);
        // Registered at half the duration in microseconds, 3723000 * 1000 / 2 = 1861500000 µs; the
        // thumbnail matches this frame only if the loader asks for that time.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 3723000L * 1000 / 2, frame);
    }

    @Test
    public void listsNewestFirstInThreeColumnsOfSquareCellsWithThumbnailsAndDuration() {
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class).setup().get();
        GridView grid = media.findViewById(R.id.media_view);
        assertEquals(3, grid.getNumColumns());
        assertEquals(video, grid.getAdapter().getItem(0));
        assertEquals(photo, grid.getAdapter().getItem(1));
        View videoCell = grid.getChildAt(0), photoCell = grid.getChildAt(1);
        // Width equal to height is how square cells are checked.
        assertEquals(videoCell.getLayoutParams().width, videoCell.getLayoutParams().height);

        TextView duration = videoCell.findViewById(R.id.video_time);
        ImageView photoImage = photoCell.findViewById(R.id.image_view);
        ImageView videoImage = videoCell.findViewById(R.id.image_view);
        // Waits until the duration text and both thumbnails have arrived from the loader.
        await(() -> "01:02:03".equals(duration.getText().toString()) && photoImage.getDrawable() instanceof BitmapDrawable
                && videoImage.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, duration.getVisibility());
        assertTrue(frame.sameAs(((BitmapDrawable) videoImage.getDrawable()).getBitmap()));
        // A width of 8 identifies the photo's own bitmap.
        assertEquals(8, ((BitmapDrawable) photoImage.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, photoCell.findViewById(R.id.video_time).getVisibility());
    }

    @Test
    public void aRecycledCellIgnoresTheLoadOfTheFileItShowedBefore() throws Exception {
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class).setup().get();
        GridView grid = media.findViewById(R.id.media_view);
        List<Runnable> loads = new ArrayList<>();
        Field pool = ThumbnailLoad.class.getDeclaredField("sExecutorService");
        pool.setAccessible(true);
        Object running = pool.get(null);
        // Replaces the private static executor with one that only records tasks, so the test
        // chooses the order the loads run in; the original pool is put back in finally.
        pool.set(null, new ThreadPoolExecutor(0, 1, 0, TimeUnit.SECONDS, new SynchronousQueue<>()) {
            @Override
            public void execute(Runnable load) {
                loads.add(load);
            }
        });
        try {
            View cell = grid.getChildAt(0);
            // Binding the same cell twice queues two loads: index 0 for the video, index 1 for the
            // photo.
            grid.getAdapter().getView(0, cell, grid);
            grid.getAdapter().getView(1, cell, grid); // recycled for the photo while the video still loads
            // The photo's load runs first and the stale video load runs last.
            loads.get(1).run();
            Home.idle();
            loads.get(0).run();
            Home.idle();
            // The late video result must not overwrite the cell: the photo's 8-pixel bitmap stays
            // and the duration stays hidden.
            assertEquals(8, ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.image_view)).getDrawable()).getBitmap().getWidth());
            assertEquals(View.GONE, cell.findViewById(R.id.video_time).getVisibility());
        } finally {
            pool.set(null, running);
        }
    }

    @Test
    public void emptyWorkspaceShowsNotFound() {
        photo.delete();
        video.delete();
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class).setup().get();
        assertEquals(View.VISIBLE, media.findViewById(R.id.media_notfound_layout).getVisibility());
        assertEquals(View.GONE, media.findViewById(R.id.media_view).getVisibility());
    }

    @Test
    public void marksCountAndDeleteAsksThenDeletesTheMarkedAndReloads() {
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class).setup().get();
        GridView grid = media.findViewById(R.id.media_view);
        TextView number = media.findViewById(R.id.media_delete_number);
        View delete = withText(media, R.string.delete);
        // With nothing marked, delete opens no dialog.
        delete.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Cell 1 is the photo; its mark toggles, so a second press clears the counter and a third
        // marks it again for deletion.
        View mark = grid.getChildAt(1).findViewById(R.id.image_select);
        mark.performClick();
        assertEquals("(1)", number.getText().toString());
        mark.performClick();
        assertEquals("", number.getText().toString());
        mark.performClick();

        delete.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(media.getString(R.string.media_delete_tip_title), shadowOf(ask).getTitle().toString());
        // Confirming deletes only the marked photo, shows the success toast, reloads the grid to
        // one item and clears the counter.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Home.idle();
        assertFalse(photo.exists());
        assertTrue(video.exists());
        assertEquals(media.getString(R.string.media_delete_tip_succness), ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("", number.getText().toString());
    }

    @Test
    public void thumbnailOpensTheGalleryAtItsPositionWithAllPaths() {
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class).setup().get();
        GridView grid = media.findViewById(R.id.media_view);
        // Cell 1 is the photo, so position 1 is sent along with every path in grid order, newest
        // first.
        grid.getChildAt(1).findViewById(R.id.image_view).performClick();
        Intent intent = shadowOf(media).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra(UVCConfig.INTENT_KEY_POSITION, -1));
        assertArrayEquals(new String[]{video.getPath(), photo.getPath()}, intent.getStringArrayExtra(UVCConfig.INTENT_KEY_FILES));
    }

    @Test
    public void galleryPagesFromThePositionWithACounterAndVideosPlay() {
        Intent intent = new Intent().putExtra(UVCConfig.INTENT_KEY_POSITION, 1)
                .putExtra(UVCConfig.INTENT_KEY_FILES, new String[]{photo.getPath(), video.getPath(), photo.getPath()});
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.gallery_view);
        TextView number = gallery.findViewById(R.id.gallery_number);
        assertEquals(1, pager.getCurrentItem());
        // The counter is one-based: position 1 of 3 shows "2 / 3".
        assertEquals("2 / 3", number.getText().toString());

        View[] play = new View[1];
        // The pager also creates neighbouring pages, so every child is searched; the test expects
        // the play control to be visible only on the video page.
        await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i).findViewById(R.id.play_view);
                if (page.getVisibility() == View.VISIBLE) play[0] = page;
            }
            return play[0] != null;
        });
        play[0].performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(video.getPath(), started.getStringExtra(UVCConfig.INTENT_KEY_VIDEOPATH));

        // The counter follows page changes: page 2 shows "3 / 3".
        pager.setCurrentItem(2);
        assertEquals("3 / 3", number.getText().toString());
    }

    @Test
    public void videoPlaysFullScreenTitledWithItsNameAndLeavingReleasesIt() {
        Intent intent = new Intent().putExtra(UVCConfig.INTENT_KEY_VIDEOPATH, video.getPath());
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity player = controller.get();
        JZVideoPlayerStandard view = player.findViewById(R.id.video_view);
        // The title is the file name without its directory.
        assertEquals("video.mp4", view.titleTextView.getText().toString());
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(view, JZVideoPlayerManager.getCurrentJzvd());
        // Playback starts at creation, so the player is registered as current and preparing.
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, view.currentState);

        controller.pause();
        // Pausing the activity releases the player, so no current player remains.
        assertNull(JZVideoPlayerManager.getCurrentJzvd());
    }

    @Test
    public void videoBackGoesToThePlayerFirst() throws InterruptedException {
        Intent intent = new Intent().putExtra(UVCConfig.INTENT_KEY_VIDEOPATH, video.getPath());
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        JZVideoPlayerStandard view = player.findViewById(R.id.video_view);
        view.startWindowFullscreen();
        Thread.sleep(350); // the player takes back only 300 ms (wall clock) after its last screen change
        // The player is in its full-screen window, so this first press is taken by the player and
        // the activity stays open.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        Thread.sleep(350);
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void videoWithEmptyPathOrMissingFileWarnsAndCloses() {
        // An intent without a path must show the path error and finish.
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, new Intent()).setup().get();
        assertTrue(player.isFinishing());
        assertEquals(player.getString(R.string.video_path_error), ShadowToast.getTextOfLatestToast());

        // A path to a file that no longer exists shows the not-found error instead.
        video.delete();
        Intent intent = new Intent().putExtra(UVCConfig.INTENT_KEY_VIDEOPATH, video.getPath());
        player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        assertTrue(player.isFinishing());
        assertEquals(player.getString(R.string.video_notfound_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backControlsCloseMediaAndGallery() {
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class).setup().get();
        // The back control is found by its text, not by an id.
        withText(media, R.string.back).performClick();
        assertTrue(media.isFinishing());
        Intent intent = new Intent().putExtra(UVCConfig.INTENT_KEY_FILES, new String[]{photo.getPath()});
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        withText(gallery, R.string.back).performClick();
        assertTrue(gallery.isFinishing());
    }

    /** Runs the main looper until the thumbnail loader's posts have made the condition true. */
    private static void await(BooleanSupplier condition) {
        // At most 250 rounds of 20 ms, about 5 s of real time, each followed by an idle so posted
        // results are applied; the final assertTrue fails the test if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            Home.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View withText(Activity activity, int word) {
        // Searching from the decor view covers the whole window.
        return find(activity.getWindow().getDecorView(), activity.getString(word));
    }

    private static View find(View view, String text) {
        // Depth first; returns the first TextView whose text matches exactly, or null when none
        // does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
