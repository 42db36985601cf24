/*
 * Runs the short-video editor end to end under Robolectric with native graphics. Each test
 * prepares a device (mounted storage, permissions, a media index) and writes a small MP4-shaped
 * file. It registers what the shadow media reader and extractor report for that file, then walks
 * the screens a user would: camera, gallery, cutter, editor, music, cover and album. Started
 * intents and results pass between the separately built activities by hand, and work on other
 * threads is awaited with waitUntil, which moves the main looper's clock between checks.
 * startDevice and signIn set the server and user fields; signIn starts the device when no server
 * exists, so a test that calls only startDevice stays signed out.
 */
package com.telvibex.tmt.shortvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;
import backend.Content;
import backend.Model.User;
import backend.Music;
import backend.Storage;

import com.technow.tmt.R;
import com.telvibex.tmt.App;
import com.telvibex.tmt.TestBackend;
import com.telvibex.tmt.activity.CreationScreensTest;
import com.telvibex.tmt.activity.LocalAlbumActivity;
import com.telvibex.tmt.activity.LoginActivity;
import com.telvibex.tmt.album.DraftsFragment;
import com.telvibex.tmt.bean.localvideo.LocalAlbum;
import com.telvibex.tmt.shortvideo.cover.TSCoverActivity;
import com.telvibex.tmt.shortvideo.edit.filter.FilterAdapter;
import com.telvibex.tmt.shortvideo.edit.paster.view.TSPasterOperationView;
import com.telvibex.tmt.shortvideo.edit.thumbnail.ThumbnailProgressView;
import com.telvibex.tmt.shortvideo.gallery.TCChooseGalleryActivity;
import com.telvibex.tmt.shortvideo.music.LocalFragment;
import com.telvibex.tmt.utils.PreferenceHelper;
import com.telvibex.tmt.utils.StoragePaths;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.UserUtils;

