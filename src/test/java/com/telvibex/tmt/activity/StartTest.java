/*
 * Walks the app's start-up under Robolectric against a BackendServer. It covers the launcher's
 * permission request, the three-page guide, the home screen's Explore feed, deep links into a
 * profile and a video, and the update dialog. Home screens are built through home(), which records
 * each controller in homes so closeHomes can take them down after the test; closeHomes also resets
 * the server's latest version. Helpers find views by visible text, read the tab strip and the
 * Explore adapter's list, and fake a left swipe with touch events. Several helpers are static and
 * non-private so they can be called from outside this class.
 */
package com.telvibex.tmt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import backend.Content.Work;
import backend.Model.User;

import com.technow.tmt.R;
import com.telvibex.tmt.App;
import com.telvibex.tmt.TestBackend;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.fragment.ExploreFragment;
import com.telvibex.tmt.user.WorksAdapter2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The program's start: launcher, first-run guide, home screen, deep links and the update check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class StartTest {
    /**
     * Every controller made by home(); entries removed earlier in a test are skipped by
     * closeHomes.
     */
    private final List<ActivityController<MainActivity>> homes = new ArrayList<>();
    /**
     * Stays null if a test fails before starting a server, which is why closeHomes checks it.
     */
    private BackendServer server;

    @After
    public void closeHomes() {
        // A live home screen stays subscribed to the app's events; close it as the system would.
        for (ActivityController<MainActivity> c : homes) {
            // Pause, stop and destroy in the order the system uses, so each home screen
            // unsubscribes from the app's events.
            c.pause().stop().destroy();
        }
        if (server != null) {
            // Puts the latest version back to 0 with no forced flag and no notes, undoing what the
            // update test set.
            server.setLatestVersion(0, false, "");
        }
    }

    @Test
    public void firstRunGoesThroughTheGuideAndTheNextRunStraightHomeWithTheExploreFeed() {
        // Started without the app-token variant the other tests use, so the feed below is fetched
        // with a token the app obtains itself.
        server = TestBackend.start();
        // Phone, country code and password are null; only the nickname is set.
        User creator = server.addUser(null, null, null, "13 Start creator");
        server.addWork(creator.id, "13-start first", new byte[]{1}).scale = 0.75f;
        Work second = server.addWork(creator.id, "13-start second", new byte[]{2});
        second.scale = 0.75f;

        // The launcher asks for storage first and goes on whatever the answer (here: denied).
        TMTSplash launcher = Robolectric.buildActivity(TMTSplash.class, launcherIntent()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        assertEquals("[" + Manifest.permission.WRITE_EXTERNAL_STORAGE + "]", Arrays.toString(asked.requestedPermissions));
        // Robolectric records the permission request as a started activity with this action;
        // popping it here lets the next getNextStartedActivity return the guide intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(launcher).getNextStartedActivity().getAction());
        // Denying storage still moves on to the guide.
        launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Intent guideIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GuiderActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        GuiderActivity guide = Robolectric.buildActivity(GuiderActivity.class, guideIntent).setup().get();
        ViewPager pages = guide.findViewById(R.id.viewpager_guide);
        // The guide has three pages, indexes 0 to 2.
        assertEquals(3, pages.getAdapter().getCount());
        swipeLeft(pages);
        assertEquals(1, pages.getCurrentItem());
        // peek leaves the queue intact; no activity may start while the guide is mid-way.
        assertNull(shadowOf(guide).peekNextStartedActivity());
        // Swipes until the last page, at most four more times, so a pager that does not move
        // cannot loop forever.
        for (int i = 0; i < 4 && pages.getCurrentItem() < 2; i++) {
            swipeLeft(pages);
        }
        // A swipe past the last page leaves the guide for the home screen.
        swipeLeft(pages);
        Intent homeIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), homeIntent.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // A guest's home screen: only the Explore tab, its feed fetched with the token the app got.
        MainActivity home = home(homeIntent);
        assertEquals("[Explore]", tabs(home).toString());
        List<WorkModel> feed = exploreFeed(home);
        // The feed loads asynchronously, so this waits until both seeded works arrive.
        TestBackend.runUntil(() -> feed.size() >= 2);
        // Newest first: the work added second sits at index 0.
        assertEquals("13-start second", feed.get(0).getDescription());
        assertEquals("13-start first", feed.get(1).getDescription());
        assertEquals("13 Start creator", feed.get(0).getAuthNickName());
        // Removed from homes before destroying it, so closeHomes does not take the same controller
        // down a second time.
        homes.remove(0).pause().stop().destroy();

        // The next start: no guide; the new work reaches the top of the feed.
        server.addWork(creator.id, "13-start third", new byte[]{3}).scale = 0.75f;
        // With the permission already granted, the launcher asks for nothing and goes straight
        // home without the guide.
        shadowOf((android.app.Application) App.getApp()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TMTSplash again = Robolectric.buildActivity(TMTSplash.class, launcherIntent()).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
        homeIntent = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), homeIntent.getComponent().getClassName());
        List<WorkModel> next = exploreFeed(home(homeIntent));
        // The list is the adapter's live list, so this condition sees the third work once a reload
        // puts it at the top.
        TestBackend.runUntil(() -> next.size() >= 3 && "13-start third".equals(next.get(0).getDescription()));
        assertEquals("13-start second", next.get(1).getDescription());
    }

    @Test
    public void deepLinksOpenAProfileAndAVideo() {
        server = TestBackend.startWithAppToken();
        User creator = server.addUser(null, null, null, "13 Link creator");
        Work work = server.addWork(creator.id, "13-link video", new byte[]{4});

        // custom=3 is the link form for a profile; id, nickName and headUrl fill the UserModel
        // passed on.
        MainActivity home = home(new Intent(Intent.ACTION_VIEW, Uri.parse("bbclip://com.technow.tmt?custom=3&id="
                + creator.id + "&nickName=13%20Link%20creator&headUrl=")));
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        // Both link kinds mark the opened screen with bfrom "browser".
        assertEquals("browser", profile.getStringExtra("bfrom"));
        UserModel user = (UserModel) profile.getSerializableExtra("userModel");
        assertEquals(creator.id, user.getId());
        assertEquals("13 Link creator", user.getNickName());
        UserActivity page = Robolectric.buildActivity(UserActivity.class, profile).setup().get();
        TestBackend.runUntil(() -> showsText(page.getWindow().getDecorView(), "13 Link creator"));

        // custom=6 opens a video; videoPath is percent-encoded so the full URL stays one query
        // value.
        String link = "bbclip://com.technow.tmt?custom=6&id=" + work.id + "&description=13-link%20video&cover="
                + "&videoPath=" + Uri.encode(server.baseUrl() + work.videoPath) + "&authId=" + creator.id
                + "&authNickName=13%20Link%20creator&authHeadUrl=&musicId=&scale=0.5625&views=7&likes=2&comments=1";
        Intent video = shadowOf(home(new Intent(Intent.ACTION_VIEW, Uri.parse(link)))).getNextStartedActivity();
        assertEquals(BBclipDetailsActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("browser", video.getStringExtra("bfrom"));
        // The extra key is spelled "workModle" as the app uses it.
        WorkModel model = (WorkModel) video.getSerializableExtra("workModle");
        assertEquals(work.id, model.getId());
        assertEquals("13-link video", model.getDescription());
        assertEquals(server.baseUrl() + work.videoPath, model.getVideoPath());
        assertEquals(creator.id, model.getAuthId());
        // The scale comes from the link's scale=0.5625, not from the server's Work.
        assertEquals(0.5625f, model.getScale(), 0f);
        assertEquals(7, model.getViews());
        BBclipDetailsActivity player = Robolectric.buildActivity(BBclipDetailsActivity.class, video).setup().get();
        TestBackend.runUntil(() -> showsText(player.getWindow().getDecorView(), "13-link video"));
    }

    @Test
    public void updateDialogOnceADayAndAForcedUpdateClosesTheApp() {
        server = TestBackend.startWithAppToken();
        // A non-forced newer version with release notes; the dialog must show those notes.
        server.setLatestVersion(2, false, "13: a better feed");
        MainActivity home = home(new Intent());
        Dialog offer = updateDialog();
        assertTrue(showsText(offer.getWindow().getDecorView(), "13: a better feed"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.update_newversion).getVisibility());
        // Cancelling closes the dialog and leaves the home screen open.
        click(button(offer, home.getString(R.string.cancel)));
        assertFalse(offer.isShowing());
        assertFalse(home.isFinishing());

        // Offered once a day: the next start the same day shows the mark but no dialog.
        ShadowDialog.reset();
        MainActivity later = home(new Intent());
        // Waiting for the mark means the version check has finished before the no-dialog assertion
        // runs.
        TestBackend.runUntil(() -> later.findViewById(R.id.update_newversion).getVisibility() == View.VISIBLE);
        assertNull(ShadowDialog.getLatestDialog());

        server.setLatestVersion(2, true, "13: must update");
        MainActivity forced = home(new Intent());
        Dialog must = updateDialog();
        // A forced update offers no cancel button.
        assertNull(button(must, forced.getString(R.string.cancel)));
        click(button(must, forced.getString(R.string.update)));
        Intent market = shadowOf(forced).getNextStartedActivity();
        // The update button opens the store page for this package.
        assertEquals("market://details?id=" + forced.getPackageName(), market.getDataString());
        // The home screen that showed the forced dialog is the one that closes.
        android.app.Activity owner = must.getOwnerActivity() != null ? must.getOwnerActivity() : forced;
        TestBackend.runUntil(owner::isFinishing);
    }

    private MainActivity home(Intent intent) {
        // setClass points deep-link and blank intents at MainActivity while keeping their action
        // and data.
        intent.setClass(App.getApp(), MainActivity.class);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup()
                .windowFocusChanged(true);
        homes.add(c);
        return c.get();
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(App.getApp(), TMTSplash.class);
    }

    /** The works the Explore tab's list holds (the adapter's own list, so it follows every change). */
    static List<WorkModel> exploreFeed(MainActivity home) {
        // get() throws if no ExploreFragment is attached, failing the test at the lookup.
        ExploreFragment explore = (ExploreFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ExploreFragment).findFirst().get();
        // getView() is non-null only once the fragment's view is created, which setup() has done.
        RecyclerView list = explore.getView().findViewById(R.id.recycle_list);
        return ((WorksAdapter2) list.getAdapter()).getDataList();
    }

    static List<String> tabs(MainActivity home) {
        // The first child of the slide_tab view holds one TextView per tab, read in display order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.slide_tab)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            names.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private static Dialog updateDialog() {
        // Waits until a dialog has been recorded and is actually showing.
        TestBackend.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static TextView button(Dialog dialog, String text) {
        // Returns null when no visible view has that exact text, which is how the forced dialog's
        // missing cancel button is detected.
        return find(dialog.getWindow().getDecorView(), text);
    }

    static boolean showsText(View root, String text) {
        return find(root, text) != null;
    }

    /**
     * Depth-first search in child order that returns the first match; any view that is not VISIBLE
     * hides its whole subtree.
     */
    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the String with the view's CharSequence text, including spans'
        // plain characters only.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static void click(View view) {
        // A missing button fails here with a clear assertion instead of a NullPointerException.
        assertNotNull(view);
        view.performClick();
        // The condition is already true, so this only gives runUntil its chance to run queued work
        // before returning.
        TestBackend.runUntil(() -> true);
    }

    /** A finger dragged from the right edge of the view to the left one; the pages then settle. */
    public static void swipeLeft(View view) {
        // The finger goes down at 90% of the width.
        swipeLeft(view, view.getWidth() * 0.9f);
    }

    /** As swipeLeft(view), the finger going down at fromX. */
    public static void swipeLeft(View view, float fromX) {
        float y = view.getHeight() / 2f;
        // Points go from fromX to 70%, 40% and 10% of the width; for a 1000-pixel view from the
        // default start that is 900, 700, 400, 100.
        float[] xs = {fromX, view.getWidth() * 0.7f, view.getWidth() * 0.4f, view.getWidth() * 0.1f};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first point is DOWN, the last UP and those between MOVE, 20 ms apart from the
            // same down time.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0);
            view.dispatchTouchEvent(e);
            // Returns the event to the pool once the view has handled it.
            e.recycle();
        }
        // Advances the main looper by a second so the pager's settle animation finishes before the
        // caller checks the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
