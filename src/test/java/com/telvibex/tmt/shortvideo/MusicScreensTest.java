/*
 * Drives the music picker, its search screen and a category screen under Robolectric against a
 * test backend, checking what each returns or shows. Each test signs in (or clears auth) and opens
 * the picker with openPicker. It then reaches rows through list and row, which scroll the
 * RecyclerView and advance the paused main looper in waitFor's 50 ms steps until the wanted view
 * exists. device runs before each test: it grants storage and installs a media-info provider that
 * gives each WAV in the music directory its header length via wavMillis. The server and user
 * fields are set by signIn (or directly in the guest test) and read when assertions compare
 * screens with backend state.
 */
package com.telvibex.tmt.shortvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import backend.BackendServer;
import backend.Model.User;
import backend.Music;

import com.technow.tmt.R;
import com.telvibex.tmt.App;
import com.telvibex.tmt.TestBackend;
import com.telvibex.tmt.shortvideo.music.CollectionFragment;
import com.telvibex.tmt.shortvideo.music.MusicFileUtils;
import com.telvibex.tmt.shortvideo.music.OnlineFragment;
import com.telvibex.tmt.shortvideo.music.bean.MediaEntity;
import com.telvibex.tmt.user.HeaderFooterAdapter;
import com.telvibex.tmt.utils.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The music picker's jobs: pick an online track (downloaded, then returned), favourite one and find
 * it under Favourites, search by name, a category's tracks; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MusicScreensTest {
    /**
     * Static, so it keeps counting across the tests of one run: the first signIn gets suffix "00",
     * the next "01", giving each test its own user.
     */
    private static int nextPhone = 0;
    private BackendServer server;
    private User user;

    /**
     * The device: storage granted and roomy; its player knows the length of the WAV files it opens;
     * frames come as waitFor moves the clock (a playing row's endless animation asks for them forever).
     */
    @Before
    public void device() {
        ShadowChoreographer.setPaused(true);
        shadowOf((android.app.Application) App.getApp()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The three counts are total, free and available blocks, so half the blocks show as free
        // to any free-space check.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // Consulted when a player is given a data source: it looks for a file in the music
        // directory whose DataSource equals that source and describes it with the file's own WAV
        // length; any other source gets null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The path built for an arbitrary name serves only to find the directory that
            // getMusicPath places music files in.
            File dir = new File(MusicFileUtils.getMusicPath(App.getApp(), "x")).getParentFile();
            // listFiles returns null while the directory does not exist yet (nothing downloaded),
            // so the loop then runs over an empty array.
            for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
                if (source.equals(DataSource.toDataSource(f.getPath()))) {
                    // A wav(2) file gives 2000 ms here, the same figure the first test expects
                    // back under DURATION_KEY.
                    return playing(wavMillis(f));
                }
            }
            return null;
        });
    }

    @Test
    public void pickingAnOnlineTrackDownloadsItThenReturnsPathNameIdAndDuration() throws IOException {
        signIn();
        byte[] audio = wav(2);
        Music.Track track = server.addTrack("I7 Monsoon Tune", "I7 Band", audio);
        MusicActivity picker = openPicker(MusicActivity.TAB_ONLINE);
        RecyclerView online = list(picker, 0);

        // Tapping the name area is what makes the select button appear, so the test waits for it
        // to become visible before tapping it.
        click(row(online, "I7 Monsoon Tune").findViewById(R.id.aliyun_music_name_layout));
        // The row is looked up again on each check, since the RecyclerView may rebind or replace
        // the view after the tap.
        waitFor(() -> row(online, "I7 Monsoon Tune").findViewById(R.id.aliyun_music_select)
                .getVisibility() == View.VISIBLE);
        click(row(online, "I7 Monsoon Tune").findViewById(R.id.aliyun_music_select));

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("I7 Monsoon Tune", result.getStringExtra(MusicActivity.MUSIC_NAME_KEY));
        // The track id comes back under a literal key rather than a MusicActivity constant.
        assertEquals(track.id, result.getStringExtra("video_add_music_id"));
        // wav(2) holds 32000 data bytes at 16000 bytes per second, so 2000 ms.
        assertEquals(2000, result.getIntExtra(MusicActivity.DURATION_KEY, 0));
        // Byte-for-byte equality shows the file at PATH_KEY holds the track exactly as the server
        // served it.
        assertArrayEquals(audio, Files.readAllBytes(new File(result.getStringExtra(MusicActivity.PATH_KEY)).toPath()));
    }

    @Test
    public void favouriteFromOnlineShowsUnderFavouritesAndUnfavouriteThereClearsBoth() {
        signIn();
        Music.Track track = server.addTrack("I7 Favourite Song", "I7 Band", wav(1));
        MusicActivity picker = openPicker(MusicActivity.TAB_ONLINE);
        RecyclerView online = list(picker, 0);

        click(row(online, "I7 Favourite Song").findViewById(R.id.aliyun_music_collection));
        // The favourite request finishes asynchronously; its success toast is the signal that the
        // backend has been updated.
        waitFor(() -> picker.getString(R.string.collection_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(track.id, server.favourites(user.id).get(0).id);
        // The online row's heart is selected once the favourite succeeded.
        assertTrue(row(online, "I7 Favourite Song").findViewById(R.id.aliyun_music_collection).isSelected());

        ((ViewPager) picker.findViewById(R.id.sliding_view_pager)).setCurrentItem(MusicActivity.TAB_COLLECTION);
        // list waits until the CollectionFragment has created its view, which happens only after
        // the page switch above.
        RecyclerView favourites = list(picker, MusicActivity.TAB_COLLECTION);
        waitFor(() -> names(favourites).contains("I7 Favourite Song"));
        // Exactly one favourite: the track appears once, not duplicated.
        assertEquals(1, names(favourites).size());

        click(row(favourites, "I7 Favourite Song").findViewById(R.id.aliyun_music_collection));
        waitFor(() -> picker.getString(R.string.dis_collection_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.favourites(user.id).isEmpty());
        // Unfavouriting on the Favourites tab also clears the selected state of the same track's
        // row on the Online tab.
        assertFalse(row(online, "I7 Favourite Song").findViewById(R.id.aliyun_music_collection).isSelected());
    }

    @Test
    public void searchByNameListsTheMatchesAndItsPickComesBackThroughThePicker() {
        signIn();
        Music.Track track = server.addTrack("I7 Search Anthem", "I7 Choir", wav(1));
        server.addTrack("I7 Other Piece", "I7 Choir", wav(1));
        MusicActivity picker = openPicker(MusicActivity.TAB_ONLINE);

        // Tapping the search field opens a separate screen instead of taking text, so the started
        // intent is captured next.
        click(picker.findViewById(R.id.et_search_txt));
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(SearchMusicActivity.class.getName(), intent.getComponent().getClassName());
        // The search screen is built from the very intent the picker sent, so the result can later
        // be routed back under that request.
        SearchMusicActivity search = Robolectric.buildActivity(SearchMusicActivity.class, intent).setup().visible().get();
        RecyclerView results = search.findViewById(R.id.recycle_list);
        TextView word = search.findViewById(R.id.et_search);
        // Lowercase and without the leading word, yet it must match only "I7 Search Anthem", not
        // the other track by the same artist.
        word.setText("search anthem");
        // Both key phases are sent here, while the empty-search test sends only ACTION_UP; a
        // search runs either way.
        word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> !names(results).isEmpty());
        assertEquals(List.of("I7 Search Anthem"), names(results));

        click(row(results, "I7 Search Anthem").findViewById(R.id.aliyun_music_name_layout));
        waitFor(() -> row(results, "I7 Search Anthem").findViewById(R.id.aliyun_music_select)
                .getVisibility() == View.VISIBLE);
        click(row(results, "I7 Search Anthem").findViewById(R.id.aliyun_music_select));
        assertTrue(search.isFinishing());
        // Robolectric does not deliver results between activities by itself; this hands the search
        // screen's result code and intent to the picker as the answer to its request.
        shadowOf(picker).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        // The picker finishes in turn, passing the search's pick on as its own result.
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(track.id, result.getStringExtra("video_add_music_id"));
        assertEquals("I7 Search Anthem", result.getStringExtra(MusicActivity.MUSIC_NAME_KEY));
        // wav(1) is 16000 data bytes at 16000 bytes per second, so 1000 ms.
        assertEquals(1000, result.getIntExtra(MusicActivity.DURATION_KEY, 0));
        assertTrue(new File(result.getStringExtra(MusicActivity.PATH_KEY)).isFile());
    }

    @Test
    public void aCategoryTileOpensThatCategorysTracks() {
        signIn();
        Music.Category category = server.addCategory("I7 Ghazal");
        server.addTrack("I7 Ghazal One", "I7 Poet", wav(1), category.id);
        server.addTrack("I7 Ghazal Two", "I7 Poet", wav(1), category.id);
        server.addTrack("I7 Not Ghazal", "I7 Poet", wav(1));
        MusicActivity picker = openPicker(MusicActivity.TAB_ONLINE);
        // The category grid is found from the window's root view, starting from the online list.
        GridView tiles = list(picker, 0).getRootView().findViewById(R.id.online_music_head);
        // The expected tile count is read from the server rather than fixed, so it holds whatever
        // categories the backend has.
        waitFor(() -> tiles.getAdapter().getCount() == server.categories().size());

        // The tile index is assumed to follow the order of server.categories().
        int tile = server.categories().indexOf(category);
        tiles.performItemClick(tiles.getChildAt(tile), tile, tile);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(MusicCategoryActivity.class.getName(), intent.getComponent().getClassName());
        MusicCategoryActivity screen = Robolectric.buildActivity(MusicCategoryActivity.class, intent).setup().visible().get();
        RecyclerView tracks = screen.findViewById(R.id.recycle_list);
        waitFor(() -> !names(tracks).isEmpty());

        assertEquals("I7 Ghazal", ((TextView) screen.findViewById(R.id.bbclip_title)).getText().toString());
        // The uncategorised track is left out, and the two category tracks keep the order they
        // were added in.
        assertEquals(List.of("I7 Ghazal One", "I7 Ghazal Two"), names(tracks));
    }

    @Test
    public void guestsGetNoFavouritesTabNorFavouriteButtons() {
        // The backend is started without signIn, and deleteAuthInfo removes any sign-in an earlier
        // test stored.
        server = TestBackend.startWithAppToken();
        UserUtils.deleteAuthInfo();
        server.addTrack("I7 Guest Tune", "I7 Band", wav(1));
        MusicActivity picker = openPicker(MusicActivity.TAB_ONLINE);

        // A guest's pager has two pages, one fewer than TAB_COLLECTION would need as a third tab
        // index.
        assertEquals(2, ((ViewPager) picker.findViewById(R.id.sliding_view_pager)).getAdapter().getCount());
        RecyclerView online = list(picker, 0);
        assertEquals(View.GONE, row(online, "I7 Guest Tune").findViewById(R.id.aliyun_music_collection).getVisibility());
    }

    @Test
    public void aSearchWithoutMatchesShowsTheEmptyState() {
        signIn();
        // Built without an intent, straight into the search screen.
        SearchMusicActivity search = Robolectric.buildActivity(SearchMusicActivity.class).setup().visible().get();
        TextView word = search.findViewById(R.id.et_search);
        word.setText("i7 nothing sounds like this");
        word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // loading_error serves as the empty state when the search finds nothing.
        waitFor(() -> search.findViewById(R.id.loading_error).getVisibility() == View.VISIBLE);
        assertTrue(names(search.findViewById(R.id.recycle_list)).isEmpty());
    }

    // ------------------------------------------------------------------ helpers
    private void signIn() {
        server = TestBackend.startWithAppToken();
        // "%02d" pads the counter, so counter 3 yields the suffix "03".
        String phone = "97070000" + String.format("%02d", nextPhone++);
        user = server.addUser(phone, "91", "secret7", "Music user");
        // The session expires one day (86400000 ms) from now, and the token comes from the
        // backend's own signIn, so requests pass as this user.
        UserUtils.saveAuthInfo(phone, System.currentTimeMillis() + 86400000L, "91", phone, "secret7",
                server.signIn(user.id), user.id, user.nickName, null, 19, true);
    }

    private static MusicActivity openPicker(int tab) {
        Intent intent = new Intent(App.getApp(), MusicActivity.class).putExtra(MusicActivity.TAB_KEY, tab);
        MusicActivity picker = Robolectric.buildActivity(MusicActivity.class, intent).setup().visible().get();
        // Running pending main-looper tasks after setup lets the pager attach its fragments before
        // the test looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /** The list of the picker's tab (0 online, 1 favourites for a signed-in user), once made. */
    private static RecyclerView list(MusicActivity picker, int tab) {
        // One-element array so the lambda can hand the view out; a plain local could not be
        // assigned inside it.
        RecyclerView[] found = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
                // TAB_COLLECTION selects the CollectionFragment; every other tab value selects the
                // OnlineFragment.
                boolean wanted = tab == MusicActivity.TAB_COLLECTION ? f instanceof CollectionFragment : f instanceof OnlineFragment;
                // A fragment's view is null until it has been created, so the wait keeps going
                // until then.
                if (wanted && f.getView() != null) {
                    found[0] = f.getView().findViewById(R.id.recycle_list);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The shown row of the track with this name, scrolled to (waits for it). */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, String name) {
        View[] found = new View[1];
        waitFor(() -> {
            // Attached rows are checked first; only if the row is not shown is its data position
            // searched for and scrolled to, and the next round finds it.
            found[0] = findRow(list, name);
            // The cast holds only while the list's adapter is a HeaderFooterAdapter of
            // MediaEntity.
            List<MediaEntity> data = ((HeaderFooterAdapter<MediaEntity>) list.getAdapter()).getDataList();
            for (int i = 0; found[0] == null && i < data.size(); i++) {
                if (name.equals(data.get(i).getName())) {
                    // Header views come before the data, so with one header a track at data index
                    // 3 is scrolled to position 4.
                    list.scrollToPosition(((HeaderFooterAdapter<?>) list.getAdapter()).getHeadViewCount() + i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static View findRow(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.aliyun_music_name);
            // Children without a name view, such as headers, are skipped; the first matching child
            // is returned.
            if (t != null && name.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> names(RecyclerView list) {
        // Idling first lets pending layout finish; only rows attached now are counted, not the
        // whole data list.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.aliyun_music_name);
            if (t != null) {
                names.add(t.getText().toString());
            }
        }
        return names;
    }

    /** Lets the clock run on (frames, delayed tasks) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        TestBackend.waitFor(() -> {
            // Each round advances the main looper clock by 50 ms, running frames and delayed tasks
            // due in that span, then checks the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static void click(View view) {
        view.performClick();
        // Idling after the click runs the work it posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A mono 16-bit 8 kHz WAV of a tone, seconds long. */
    static byte[] wav(int seconds) {
        // 8000 samples per second of 2 bytes each: 1 second is 16000 data bytes.
        int samples = 8000 * seconds;
        // A 44-byte header plus the data, so wav(1) is 16044 bytes.
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file size less its first 8 bytes: 36 + data size.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes());
        // PCM format 1, one channel, 8000 Hz, byte rate 8000 × 2 = 16000.
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000);
        // Block align 2 and 16 bits per sample, then the data chunk's size.
        b.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // A 440 Hz sine at amplitude 8000, well within the 16-bit range.
            b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / 8000) * 8000));
        }
        return b.array();
    }

    /**
     * The player's view of a track of this length. The app's previews loop, and Robolectric's
     * player doubles its pending completions at each loop end, so this one never reaches an end.
     */
    private static ShadowMediaPlayer.MediaInfo playing(int millis) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(millis, 0);
        // The player's default events are cleared, and a no-op is placed at Integer.MAX_VALUE ms,
        // far beyond any time the tests let pass.
        info.events.clear();
        info.scheduleEventAtOffset(Integer.MAX_VALUE, (player, shadow) -> { });
        return info;
    }

    /** A WAV file's length in ms, from its header: data bytes over bytes per second. */
    private static int wavMillis(File f) {
        try {
            ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
            // Offset 40 holds the data size and offset 28 the byte rate; multiplying as long first
            // keeps large files from overflowing: 32000 × 1000 / 16000 = 2000.
            return (int) (b.getInt(40) * 1000L / b.getInt(28));
        } catch (IOException e) {
            // The provider lambda cannot throw IOException, so a read failure is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
