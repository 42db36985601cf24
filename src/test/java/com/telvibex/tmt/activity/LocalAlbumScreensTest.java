/*
 * Robolectric tests for LocalAlbumActivity, which has two tabs. The sent tab lists this account's
 * failed uploads, and they can be sent again or deleted. The drafts tab opens a draft in
 * TSCutterActivity or deletes it. The @Before method mounts external storage, grants storage
 * permissions, starts the backend and signs in with a fresh phone. Each test then writes its files
 * and database rows before building the activity, so the activity finds them when it first loads.
 * grid() follows whichever tab is current, and the edit, pick and delete steps each idle the main
 * looper before the next step.
 */
package com.telvibex.tmt.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import backend.BackendServer;
import backend.Model.User;

import com.flyco.tablayout.SlidingTabLayout;
import com.technow.tmt.R;
import com.telvibex.tmt.App;
import com.telvibex.tmt.TestBackend;
import com.telvibex.tmt.album.AlbumFragment;
import com.telvibex.tmt.album.DraftsFragment;
import com.telvibex.tmt.bean.localvideo.LocalAlbum;
import com.telvibex.tmt.db.DBUtils;
import com.telvibex.tmt.shortvideo.TSCutterActivity;
import com.telvibex.tmt.shortvideo.publish.PublishJobsTest.Events;
import com.telvibex.tmt.shortvideo.publish.PublishManager;
import com.telvibex.tmt.utils.StoragePaths;
import com.telvibex.tmt.utils.UserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The local album: the sent list (send again, delete) and the drafts (open in the cutter, delete). */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class LocalAlbumScreensTest {
    /**
     * Kept across tests so every sign-in uses its own phone; 0 gives "9109000000".
     */
    private static int nextPhone = 0;
    private User user;

    @Before
    public void signIn() {
        // The album reads from external storage, so the shadow environment has to report it as
        // mounted and readable before the activity loads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        BackendServer server = TestBackend.startWithAppToken();
        user = SettingsScreensTest.signIn(server, "91090000" + String.format("%02d", nextPhone++), "secret9", 19);
    }

    @Test
    public void theSentListShowsThisAccountsFailedSendsAndDeletesOne() throws IOException {
        // Two sends belong to the signed-in account and one to another account, so the grid count
        // shows the sends are filtered by account.
        LocalAlbum kept = sent(UserUtils.getAccountID(), 1000L, "9 kept");
        LocalAlbum drop = sent(UserUtils.getAccountID(), 2000L, "9 delete me");
        sent("someone-else", 3000L, "9 not mine");
        LocalAlbumActivity album = Robolectric.buildActivity(LocalAlbumActivity.class).setup().visible().get();
        GridView grid = grid(album);
        assertEquals(2, grid.getCount());
        // album_error is the marker shown on a failed send; grid.getChildAt works here because
        // visible() laid the grid out.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.album_error).getVisibility());

        // select_edit switches the grid into picking mode; the item click that follows picks a row
        // rather than opening it.
        album.findViewById(R.id.select_edit).performClick();
        idle();
        // Position 1 holds the send at 2000, the one deleted below; the test shows this when the
        // 1000 send is the one left.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        View page = (View) grid.getParent();
        assertEquals(View.VISIBLE, page.findViewById(R.id.album_resend).getVisibility());
        delete(album, page);
        TestBackend.waitFor(() -> !new File(drop.getVideoPath()).exists() && !new File(drop.getCover()).exists());
        assertEquals(1, grid.getCount());
        List<LocalAlbum> left = DBUtils.getManage().getSendsAlbumsByAccountId(UserUtils.getAccountID());
        assertEquals(1, left.size());
        assertEquals(kept.getRecordTime(), left.get(0).getRecordTime());
        assertTrue(new File(kept.getVideoPath()).exists());
        // The other account's send is still in the database, along with the kept one, so deletion
        // removed only the picked row.
        assertEquals(2, DBUtils.getManage().getSendsAlbums().size());
    }

    @Test
    public void aFailedSendIsSentAgain() throws IOException {
        // Replaces the backend started by @Before for this test; the work created by the resend is
        // looked up on this server.
        BackendServer server = TestBackend.start();
        sent(UserUtils.getAccountID(), 4000L, "9 send again");
        LocalAlbumActivity album = Robolectric.buildActivity(LocalAlbumActivity.class).setup().visible().get();
        GridView grid = grid(album);
        album.findViewById(R.id.select_edit).performClick();
        idle();
        // All of them picked at once offers the resend as one picked does.
        View page = (View) grid.getParent();
        // The select-all control picks the single send here.
        page.findViewById(R.id.album_all_ck_layout).performClick();
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.album_resend).getVisibility());
        Events events = new Events();
        PublishManager.getInstance().addPublishListener(events);
        // The listener is removed in finally so that a failed wait does not leave it attached to
        // the shared PublishManager for later tests.
        try {
            page.findViewById(R.id.album_resend).performClick();
            // The whole publish ends here: the work is made and the listeners are told.
            TestBackend.waitFor(() -> events.log.contains("success") || events.log.contains("fail"));
        } finally {
            PublishManager.getInstance().removePublishListener(events);
        }
        // The last logged event has to be "success", so a "fail" that ends the wait fails the
        // test.
        assertEquals("success", events.log.get(events.log.size() - 1));
        assertEquals(user.id, server.works().stream().filter(w -> "9 send again".equals(w.description))
                .findFirst().get().ownerId);
    }

    @Test
    public void aDraftOpensInTheCutterAndIsDeleted() throws IOException {
        // The draft is filed under this time, so its file name is time + ".mp4".
        long time = 1600000000000L;
        File edited = file("9-edited.mp4");
        assertTrue(AlbumFragment.saveDrafts(App.getApp(), time, edited.getPath(), false));
        // The path is derived from the user's drafts folder and the time exactly as the assertions
        // below expect it.
        String draft = StoragePaths.getDraftsPath(App.getApp(), user.id) + "/" + time + ".mp4";
        // Robolectric knows nothing about media files, so the draft's duration (4000 ms), size
        // (540 by 960) and rotation are registered for its path. The cutter intent's width and
        // height come from these values.
        metadata(draft, "4000", "540", "960");
        LocalAlbumActivity album = Robolectric.buildActivity(LocalAlbumActivity.class).setup().visible().get();
        // The drafts page is made beside the first one and scanned in the background; a tap on its
        // tab comes after that (the tab's Edit button follows what the page holds when it is picked).
        GridView grid = album.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DraftsFragment).findFirst().get().getView().findViewById(R.id.album_grid);
        TestBackend.waitFor(() -> grid.getCount() == 1);
        clickText(album.findViewById(R.id.slide_tab), album.getString(R.string.fragment_drafts));
        // Once the Drafts tab is current, grid() resolves to this same grid.
        assertEquals(grid, grid(album));
        // getChildCount counts laid-out rows, so this waits until the row exists as a view and can
        // be clicked.
        TestBackend.waitFor(() -> grid.getChildCount() == 1);
        assertEquals(View.VISIBLE, album.findViewById(R.id.select_edit).getVisibility());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent cut = shadowOf(album).getNextStartedActivity();
        assertEquals(TSCutterActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(draft, cut.getStringExtra("key_video_editer_path"));
        assertEquals(540, cut.getIntExtra("width", 0));
        assertEquals(960, cut.getIntExtra("height", 0));

        album.findViewById(R.id.select_edit).performClick();
        idle();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        View page = (View) grid.getParent();
        delete(album, page);
        TestBackend.waitFor(() -> !new File(draft).exists());
        assertEquals(0, grid.getCount());
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(album.getString(R.string.data_no_content),
                ((TextView) page.findViewById(R.id.loading_data_error_tips)).getText().toString());
        assertFalse(album.findViewById(R.id.select_edit).isShown());
        // Deleting the draft leaves the source file that saveDrafts was given.
        assertTrue(edited.exists());
    }

    /** Deletes what is picked, after the confirmation. */
    private static void delete(LocalAlbumActivity album, View page) {
        View delete = page.findViewById(R.id.album_delete);
        // The delete button is shown only while something is picked, so this also checks that the
        // pick took effect.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle();
        // The delete waits for confirmation in a dialog, and the dialog's OK button is pressed by
        // its label.
        SettingsScreensTest.clickDialogButton(album.getString(android.R.string.ok));
        idle();
    }

    /** A send that failed, stored as the sending view stores it. */
    private static LocalAlbum sent(String accountId, long recordTime, String description) throws IOException {
        LocalAlbum album = new LocalAlbum();
        album.setAccountID(accountId);
        album.setRecordTime(recordTime);
        // A status of -1 marks the send as failed, which the sent tab shows with its error marker.
        album.setStatus(-1);
        // The file names come from recordTime, so sends with different times never share a file.
        album.setVideoPath(file(recordTime + "_work.mp4").getPath());
        album.setCover(file(recordTime + ".bbcp").getPath());
        album.setDescription(description);
        // 0.5625 is 9/16, the ratio of a portrait 9:16 video.
        album.setRatio(0.5625f);
        album.setRecordVideoType(7);
        album.setCreateTime("2024-01-02_10-00-00");
        DBUtils.getManage().saveSendsAlbum(album);
        return album;
    }

    private static File file(String name) throws IOException {
        // The files live under the app's external "work" folder; mkdirs creates it on first use
        // and does nothing if it exists.
        File file = new File(App.getApp().getExternalFilesDir("work"), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The body is "9 " plus the name, so every file is non-empty and different from the
            // others.
            out.write(("9 " + name).getBytes("UTF-8"));
        }
        return file;
    }

    private static void metadata(String path, String durationMs, String width, String height) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
    }




    private static GridView grid(LocalAlbumActivity album) {
        SlidingTabLayout tabs = album.findViewById(R.id.slide_tab);
        // Uses the tab layout's current fragment, so the result changes when another tab is
        // picked.
        return tabs.getCurrentFragment().getView().findViewById(R.id.album_grid);
    }

    private static void clickText(View root, String text) {
        // contentEquals compares the text with the CharSequence, so styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
            idle();
        }
        // Walks the whole view tree depth-first, and it does not stop at the first match; every
        // TextView with that text gets clicked.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /**
     * Runs only what is already due on the main looper; the clock does not move forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
