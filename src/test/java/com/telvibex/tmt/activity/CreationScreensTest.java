/*
 * Drives the recorder, the gallery picker and the photo slideshow under Robolectric, against an
 * in-memory media index. device() runs before each test: it points the app at the shared backend,
 * mounts external storage with free space, grants storage access, installs MediaRows as
 * MediaStore's provider and clears StorageUtils' cached work folder. Tests write real files under
 * DCIM, index them through addImage/addVideo, and act through click, tap and pick, each of which
 * runs the main looper afterwards so the screen has reacted before the next assertion. Intents and
 * results are passed between activities by hand.
 */
package com.telvibex.tmt.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.technow.tmt.R;
import com.telvibex.tmt.App;
import com.telvibex.tmt.shortvideo.MusicActivity;
import com.telvibex.tmt.shortvideo.TSCutterActivity;
import com.telvibex.tmt.shortvideo.TXCameraActivity;
import com.telvibex.tmt.shortvideo.gallery.TCChooseGalleryActivity;
import com.telvibex.tmt.shortvideo.gallery.TCGalleryFileInfo;
import com.telvibex.tmt.shortvideo.gallery.TCPictureJoinActivity;
import com.telvibex.tmt.TestBackend;
import com.telvibex.tmt.utils.StorageUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The recorder, picking from the gallery and the photo slideshow, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CreationScreensTest {

    @Before
    public void device() throws ReflectiveOperationException {
        TestBackend.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the external storage directory block counts (total, free, available), so
        // free-space checks on it find room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // The provider's onCreate builds a new in-memory database, so rows added in one test are
        // not seen by the next.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        // The cached folder is cleared so that each test, and each change of permissions within
        // one, gets a folder chosen under its own conditions.
        forgetWorkDir();
    }

    /** StorageUtils keeps the first work folder it finds until the app starts again. */
    private static void forgetWorkDir() throws ReflectiveOperationException {
        // Reflection on the private static field; a rename throws NoSuchFieldException, which
        // fails every test in the class.
        Field workDir = StorageUtils.class.getDeclaredField("workDirPath");
        workDir.setAccessible(true);
        workDir.set(null, null);
    }

    @Test
    public void cameraAsksForCameraAndMicControlsWorkAndTheLicenceCheckRefusesRecording() throws InterruptedException {
        TXCameraActivity camera = Robolectric.buildActivity(TXCameraActivity.class).setup().visible().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        // The exact set and order are asserted: camera, then microphone.
        assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO);
        camera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // idle(0) runs whatever the grant posted without moving the clock.
        idle(0);

        // Both indicators are checked, so choosing double rate must also hide the normal-rate one.
        click(camera, R.id.tx_rate_double);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.tx_rate_double_indicator).getVisibility());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.tx_rate_origin_indicator).getVisibility());

        click(camera, R.id.tx_beauty);
        assertTrue(camera.findViewById(R.id.tx_beauty_bar).isShown());
        click(camera, R.id.tx_beauty_style_nature);
        assertEquals(camera.getString(R.string.tx_beauty_style_nature), ShadowToast.getTextOfLatestToast());
        assertTrue(camera.findViewById(R.id.tx_beauty_style_nature).isActivated());
        // After a style is chosen, the bar is expected to have closed on its own within 400 ms.
        idle(400);
        assertFalse(camera.findViewById(R.id.tx_beauty_bar).isShown());

        // The torch belongs to the back camera.
        View torch = camera.findViewById(R.id.tx_switch_light);
        assertFalse(torch.isEnabled());
        click(camera, R.id.tx_switch_camera);
        assertTrue(torch.isEnabled());
        click(camera, R.id.tx_switch_light);
        assertTrue(torch.isSelected());

        // A tap counts down 3, 2, 1, then the recorder's licence check refuses: no segment, no file.
        String[] before = workDir(camera).list();
        // Real time is slept rather than the looper clock moved, so the 200 ms guard passes
        // whichever clock it reads.
        Thread.sleep(250); // the record button ignores a tap within 200 ms of the camera switch
        TextView countDown = camera.findViewById(R.id.count_down_tips);
        assertEquals(View.GONE, countDown.getVisibility());
        tap(camera.findViewById(R.id.record_button));
        assertEquals(View.VISIBLE, countDown.getVisibility());
        assertEquals("3", countDown.getText().toString());
        // One 3600 ms step lets the whole countdown, and the recording attempt after it, run
        // before the checks.
        idle(3600);
        assertEquals(View.GONE, countDown.getVisibility());
        assertEquals(camera.getString(R.string.err_licence), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(before, workDir(camera).list());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.tx_music).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.tx_delete_part).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.tx_record_complete).getVisibility());

        // Background music: the picker is asked for tab 3, which it does not know (it opens on its
        // first tab, the recommended categories).
        click(camera, R.id.tx_music);
        // Taking the intent removes it from the queue, so later checks only see newer starts.
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(3, pick.getIntExtra("tab", -1));

        click(camera, R.id.txsdk_back);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void threePhotosBecomeASlideshowThatGoesToTheCutter() throws IOException, ReflectiveOperationException {
        // Four photos, each a different solid colour, modified at 1000 to 1003 seconds. Photo 3 is
        // therefore the newest and sits at grid position 0.
        for (int i = 0; i < 4; i++) {
            addImage(photo("9-photo-" + i + ".jpg", 0xff203040 + i * 0x101010), 1000 + i);
        }
        TCChooseGalleryActivity gallery = Robolectric.buildActivity(TCChooseGalleryActivity.class).setup().visible().get();
        // The gallery opens on its video tab; clicking the title text that matches the pictures
        // string switches to photos.
        clickText(gallery.findViewById(R.id.gallery_slide_tab), gallery.getString(R.string.tc_gallery_picture));
        RecyclerView grid = grid(gallery);
        // waitFor keeps running the looper, for up to ten seconds, until all four rows are bound.
        TestBackend.waitFor(() -> grid.getChildCount() == 4);

        // Newest first; picks are numbered in the order made, and two are not enough.
        pick(grid, 2);
        pick(grid, 0);
        assertEquals("2", text(grid.getChildAt(0), R.id.tx_count_gallery));
        click(gallery, R.id.btn_ok);
        assertEquals(gallery.getString(R.string.tc_picture_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        pick(grid, 3);
        click(gallery, R.id.btn_ok);
        Intent joinIntent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(TCPictureJoinActivity.class.getName(), joinIntent.getComponent().getClassName());
        // Photos 1, 3, 0 are positions 2, 0, 3 in the order picked, not in grid order.
        assertEquals(Arrays.asList(picture(1), picture(3), picture(0)),
                joinIntent.getStringArrayListExtra("key_multi_pic_list"));

        TCPictureJoinActivity join = Robolectric.buildActivity(TCPictureJoinActivity.class, joinIntent).setup().get();
        // A transition is chosen, then btn_next makes the slideshow. waitFor runs the looper until
        // the screen finishes itself with a result.
        click(join, R.id.transition2);
        click(join, R.id.btn_next);
        TestBackend.waitFor(join::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());
        Intent result = shadowOf(join).getResultIntent();
        File slideshow = new File(((TCGalleryFileInfo) result.getSerializableExtra("key_video_gallery_info")).getFilePath());
        assertTrue(slideshow.length() > 0);

        // Separately built activities do not pass results to each other, so the join screen's
        // result is handed to the gallery here.
        shadowOf(gallery).receiveResult(joinIntent, Activity.RESULT_OK, result);
        Intent cut = shadowOf(gallery).getNextStartedActivity();
        assertEquals(TSCutterActivity.class.getName(), cut.getComponent().getClassName());
        // The cutter is expected to get type 11 and the slideshow's own path.
        assertEquals(11, cut.getIntExtra("type", 0));
        assertEquals(slideshow.getPath(), cut.getStringExtra("key_video_editer_path"));

        // The gallery only needs to read storage; started without leave to write it, the app
        // makes the slideshow among its own files.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        forgetWorkDir();
        TCPictureJoinActivity again = Robolectric.buildActivity(TCPictureJoinActivity.class, joinIntent).setup().get();
        click(again, R.id.btn_next);
        TestBackend.waitFor(again::isFinishing);
        File inside = new File(((TCGalleryFileInfo) shadowOf(again).getResultIntent()
                .getSerializableExtra("key_video_gallery_info")).getFilePath());
        assertTrue(inside.getPath().startsWith(again.getFilesDir().getPath()));
        assertTrue(inside.length() > 0);
    }

    @Test
    public void aGalleryVideoOfThreeSecondsOrMoreGoesToTheCutter() throws IOException {
        // A 2 s and a 5 s clip. The short one has the later modified time (2000 against 1000 s),
        // so it comes first in the grid.
        File shortClip = clip("9-short.mp4", 2000);
        File longClip = clip("9-long.mp4", 5000);
        addVideo(shortClip, 2000, 2000);
        addVideo(longClip, 5000, 1000);
        TCChooseGalleryActivity gallery = Robolectric.buildActivity(TCChooseGalleryActivity.class).setup().visible().get();
        RecyclerView grid = grid(gallery);
        TestBackend.waitFor(() -> grid.getChildCount() == 2);
        // The "00:02" duration label confirms that row 0 is the short clip.
        assertEquals("00:02", text(grid.getChildAt(0), R.id.tv_duration));

        // OK with nothing picked gives the same tc_video_demage toast as a pick that is too short.
        click(gallery, R.id.btn_ok);
        assertEquals(gallery.getString(R.string.tc_video_demage), ShadowToast.getTextOfLatestToast());
        pick(grid, 0);
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.iv_selected).getVisibility());
        click(gallery, R.id.btn_ok);
        // Even when picked, the 2 s clip is refused, and no screen is started.
        assertEquals(gallery.getString(R.string.tc_video_demage), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        pick(grid, 1);
        // Picking the second clip clears the first, so only one video can be selected.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_selected).getVisibility());
        click(gallery, R.id.btn_ok);
        Intent cut = shadowOf(gallery).getNextStartedActivity();
        // The type is expected to be 8, and the width and height are the 720 and 1280 that clip()
        // registered for the file.
        assertEquals(8, cut.getIntExtra("type", 0));
        assertEquals(longClip.getPath(), cut.getStringExtra("key_video_editer_path"));
        assertEquals(720, cut.getIntExtra("width", 0));
        assertEquals(1280, cut.getIntExtra("height", 0));
        TSCutterActivity cutter = Robolectric.buildActivity(TSCutterActivity.class, cut).setup().get();
        // The cutter's "5s" label is polled because it may not be set by the end of setup.
        TestBackend.waitFor(() -> "5s".equals(text(cutter.getWindow().getDecorView(), R.id.tv_choose_duration)));
    }

    // ---------------------------------------------------------------- the device's media

    /** The device's media index (MediaStore's provider), filled as the camera or a download would. */
    public static class MediaRows extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) makes an in-memory database that lives only as long as this
         * provider.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Both tables get the same columns: those the helpers fill plus datetaken and
            // duration.
            for (String table : new String[]{"images", "video"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, datetaken INTEGER,"
                        + " date_modified INTEGER, _size INTEGER, duration INTEGER)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the URI, as MediaStore does for an insert.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File media(String name) {
        // mkdirs makes the DCIM folder under the external storage directory if it is missing; an
        // existing folder is left as is.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        return new File(dir, name);
    }

    private static String picture(int i) {
        // Gives the same path photo() wrote for index i, so the picked list in the intent can be
        // compared as strings.
        return media("9-photo-" + i + ".jpg").getPath();
    }

    private static File photo(String name, int color) throws IOException {
        File file = media(name);
        // A 90 by 160 image of one colour, written by ImageIO as a real, decodable JPEG.
        BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 90; x++) {
            for (int y = 0; y < 160; y++) {
                image.setRGB(x, y, color);
            }
        }
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** A clip file, with what the platform's media reader reports for it. */
    private static File clip(String name, long durationMs) throws IOException {
        File file = media(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds 4096 zero bytes, so it has a size. Everything the app learns about
            // the clip comes from the metadata registered below against its path.
            out.write(new byte[4096]);
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        return file;
    }

    private static void addImage(File file, long modifiedSeconds) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        // The size is read after the file is written, and DATE_MODIFIED is given in seconds.
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, modifiedSeconds);
        App.getApp().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    public static void addVideo(File file, long durationMs, long modifiedSeconds) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, modifiedSeconds);
        // The duration is stored in the index as well as in the retriever metadata; callers pass
        // the same value to both.
        row.put(MediaStore.Video.VideoColumns.DURATION, durationMs);
        App.getApp().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    // ---------------------------------------------------------------- screens

    private static RecyclerView grid(TCChooseGalleryActivity gallery) {
        SlidingTabLayout tabs = gallery.findViewById(R.id.gallery_slide_tab);
        // Looks up the grid in the current tab's fragment, so it follows a tab switch.
        return tabs.getCurrentFragment().getView().findViewById(R.id.recycler_view_gallery);
    }

    private static void pick(RecyclerView grid, int position) {
        // The click goes to the thumbnail view, not the row.
        grid.getChildAt(position).findViewById(R.id.iv_thumb).performClick();
        idle(0);
    }

    private static File workDir(Activity activity) {
        return new File(StorageUtils.getDiskWorkDir(activity));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    private static void clickText(View root, String text) {
        // contentEquals compares the view's text as a CharSequence. Every matching view in the
        // subtree is clicked, and the search still descends after a match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
            idle(0);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** A finger down and up on the view. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share down time t and event time t + 50, at the view's centre, and go
            // straight to the view rather than through the window.
            MotionEvent e = MotionEvent.obtain(t, t + 50, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        idle(0);
    }

    /** Lets the main looper run what is due, after moving the clock on by ms. */
    private static void idle(long ms) {
        // With ms of zero, only tasks that are already due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View root, int id) {
        // Throws a ClassCastException if the id is not a TextView, and a NullPointerException if
        // it is not found under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
