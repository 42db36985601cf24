/*
 * Robolectric tests of search, topic, campaign, track and player screens, run against an
 * in-process BackendServer that TestBackend starts. Each test seeds the server with users, works,
 * campaigns or tracks, then builds the real activities and waits with TestBackend.waitFor for
 * their network loads. It checks both what the views show and what the server recorded. A started
 * screen is never launched by itself: the test takes its Intent from the shadow of the current
 * activity and builds the next activity from it. The server and me fields are set by signIn, so
 * signIn has to run before a test touches them; the guest test sets server itself.
 */
package com.telvibex.tmt.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.Content;
import backend.Model.User;
import backend.Music;

import com.technow.tmt.R;
import com.telvibex.tmt.App;
import com.telvibex.tmt.TestBackend;
import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerInfo;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.db.DBUtils;
import com.telvibex.tmt.eventbus.AttentionEvent;
import com.telvibex.tmt.shortvideo.TXCameraActivity;
import com.telvibex.tmt.topic.TopicFragment;
import com.telvibex.tmt.user.HotFragment;
import com.telvibex.tmt.user.NewFragment;
import com.telvibex.tmt.user.SearchTagFragment;
import com.telvibex.tmt.user.SearchUserFragment;
import com.telvibex.tmt.user.WorksAdapter2;
import com.telvibex.tmt.utils.UserUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The discovery jobs: search users and tags, a tag's topic page, a campaign page, a track's page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DiscoveryScreensTest {
    /**
     * Milliseconds in a day, used to push the stored login's expiry 30 days ahead.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Static, so JUnit's new instance for each test method does not reset it; each phone() call
     * takes the next value, keeping accounts distinct.
     */
    private static int nextPhone = 0;
    /**
     * Replaced by each signIn call; the guest test assigns it directly.
     */
    private BackendServer server;
    /**
     * The signed-in account; it stays null in the guest test, which never calls signIn.
     */
    private User me;

    @Test
    public void findUserByPartOfTheNameAndFollow() {
        signIn();
        User dancer = server.addUser(phone(), "91", "secret1", "i12 Kavya Dancer");
        server.addUser(phone(), "91", "secret1", "i12 Ravi Singer");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();

        // A lower-case fragment of the nickname is expected to find the mixed-case "i12 Kavya
        // Dancer" row.
        ListView results = search(search, "kavya d", SearchUserFragment.class);
        View row = rowWithText(results, R.id.user_name, "i12 Kavya Dancer");
        assertEquals("Follow", text(row, R.id.user_follow_txt));
        click(row.findViewById(R.id.user_follow));
        // The label changes only once the backend answers the follow, so the row is looked up
        // again on each poll instead of asserted at once.
        TestBackend.waitFor(() -> "Following".equals(
                text(rowWithText(results, R.id.user_name, "i12 Kavya Dancer"), R.id.user_follow_txt)));
        // The follow must be recorded on both sides: in my following set and in the dancer's
        // followers set.
        assertTrue(server.user(me.id).following.contains(dancer.id));
        assertTrue(server.user(dancer.id).followers.contains(me.id));

        // The field's clear icon brings the recommended users back, and one of them is followed there.
        TextView field = search.findViewById(R.id.et_search);
        // The up event goes one pixel inside the right edge of the field's visible rect,
        // vertically centred, which is where the clear icon is tapped.
        android.graphics.Rect icon = new android.graphics.Rect();
        field.getGlobalVisibleRect(icon);
        long t = SystemClock.uptimeMillis();
        field.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, icon.right - 1, icon.centerY(), 0));
        // Runs what the clear posted, so the recommended list is filled before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView recommended = fragment(search, SearchUserFragment.class).getView().findViewById(R.id.listview_recommend);
        View other = null;
        // Takes the first recommended row whose name differs from the dancer's, who is already
        // followed; the loop stops as soon as other is set.
        for (int i = 0; other == null && i < recommended.getChildCount(); i++) {
            TextView name = recommended.getChildAt(i).findViewById(R.id.user_name);
            if (name != null && !dancer.nickName.contentEquals(name.getText())) {
                other = recommended.getChildAt(i);
            }
        }
        // Registered before the click so the event the follow posts is not missed, and
        // unregistered in finally so a failed wait leaves no subscriber on the default bus.
        Follows follows = new Follows();
        EventBus.getDefault().register(follows);
        try {
            click(other.findViewById(R.id.item_user_follow));
            TestBackend.waitFor(() -> !follows.followed.isEmpty());
        } finally {
            EventBus.getDefault().unregister(follows);
        }
        // The followed id comes from the event because the test does not choose which recommended
        // user it taps.
        assertTrue(server.user(me.id).following.contains(follows.followed.get(0)));
    }

    public static class Follows {
        final List<String> followed = new ArrayList<>();

        @Subscribe
        public void on(AttentionEvent e) {
            followed.add(e.attentionedUserId);
        }
    }

    @Test
    public void findTagAndOpenItsTopicWithItsWorks() {
        signIn();
        User owner = server.addUser(phone(), "91", "secret1", "i12 topic owner");
        Content.Work first = server.addWork(owner.id, "Rain dance #i12Monsoon", video());
        server.addWork(owner.id, "Untagged walk", video());
        Content.Work second = server.addWork(owner.id, "Puddles #i12Monsoon", video());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        // Switches to the tab whose label is "Tags" before searching, so the query goes to the tag
        // search.
        click(viewWithText(search.getWindow().getDecorView(), "Tags"));

        ListView results = search(search, "monsoon", SearchTagFragment.class);
        // The tag is listed wrapped in '#' on both sides.
        View row = rowWithText(results, R.id.tag_value, "#i12Monsoon#");
        // Two, because "Untagged walk" does not carry the tag.
        assertEquals("2 Videos", text(row, R.id.video_count));
        results.performItemClick(row, results.getPositionForView(row), row.getId());
        // Robolectric records the start instead of opening the screen; a plain tag opens
        // TopicActivity, unlike the campaign tag in the next test.
        Intent topicIntent = shadowOf(search).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topicIntent.getComponent().getClassName());

        // The controller is kept so the activity can be recreated below.
        ActivityController<TopicActivity> shown = Robolectric.buildActivity(TopicActivity.class, topicIntent).setup().visible();
        TopicActivity topic = shown.get();
        // The tab title shows the tag without its '#' marks.
        assertNotNull(viewWithText(topic.getWindow().getDecorView(), "i12Monsoon")); // the tab's title
        RecyclerView works = fragment(topic, TopicFragment.class).getView().findViewById(R.id.recycle_list);
        // The list asks for its first page 300 ms after it is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestBackend.waitFor(() -> shownWorkIds(works).size() == 2);
        // The later-added work comes first: second before first.
        assertEquals(Arrays.asList(second.id, first.id), shownWorkIds(works));

        // A turned screen keeps its one page.
        shown.recreate();
        // Exactly one TopicFragment after recreate, so the restored fragment is not joined by a
        // new copy.
        assertEquals(1, shown.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TopicFragment).count());
    }

    @Test
    public void campaignPageListsHotAndNewWorksAndRecordsForIt() {
        signIn();
        User owner = server.addUser(phone(), "91", "secret1", "i12 campaign owner");
        // Registering the tag as a campaign is what makes its search row open ActivitiesActivity.
        server.addCampaign("i12Holi", "Colours of spring");
        Content.Work old = server.addWork(owner.id, "Powder fight #i12Holi", video());
        Content.Work middle = server.addWork(owner.id, "Water guns #i12Holi", video());
        Content.Work newest = server.addWork(owner.id, "Sweets #i12Holi", video());
        // Likes: old gets 2, newest 1, middle 0. Hot order follows the likes (old, newest,
        // middle); new order follows the adding order, newest first (newest, middle, old).
        server.like(me.id, old.id);
        server.like(owner.id, old.id);
        server.like(me.id, newest.id);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        click(viewWithText(search.getWindow().getDecorView(), "Tags"));
        ListView results = search(search, "holi", SearchTagFragment.class);
        View row = rowWithText(results, R.id.tag_value, "#i12Holi#");
        results.performItemClick(row, results.getPositionForView(row), row.getId());
        Intent campaignIntent = shadowOf(search).getNextStartedActivity();
        assertEquals(ActivitiesActivity.class.getName(), campaignIntent.getComponent().getClassName());

        ActivitiesActivity campaign = Robolectric.buildActivity(ActivitiesActivity.class, campaignIntent)
                .setup().visible().get();
        assertEquals("#i12Holi#", text(campaign.getWindow().getDecorView(), R.id.activities_title));
        assertEquals("Colours of spring", text(campaign.getWindow().getDecorView(), R.id.activities_desc));
        RecyclerView hot = fragment(campaign, HotFragment.class).getView().findViewById(R.id.v_scroll);
        RecyclerView fresh = fragment(campaign, NewFragment.class).getView().findViewById(R.id.v_scroll);
        // Both tabs load on their own, so the wait covers both before either order is checked.
        TestBackend.waitFor(() -> shownWorkIds(hot).size() == 3 && shownWorkIds(fresh).size() == 3);
        assertEquals(Arrays.asList(old.id, newest.id, middle.id), shownWorkIds(hot));
        assertEquals(Arrays.asList(newest.id, middle.id, old.id), shownWorkIds(fresh));

        click(campaign.findViewById(R.id.activities_record));
        Intent record = shadowOf(campaign).getNextStartedActivity();
        assertEquals(TXCameraActivity.class.getName(), record.getComponent().getClassName());
        // The record button hands the campaign title, with its '#' marks, to the camera as
        // "recommendTitle".
        assertEquals("#i12Holi#", record.getStringExtra("recommendTitle"));
    }

    @Test
    public void duetCampaignFromTheHomeBannerRecordsAgainstItsSourceVideo() throws Exception {
        signIn();
        User owner = server.addUser(phone(), "91", "secret1", "i12 duet owner");
        Content.Tag campaign = server.addCampaign("i12Duet", "Sing along");
        // Bytes that differ from video() so the downloaded copy can be matched to the source work.
        byte[] sourceBytes = "i12 source video bytes".getBytes();
        Content.Work source = server.addWork(owner.id, "Sing with me", sourceBytes);
        Content.Work demo = server.addWork(owner.id, "Like this", video());
        Content.Work entry = server.addWork(owner.id, "My duet #i12Duet", video());
        // The campaign is turned into a duet campaign after creation by setting its composite flag
        // and its source and demo works on the returned tag.
        campaign.composite = true;
        campaign.sourceWorkId = source.id;
        campaign.demoWorkId = demo.id;
        // The source video is downloaded to external storage before recording.
        storageAllowed();
        // The file the app is expected to write: <external files>/videoJoinerOrigin/<source
        // id>video.mp4.
        File downloaded = new File(App.getApp().getExternalFilesDir("videoJoinerOrigin"), source.id + "video.mp4");
        // The shadow retriever reports, for that path, a 9000 ms duration and a video track, which
        // the duet launch reads.
        ShadowMediaMetadataRetriever.addMetadata(downloaded.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "9000");
        ShadowMediaMetadataRetriever.addMetadata(downloaded.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");

        // The home screen stores the launch sync's banners; tapping the campaign's banner opens its page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the home screen has no pending requests and the banner for this campaign is
        // stored.
        TestBackend.waitFor(() -> main.requestCalls.isEmpty() && bannerOf(campaign.id) != null);
        // Called directly with the stored banner, as a tap on that banner would.
        main.openRecommendActivity(bannerOf(campaign.id));
        ActivitiesActivity page = Robolectric.buildActivity(ActivitiesActivity.class,
                started(main, ActivitiesActivity.class)).setup().visible().get();
        // The page opened from a banner shows the same hot tab as one opened from search.
        RecyclerView hot = fragment(page, HotFragment.class).getView().findViewById(R.id.v_scroll);
        TestBackend.waitFor(() -> shownWorkIds(hot).size() == 3);
        // The source and demo works lead the list although neither carries the tag in its text.
        assertEquals(Arrays.asList(source.id, demo.id, entry.id), shownWorkIds(hot));

        click(page.findViewById(R.id.activities_record));
        // The camera opens only after the source video is downloaded, so the start is awaited.
        TestBackend.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent duet = shadowOf(page).getNextStartedActivity();
        assertEquals(TXCameraActivity.class.getName(), duet.getComponent().getClassName());
        assertEquals(10, duet.getIntExtra("type", 0));
        assertEquals(source.id, duet.getStringExtra("video_joined_id"));
        // The path passed to the camera holds exactly the source work's bytes.
        assertArrayEquals(sourceBytes, Files.readAllBytes(new File(duet.getStringExtra("key_video_editer_path")).toPath()));
        // TXCameraActivity records a duet for as long as the source video: milliseconds.
        assertEquals(9000L, duet.getLongExtra("duration", 0));
    }

    @Test
    public void trackPageListsItsWorksAndTogglesFavourite() {
        signIn();
        User owner = server.addUser(phone(), "91", "secret1", "i12 track owner");
        Music.Track track = server.addTrack("i12 Monsoon Rhythm", "i12 Band", "i12 audio".getBytes());
        List<Content.Work> works = new ArrayList<>();
        // 21 works, one more than a page, so each tab's first page shows 20 and leaves one.
        for (int i = 0; i < 21; i++) {
            Content.Work w = server.addWork(owner.id, "Dance " + i, video());
            // The track link is set on the returned work after adding it.
            w.musicId = track.id;
            works.add(w);
        }
        // A work with no track link, which neither tab may list.
        server.addWork(owner.id, "Other music", video());
        // The only liked work, so it heads the hot tab.
        server.like(me.id, works.get(3).id);
        MusicRecommandActivity page = openTrack(track);

        RecyclerView hot = fragment(page, HotFragment.class).getView().findViewById(R.id.v_scroll);
        RecyclerView fresh = fragment(page, NewFragment.class).getView().findViewById(R.id.v_scroll);
        TestBackend.waitFor(() -> shownWorkIds(hot).size() == 20 && shownWorkIds(fresh).size() == 20);
        assertEquals(works.get(3).id, shownWorkIds(hot).get(0));
        // works[20], the last added, heads the new tab.
        assertEquals(works.get(20).id, shownWorkIds(fresh).get(0));

        click(page.findViewById(R.id.music_fav));
        TestBackend.waitFor(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        // The server's favourites for me hold exactly this track after the first click.
        assertEquals(Arrays.asList(track), server.favourites(me.id));
        assertEquals("Favourited", text(page.getWindow().getDecorView(), R.id.music_fav_status));
        // A second click on the same button takes the track off the favourites.
        click(page.findViewById(R.id.music_fav));
        TestBackend.waitFor(() -> "Removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.favourites(me.id).isEmpty());
        assertEquals("Favourites", text(page.getWindow().getDecorView(), R.id.music_fav_status));
    }

    @Test
    public void playerOpenedFromATrackPageContinuesWithTheTracksWorks() {
        signIn();
        User owner = server.addUser(phone(), "91", "secret1", "i12 track owner 2");
        Music.Track track = server.addTrack("i12 Desert Wind", "i12 Band", "i12 audio 2".getBytes());
        for (int i = 0; i < 21; i++) {
            // 21 works again, so the player's first page of 20 leaves one for the next page.
            server.addWork(owner.id, "Sand " + i, video()).musicId = track.id;
        }
        MusicRecommandActivity page = openTrack(track);
        RecyclerView hot = fragment(page, HotFragment.class).getView().findViewById(R.id.v_scroll);
        TestBackend.waitFor(() -> shownWorkIds(hot).size() == 20);

        // A touch is dispatched rather than performClick, since the list reads its item clicks
        // from touch events.
        tap(hot, hot.getChildAt(0));
        Intent playIntent = shadowOf(page).getNextStartedActivity();
        // Tapping the first hot work opens the player with the track page's list context in its
        // Intent.
        assertEquals(BBclipDetailsActivity.class.getName(), playIntent.getComponent().getClassName());
        BBclipDetailsActivity player = Robolectric.buildActivity(BBclipDetailsActivity.class, playIntent)
                .setup().visible().get();
        // What the player's pull-up at its last work runs (the refresh layout offers no pull-up here).
        player.loadWorksPage(BBclipDetailsActivity.REQUEST_LOAD_MORE, playIntent.getIntExtra("requestScreenType", 0));
        // 20 from the first page plus the one left over gives 21 pages in the pager.
        TestBackend.waitFor(() -> player.mVerticalViewPager.getAdapter().getCount() == 21);
    }

    @Test
    public void userSearchPagesByTwentyAndSaysWhenNothingMatches() {
        signIn();
        // 21 matching users, one more than a page of 20.
        for (int i = 0; i < 21; i++) {
            server.addUser(phone(), "91", "secret1", "i12 Zoya " + i);
        }
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();

        ListView results = search(search, "i12 zoya", SearchUserFragment.class);
        // Footer rows are subtracted so only users are counted.
        assertEquals(20, results.getAdapter().getCount() - results.getFooterViewsCount());
        // The list's footer, below the last user: tapping it asks for the next page.
        View footer = results.getAdapter().getView(20, null, results);
        // The footer's first child takes the tap, not the footer itself.
        click(((ViewGroup) footer).getChildAt(0));
        // The 21st user is appended below the first 20.
        TestBackend.waitFor(() -> results.getAdapter().getCount() - results.getFooterViewsCount() == 21);
        // After the last page the footer says there is no more to load.
        TestBackend.waitFor(() -> viewWithText(footer, "No more data") != null);

        TextView field = search.findViewById(R.id.et_search);
        // A search with no match is typed directly, since search() would wait for a row that never
        // comes.
        field.setText("i12 nobody");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        View tip = fragment(search, SearchUserFragment.class).getView().findViewById(R.id.loading_error);
        TestBackend.waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("No users found", text(tip, R.id.loading_data_error_tips));
        // The earlier 21 results are cleared, leaving no user rows.
        assertEquals(0, results.getAdapter().getCount() - results.getFooterViewsCount());
    }

    @Test
    public void guestIsSentToSignInBySearchAndSeesNoFavouriteButton() {
        // No signIn, so no login is stored and me stays null.
        server = TestBackend.startWithAppToken();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        // The redirect to sign in happens once the screen is set up, so it is awaited.
        TestBackend.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        Music.Track track = server.addTrack("i12 Guest Tune", "i12 Band", "i12 audio 3".getBytes());
        MusicRecommandActivity page = openTrack(track);
        // A guest gets the track page with its favourite button hidden.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.music_fav).getVisibility());
    }

    /** The track's page as the player or a notice opens it (by id); returns once its info is shown. */
    private static MusicRecommandActivity openTrack(Music.Track track) {
        // Storage is made ready before the page is built.
        storageAllowed();
        Intent intent = new Intent(App.getApp(), MusicRecommandActivity.class).putExtra("musicId", track.id);
        MusicRecommandActivity page = Robolectric.buildActivity(MusicRecommandActivity.class, intent)
                .setup().visible().get();
        // Returns only once the server's track info has reached the page's name view.
        TestBackend.waitFor(() -> track.name.equals(text(page.getWindow().getDecorView(), R.id.tv_name)));
        return page;
    }

    /** External storage mounted and the app allowed to write it (as after the recorder's request). */
    private static void storageAllowed() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers block counts for the storage root: 100000 in all, 50000 free and 50000
        // available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    /** The screen the activity last asked to open of that class (the home screen opens others too). */
    private static Intent started(Activity activity, Class<?> type) {
        Intent found = null;
        // Drains every recorded start and keeps the last one of that class; it returns null if
        // none matched, and the drained intents are gone for later calls.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    /**
     * The first stored banner of type "TAGS" pointing at the tag id, or null while the sync has
     * not stored it; the wait in the duet test polls for that null to end.
     */
    private static ExploreBannerInfo bannerOf(String tagId) {
        for (ExploreBannerInfo b : DBUtils.getManage().getExploreBannerModel()) {
            if ("TAGS".equals(b.getType()) && tagId.equals(b.getRelativeId())) {
                return b;
            }
        }
        return null;
    }

    /** Types the word into the search field of the tab and presses enter; returns the result list. */
    private static ListView search(SearchActivity search, String word, Class<? extends Fragment> tab) {
        TextView field = search.findViewById(R.id.et_search);
        field.setText(word);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Runs what the enter key posted before the tab's list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = fragment(search, tab).getView().findViewById(R.id.listview);
        // Returns only once the list has at least one row besides its footers.
        TestBackend.waitFor(() -> list.getAdapter().getCount() > list.getFooterViewsCount());
        return list;
    }

    /**
     * The first fragment of that type in the support fragment manager; a missing one fails the
     * test with the type's name.
     */
    private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Ids of the works the list holds, in the order it shows them. */
    private static List<String> shownWorkIds(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        // Cast to WorksAdapter2, so a list using any other adapter fails here.
        WorksAdapter2 adapter = (WorksAdapter2) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            WorkModel w = adapter.getItem(i);
            // Positions whose item is null are skipped, so the ids count only works.
            if (w != null) {
                ids.add(w.getId());
            }
        }
        return ids;
    }

    /**
     * Only laid-out child rows are searched, not every adapter position; with no match it throws
     * AssertionError naming the text.
     */
    private static View rowWithText(ListView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            View v = child.findViewById(id);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Depth-first, returning the first match; contentEquals compares the shown CharSequence with
     * the string.
     */
    private static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Every work made with this gets the same bytes; only the duet test needs distinct ones.
     */
    private static byte[] video() {
        return "i12 video".getBytes();
    }

    private String phone() {
        // Zero-padded to four digits, so nextPhone 7 gives "9712000007".
        return "971200" + String.format("%04d", nextPhone++);
    }

    /** A phone account signed in and stored as LoginActivity.handleLoginResponse stores it. */
    private void signIn() {
        server = TestBackend.startWithAppToken();
        String phone = phone();
        me = server.addUser(phone, "91", "secret1", "i12 viewer " + phone);
        String authToken = server.signIn(me.id);
        // The login expires 30 days from now; the phone number is passed both as the account and
        // as the phone field.
        UserUtils.saveAuthInfo(phone, System.currentTimeMillis() + 30 * DAY, "91", phone, "secret1", authToken,
                me.id, me.nickName, null, 19, true);
    }

    /** A tap; the main looper then runs what the tap posted (the binders' click debouncing). */
    private static void click(View view) {
        // Idles after the click so work posted by the click handler runs before the test goes on.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down and up on the row, as the list's item click helper reads it. */
    private static void tap(RecyclerView list, View row) {
        // The list drops a tap within 500 ms of the last one, counted from a clock the test starts near 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The row's centre in the list's coordinates, since getLeft and getTop are measured from
        // the row's parent.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up event comes 50 ms after the down, at the same point.
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        // Both events are recycled once dispatched.
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