import com.flyco.tablayout.SlidingTabLayout;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The editor's jobs, from a video file through the trim screen: filter, time effect, music,
 * sticker, cover, description and publish; a draft and the drafts list; the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditScreensTest {
    /**
     * Milliseconds in one day, used for the sign-in expiry.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * The size every test video reports and the cutter's extras carry.
     */
    private static final int WIDTH = 360;
    private static final int HEIGHT = 640;
    /** The colour of the frames in each second of a test video. */
    private static final int[] SECOND_COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};
    /**
     * Static counter, so each signed-in account gets its own phone number and nickname.
     */
    private static int nextPhone = 0;
    /**
     * Set by startDevice; signIn checks it for null to know whether the device still needs
     * starting.
     */
    private BackendServer server;
    private User user;

    @Test
    public void cutterKeepsAtLeastThreeSeconds() throws IOException {
        signIn();
        // A 2500 ms video: the duration label shows 2s, below the three seconds the next tap
        // requires.
        TSCutterActivity cutter = openCutter(video("i8-short.mp4", 2500));
        assertEquals("2s", text(cutter, R.id.tv_choose_duration));

        // The tap is refused with a toast, the screen stays open, and no work_progress fragment is
        // added, so no trim starts.
        click(cutter.findViewById(R.id.btn_next));
        assertEquals(cutter.getString(R.string.Cutter_video_limit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(cutter.isFinishing());
        assertNull(cutter.getSupportFragmentManager().findFragmentByTag("work_progress"));
    }

    @Test
    public void editedVideoIsPublished() throws IOException {
        signIn();
        File source = video("i8-beach.mp4", 5000);
        ActivityController<TSEditActivity> editor = openEditor(source);
        TSEditActivity edit = editor.get();

        // A filter: the fourth look, framed in the list.
        click(edit.findViewById(R.id.btn_filter));
        RecyclerView filters = waitForView(edit, R.id.filter_rv_list);
        // Position 3, the fourth filter, is recorded by the adapter as selected.
        click(filters.findViewHolderForAdapterPosition(3).itemView);
        assertEquals(3, ((FilterAdapter) filters.getAdapter()).getCurrentSelectedPos());

        // A time effect: reverse, from the motion panel's time tab.
        click(edit.findViewById(R.id.btn_motion));
        click(waitForView(edit, R.id.ts_tab_timefilter));
        click(waitForView(edit, R.id.timefilter_rl_reverse));
        assertTrue(edit.findViewById(R.id.timefilter_rl_reverse).isSelected());
        // The editor reports reverse as time filter type 3.
        assertEquals(3, edit.getTimeFilterType());

        // Music: the panel opens the music screen, which hands back a track of the server's.
        click(edit.findViewById(R.id.btn_music));
        waitForView(edit, R.id.ts_bgm_volume_seek);
        // Opening the music panel also starts the music screen for a result, with the video's 5000
        // ms as its duration extra.
        ShadowActivity.IntentForResult musicRequest = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MusicActivity.class.getName(), musicRequest.intent.getComponent().getClassName());
        assertEquals(5000, musicRequest.intent.getLongExtra("duration", 0));
        Music.Track track = server.tracks().get(0);
        // The result carries the downloaded file's path, the track's name and id, and a 3000 ms
        // length.
        shadowOf(edit).receiveResult(musicRequest.intent, Activity.RESULT_OK, new Intent()
                .putExtra("path", downloaded(track).getPath()).putExtra("music_name", track.name)
                .putExtra("video_add_music_id", track.id).putExtra("duration", 3000));
        // Once a track arrives, the music volume seek bar is enabled at 50.
        DiscreteSeekBar musicVolume = edit.findViewById(R.id.ts_bgm_volume_seek);
        assertTrue(musicVolume.isEnabled());
        assertEquals(50, musicVolume.getProgress());

        // A sticker from the server's list: downloaded, then placed on the video.
        click(edit.findViewById(R.id.btn_paster));
        RecyclerView stickers = waitForView(edit, R.id.paster_recycler_view);
        // The list fills from the server asynchronously, one row for each sticker.
        waitUntil(() -> stickers.getAdapter().getItemCount() == server.stickers().size());
        ViewGroup layer = edit.findViewById(R.id.paster_container);
        click(stickers.findViewHolderForAdapterPosition(0).itemView);
        waitUntil(() -> layer.getChildCount() == 1);
        // The extra half second shows that no second copy of the sticker gets placed later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, layer.getChildCount());
        // The sticker's image sits in a folder named after the sticker, inside the sticker dir.
        assertTrue(new File(StorageUtils.getDiskPasterDir(edit), server.stickers().get(0).name + "/image.webp").isFile());

        // A cover: the frame at about 2.5 s, picked on the cover screen's strip.
        click(edit.findViewById(R.id.video_cover_view));
        ShadowActivity.IntentForResult coverRequest = shadowOf(edit).getNextStartedActivityForResult();
        // The editor is paused while the cover screen runs and resumed after its result, as the
        // platform would do.
        editor.pause();
        ActivityController<TSCoverActivity> coverScreen = Robolectric.buildActivity(TSCoverActivity.class,
                coverRequest.intent).setup();
        TSCoverActivity cover = coverScreen.get();
        waitUntil(() -> cover.findViewById(R.id.btn_sure).getVisibility() == View.VISIBLE);
        ThumbnailProgressView strip = cover.findViewById(R.id.editer_video_progress_view);
        // Dragging half of the strip's total thumbnail width moves the pick to the middle of the 5
        // s video, 2.5 s; t = 2500 falls in second 2, which is blue.
        drag((View) strip.getChildAt(0), strip.getThumbnailCount() * strip.getThumbnailWidth() / 2);
        click(cover.findViewById(R.id.btn_sure));
        waitUntil(cover::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cover).getResultCode());
        // A null data intent is enough, since after resume the cover view shows the blue frame.
        shadowOf(edit).receiveResult(coverRequest.intent, Activity.RESULT_OK, null);
        editor.resume();
        assertColour(Color.BLUE, ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.video_cover_view)).getDrawable()).getBitmap());

        // A description, typed in the input dialog.
        click(edit.findViewById(R.id.video_publish_desc));
        Dialog input = ShadowDialog.getLatestDialog();
        // The first EditText and the first Button found depth-first in the dialog's tree serve as
        // the input and its confirm button.
        EditText description = find(input.getWindow().getDecorView(), EditText.class);
        description.setText("i8 beach day #sunset");
        click(find(input.getWindow().getDecorView(), Button.class));
        assertEquals("i8 beach day #sunset", text(edit, R.id.video_publish_desc));

        // Publish: the editor closes, the work is made and sent; the server holds it.
        long recordTime = edit.getIntent().getLongExtra("time", 0);
        click(edit.findViewById(R.id.video_publish));
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The upload is done once the server holds a work by this user and the local work file
        // named by the record time has been removed.
        waitUntil(() -> workOf(user) != null && !new File(StorageUtils.getDiskWorkVideoPath(App.getApp(), recordTime)).exists());
        Content.Work work = workOf(user);
        assertEquals("i8 beach day #sunset", work.description);
        assertEquals(track.id, work.musicId);
        // The uploaded video matches the source file byte for byte.
        assertArrayEquals(Files.readAllBytes(source.toPath()), stored(work.videoPath));
        byte[] coverJpeg = stored(work.coverPath);
        // The uploaded cover JPEG decodes to roughly blue.
        assertColour(Color.BLUE, BitmapFactory.decodeByteArray(coverJpeg, 0, coverJpeg.length));
    }

    @Test
    public void draftNeedsSignInThenIsListedInDrafts() throws IOException {
        // The device is started but nobody is signed in, so the first save is refused.
        startDevice();
        File source = video("i8-park.mp4", 4000);
        TSEditActivity edit = openEditor(source).get();

        click(edit.findViewById(R.id.video_save));
        assertEquals(edit.getString(R.string.bbclip_login_first), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // The same editor stays open across the sign-in.
        signIn();
        long recordTime = edit.getIntent().getLongExtra("time", 0);
        // The draft is expected in this user's drafts folder, named by the record time plus .mp4.
        File draft = new File(StoragePaths.getDraftsPath(App.getApp(), user.id), recordTime + ".mp4");
        describe(draft.getPath(), 4000); // the saved copy reads as the same video
        click(edit.findViewById(R.id.video_save));
        waitUntil(() -> edit.getString(R.string.ts_save_draft_success).equals(ShadowToast.getTextOfLatestToast()));
        // A successful save disables the save button.
        assertFalse(edit.findViewById(R.id.video_save).isEnabled());
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(draft.toPath()));

        // The drafts tab of the local album lists it.
        LocalAlbumActivity album = Robolectric.buildActivity(LocalAlbumActivity.class,
                new Intent(App.getApp(), LocalAlbumActivity.class).putExtra("currentTab", 1)).setup().get();
        // currentTab 1 selects the drafts tab; the fragment is picked out from the album's
        // fragments by its type.
        DraftsFragment drafts = null;
        for (Fragment f : album.getSupportFragmentManager().getFragments()) {
            if (f instanceof DraftsFragment) {
                drafts = (DraftsFragment) f;
            }
        }
        // The grid loads asynchronously and must hold exactly the one draft, by its absolute path.
        GridView grid = drafts.getView().findViewById(R.id.album_grid);
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals(draft.getAbsolutePath(), ((LocalAlbum) grid.getAdapter().getItem(0)).getVideoPath());
    }

    @Test
    public void bundledSoundEffectsAndStickersWhenTheServerFails() throws IOException {
        signIn();
        TSEditActivity edit = openEditor(video("i8-garden.mp4", 3000)).get();

        // The sound effects that come with the app: "none" first, then the bundled list.
        click(edit.findViewById(R.id.btn_sound));
        RecyclerView effects = waitForView(edit, R.id.sound_effects_recycler_view);
        // Five rows: the none row plus four effects bundled with the app.
        assertEquals(5, effects.getAdapter().getItemCount());
        // Tapping the first bundled effect's icon shows its name as a toast.
        click(effects.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_sound_effects));
        assertEquals("applause", ShadowToast.getTextOfLatestToast());
        edit.onBackPressed();

        // The server no longer takes the app's token, so the sticker list fails (20001): the
        // stickers that come with the app are offered, ready to place.
        PreferenceHelper.getInstance().putString(PreferenceHelper.APP_TOKEN, "i8-expired");
        click(edit.findViewById(R.id.btn_paster));
        RecyclerView stickers = waitForView(edit, R.id.paster_recycler_view);
        // Three bundled stickers, each named smile, sun or bubbles.
        waitUntil(() -> stickers.getAdapter().getItemCount() == 3);
        ViewGroup layer = edit.findViewById(R.id.paster_container);
        click(stickers.findViewHolderForAdapterPosition(0).itemView);
        waitUntil(() -> layer.getChildCount() == 1);
        String placed = ((TSPasterOperationView) layer.getChildAt(0)).getPasterName();
        // The message is the placed name, so a failure shows which sticker appeared.
        assertTrue(placed, Arrays.asList("smile", "sun", "bubbles").contains(placed));
    }

    /** The music panel's Local button opens the picker on its Local tab, signed in or not. */
    @Test
    public void musicPanelsLocalButtonOpensTheLocalTab() throws IOException {
        signIn();
        TSEditActivity edit = openEditor(video("i18-local.mp4", 3000)).get();
        click(edit.findViewById(R.id.btn_music));
        waitForView(edit, R.id.ts_sdk_music_local);
        shadowOf(edit).getNextStartedActivityForResult(); // the picker the panel opens on its Online tab
        click(edit.findViewById(R.id.ts_sdk_music_local));
        Intent local = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The same intent is opened again after sign-out and must still show the Local page.
        assertEquals(LocalFragment.class, shownPage(local));
        UserUtils.deleteAuthInfo();
        assertEquals(LocalFragment.class, shownPage(local));
    }

    /**
     * Builds the music screen from the intent, runs the main looper, and returns the class of the
     * fragment its tab layout shows.
     */
    private static Class<?> shownPage(Intent picker) {
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, picker).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ((SlidingTabLayout) music.findViewById(R.id.slide_tab)).getCurrentFragment().getClass();
    }

    /**
     * Picks the video as a user does: the camera screen's gallery button, the gallery's pick and the
     * trim screen's whole clip; each result goes back as the app hands it on, and the camera screen
     * opens the editor with what it got.
     */
    private ActivityController<TSEditActivity> openEditor(File video) {
        TXCameraActivity camera = Robolectric.buildActivity(TXCameraActivity.class).setup().get();
        click(camera.findViewById(R.id.rl_switch_gallery));
        ShadowActivity.IntentForResult toGallery = shadowOf(camera).getNextStartedActivityForResult();
        TCChooseGalleryActivity gallery = Robolectric.buildActivity(TCChooseGalleryActivity.class, toGallery.intent)
                .setup().visible().get();
        RecyclerView grid = ((SlidingTabLayout) gallery.findViewById(R.id.gallery_slide_tab)).getCurrentFragment()
                .getView().findViewById(R.id.recycler_view_gallery);
        // Exactly one thumbnail: the video that video() added to the media index.
        waitUntil(() -> grid.getChildCount() == 1);
        click(grid.getChildAt(0).findViewById(R.id.iv_thumb));
        click(gallery.findViewById(R.id.btn_ok));
        ShadowActivity.IntentForResult toCutter = shadowOf(gallery).getNextStartedActivityForResult();
        TSCutterActivity cutter = cutter(toCutter.intent);
        // Next with the whole clip; the cutter finishes with a result for a clip of three seconds
        // or more.
        click(cutter.findViewById(R.id.btn_next));
        waitUntil(cutter::isFinishing);
        // Each result is handed up one level: from the cutter to the gallery, which then finishes,
        // and from the gallery to the camera.
        shadowOf(gallery).receiveResult(toCutter.intent, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());
        assertTrue(gallery.isFinishing());
        shadowOf(camera).receiveResult(toGallery.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        Intent toEditor = shadowOf(camera).getNextStartedActivity();
        // The whole clip keeps the source path all the way to the editor.
        assertEquals(video.getPath(), toEditor.getStringExtra("key_video_editer_path"));
        ActivityController<TSEditActivity> editor = Robolectric.buildActivity(TSEditActivity.class, toEditor).setup();
        // The publish button shows once the first thumbnail, the cover, is in.
        waitUntil(() -> editor.get().findViewById(R.id.video_publish).getVisibility() == View.VISIBLE);
        return editor;
    }

    private TSCutterActivity openCutter(File video) {
        Bundle extras = new Bundle();
        extras.putInt("type", 8);
        extras.putString("key_video_editer_path", video.getPath());
        extras.putInt("width", WIDTH);
        extras.putInt("height", HEIGHT);
        // The time extra is the record time, the value later read from the editor's intent to name
        // work and draft files.
        extras.putLong("time", System.currentTimeMillis());
        return cutter(new Intent(App.getApp(), TSCutterActivity.class).putExtras(extras));
    }

    private TSCutterActivity cutter(Intent intent) {
        TSCutterActivity cutter = Robolectric.buildActivity(TSCutterActivity.class, intent).setup().get();
        // The duration label turns visible once the cutter has read the video.
        waitUntil(() -> cutter.findViewById(R.id.tv_choose_duration).getVisibility() == View.VISIBLE);
        return cutter;
    }

    // ---------------------------------------------------------------- set-up

    /**
     * A device with storage mounted (200 MB free), camera and storage allowed, so the app's start
     * copies its bundled sound effects and stickers, and a media index for the gallery; the app and
     * its uploads pointed at the server.
     */
    private void startDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage root reports 50000 of its 100000 blocks free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        shadowOf((App) App.getApp()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Media queries go to the shared test provider that CreationScreensTest.addVideo fills;
        // onCreate then runs again now that storage and permissions are in place.
        Robolectric.setupContentProvider(CreationScreensTest.MediaRows.class, MediaStore.AUTHORITY);
        ((App) App.getApp()).onCreate();
        server = TestBackend.startWithAppToken();
    }

    /** A phone account signed in and stored as LoginActivity.handleLoginResponse stores it. */
    private void signIn() {
        // Starts the device on first use; a test that already called startDevice keeps its server.
        if (server == null) {
            startDevice();
        }
        String phone = "98800000" + String.format("%02d", nextPhone++);
        // The counter has already moved on, so the first account's nickname ends in 1.
        user = server.addUser(phone, "91", "secret1", "i8 editor " + nextPhone);
        String authToken = server.signIn(user.id);
        // The expiry 30 days ahead keeps the stored sign-in valid during the test.
        UserUtils.saveAuthInfo(phone, System.currentTimeMillis() + 30 * DAY, "91", phone, "secret1", authToken,
                user.id, user.nickName, null, 19, true);
    }

    /**
     * A small video file (an MP4's ftyp box and a media box) in the device's media index, and what
     * the device's media reader reports for it: its length, 360x640, 10 frames a second, each
     * second's frames of one colour.
     */
    private static File video(String name, long durationMs) throws IOException {
        File file = new File(App.getApp().getExternalFilesDir("test-videos"), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                    'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
            // Four bytes for each millisecond: a 5000 ms video gets 20000 media bytes.
            byte[] media = new byte[(int) durationMs * 4];
            for (int i = 0; i < media.length; i++) {
                // A repeating byte pattern, so copies can be compared byte by byte.
                media[i] = (byte) (i * 31);
            }
            // The mdat header's size is the payload plus its own 8 header bytes, 20008 for 5000
            // ms.
            out.write(new byte[]{0, 0, (byte) ((media.length + 8) >> 8), (byte) (media.length + 8), 'm', 'd', 'a', 't'});
            out.write(media);
        }
        // Registered with the media reader and with the media index, so both the gallery and the
        // editor see it.
        describe(file.getPath(), durationMs);
        CreationScreensTest.addVideo(file, durationMs, System.currentTimeMillis() / 1000);
        return file;
    }

    /** Tells the platform's media reader what the video at path holds (see video()). */
    private static void describe(String path, long durationMs) {
        // Metadata is keyed by path, so a copy at another path, such as a draft, needs its own
        // call.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + WIDTH);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + HEIGHT);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, WIDTH, HEIGHT);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        // The extractor reports one AVC track with the size, frame rate and length in
        // microseconds.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[0]);
        // One frame for every 100 ms (10 a second); addFrame takes the time in microseconds.
        for (long t = 0; t < durationMs; t += 100) {
            Bitmap frame = Bitmap.createBitmap(WIDTH / 10, HEIGHT / 10, Bitmap.Config.ARGB_8888);
            // The second picks the colour: t = 2500 gives index 2, blue, and past five seconds the
            // list wraps back to red.
            frame.eraseColor(SECOND_COLOURS[(int) (t / 1000) % SECOND_COLOURS.length]);
            ShadowMediaMetadataRetriever.addFrame(path, t * 1000, frame);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Runs the main looper, its clock moving on, until the condition holds (work runs on other threads). */
    private static void waitUntil(BooleanSupplier condition) {
        // Fails the test after 15 s of wall time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            // Moving the looper 50 ms at a time runs delayed posts, and the short sleep gives
            // background threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The first work owned by owner, or null while none has been uploaded.
     */
    private Content.Work workOf(User owner) {
        for (Content.Work w : server.works()) {
            if (owner.id.equals(w.ownerId)) {
                return w;
            }
        }
        return null;
    }

    /**
     * The bytes stored at path; fails the test when no object matches.
     */
    private byte[] stored(String path) {
        for (Storage.S3Object o : server.storedObjects()) {
            if (o.path().equals(path)) {
                return o.bytes;
            }
        }
        throw new AssertionError("nothing stored at " + path);
    }

    /** The server's track where the music screen downloads it (the MD5 of its address, in the music folder). */
    private File downloaded(Music.Track track) throws IOException {
        String url = server.baseUrl() + track.filePath;
        // The file name is the MD5 of the base URL plus the track's file path, where the music
        // screen looks for the download.
        File file = new File(StorageUtils.getDiskMusicDir(App.getApp()), UserUtils.stringToMD5(url));
        for (Storage.S3Object o : server.storedObjects()) {
            if (o.path().equals(track.filePath)) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(o.bytes);
                }
            }
        }
        // Fails if no stored object matched the track's path.
        assertTrue(file.length() > 0);
        return file;
    }

    /** A finger dragging the view dx pixels to the left, slowly enough not to fling. */
    private static void drag(View view, int dx) {
        // The drag starts at three quarters of the width and at mid height.
        float x = view.getWidth() * 0.75f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int steps = 10;
        touch(view, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= steps; i++) {
            // Ten moves, 50 ms apart, each a tenth of dx further left.
            touch(view, t + i * 50, MotionEvent.ACTION_MOVE, x - dx * i / (float) steps, y);
        }
        // A last move at the end point after a 400 ms pause brings the release speed to about
        // zero, so the drag ends without a fling.
        touch(view, t + steps * 50 + 400, MotionEvent.ACTION_MOVE, x - dx, y);
        touch(view, t + steps * 50 + 420, MotionEvent.ACTION_UP, x - dx, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void touch(View view, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The middle of the picture is near the given colour (a JPEG keeps colours only roughly). */
    private static void assertColour(int expected, Bitmap bitmap) {
        assertNotNull(bitmap);
        // The centre pixel; distance adds the three channel differences and must stay under 60, so
        // (0, 10, 240) against pure blue gives 25 and passes.
        int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int distance = Math.abs(Color.red(actual) - Color.red(expected)) + Math.abs(Color.green(actual) - Color.green(expected))
                + Math.abs(Color.blue(actual) - Color.blue(expected));
        assertTrue(String.format("colour %08x, expected about %08x", actual, expected), distance < 60);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, the root first; returns the first match, or null.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view once an opened panel has slid in. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T waitForView(Activity activity, int id) {
        // isShown needs the view and all its parents visible, so a panel still hidden doesn't
        // count; the extra 500 ms lets the slide-in finish.
        waitUntil(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (T) activity.findViewById(id);
    }

    /** A tap; the main looper then runs what the tap posted. */
    private static void click(View view) {
        // Idling the main looper runs what the tap posted before the caller checks the result.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
