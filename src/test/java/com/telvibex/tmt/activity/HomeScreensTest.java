/*
 * Robolectric tests that drive MainActivity against the in-process BackendServer from TestBackend
 * and check the three feeds, both drawers, guest redirects, the daily sign-in reward, log out and
 * the back-press exit dialog. start() or signIn() runs first in each test and fills the shared
 * server, user and authToken fields. home() builds the activity, records its controller so
 * closeHomes can tear it down, and waits for the Explore page to settle. page() and feed() reach a
 * fragment's view and its adapter's live data list, so TestBackend.runUntil can poll that list
 * while drag-based gestures make the list refresh or page. opened() reads started activities one
 * at a time, in the order they were started.
 */
package com.telvibex.tmt.activity;

import static com.telvibex.tmt.activity.StartTest.button;
import static com.telvibex.tmt.activity.StartTest.click;
import static com.telvibex.tmt.activity.StartTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import backend.BackendServer;
import backend.Content.Banner;
import backend.Model.User;

import com.technow.tmt.R;
import com.telvibex.tmt.App;
import com.telvibex.tmt.TestBackend;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.db.DBUtils;
import com.telvibex.tmt.fragment.ExploreFragment;
import com.telvibex.tmt.fragment.FollowFragment;
import com.telvibex.tmt.fragment.NearbyFragment;
import com.telvibex.tmt.initview.SlidingMenuManager;
import com.telvibex.tmt.user.WorksAdapter2;
import com.telvibex.tmt.utils.UserUtils;
import com.umeng.socialize.ShareAction;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen: the three feeds, the left drawer, the daily sign-in and log out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HomeScreensTest {
    /**
     * Shared by every test in the class, so each signIn() gets its own phone; 0 gives
     * "9130000000", 1 gives "9130000001".
     */
    private static int nextPhone = 0;
    /**
     * Every controller built by home() goes here so closeHomes can destroy the screens left open
     * after each test.
     */
    private final List<ActivityController<MainActivity>> homes = new ArrayList<>();
    private BackendServer server;
    private User user;
    private String authToken;
    /**
     * Set only by the drawer test and removed after it, so later launches do not get that campaign
     * banner.
     */
    private Banner banner;

    @After
    public void closeHomes() {
        // The Nearby test destroys its first home itself, and the isDestroyed check keeps that
        // controller from being torn down a second time.
        for (ActivityController<MainActivity> c : homes) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        if (banner != null) {
            server.removeBanner(banner.id);
        }
        // The sign-in test raises the reward to 3, and this puts it back to 1 for the tests that
        // follow.
        if (server != null) {
            server.setSignInReward(1);
        }
    }

    @Test
    public void exploreRefreshesToTheNewestAndLoadsTheNextPage() {
        start();
        // Works 1 to 22 are added in order, so "22" is the newest and leads the feed.
        User creator = creatorWithWorks("13 Explore creator", "13-explore ", 22);
        MainActivity home = home();
        List<WorkModel> feed = feed(home, ExploreFragment.class);
        // feed is the adapter's own list, so this waits until the first page of 20 has arrived.
        TestBackend.runUntil(() -> feed.size() == 20);
        assertEquals("13-explore 22", feed.get(0).getDescription());

        server.addWork(creator.id, "13-explore new", new byte[]{9}).scale = 0.75f;
        pullDown(page(home, ExploreFragment.class));
        TestBackend.runUntil(() -> "13-explore new".equals(feed.get(0).getDescription()));
        // The refresh replaces the page instead of adding to it, so it still holds 20: the new
        // work and then 22 down to 4.
        assertEquals(20, feed.size());

        scrollToEnd(page(home, ExploreFragment.class));
        TestBackend.runUntil(() -> feed.size() > 20);
        // The next page goes on below work 4, so index 20 holds 3, index 21 holds 2 and index 22
        // holds 1.
        assertEquals("13-explore 3", feed.get(20).getDescription());
        assertEquals("13-explore 1", feed.get(22).getDescription());
        // The ids collapse into a set, so equal sizes show that paging added no work twice.
        assertEquals(feed.size(), new HashSet<>(ids(feed)).size());
    }

    @Test
    public void followRefreshesAndLoadsOlderWorksUntilTheEnd() {
        signIn("13 Follow fan");
        User creator = creatorWithWorks("13 Followed creator", "13-follow ", 25);
        server.follow(user.id, creator.id);
        MainActivity home = home();
        // A signed-in user gets three tabs, where a guest (see the log out test) gets only
        // Explore.
        assertEquals("[Follow, Explore, Nearby]", tabs(home).toString());
        clickTab(home, 0);
        List<WorkModel> feed = feed(home, FollowFragment.class);
        TestBackend.runUntil(() -> feed.size() == 20);
        // The first page of 20 runs from 25 down to 6.
        assertEquals("13-follow 25", feed.get(0).getDescription());

        server.addWork(creator.id, "13-follow new", new byte[]{9}).scale = 0.75f;
        pullDown(page(home, FollowFragment.class));
        TestBackend.runUntil(() -> "13-follow new".equals(feed.get(0).getDescription()));

        scrollToEnd(page(home, FollowFragment.class));
        // After the refresh the page is the new work and then 25 down to 7. Scrolling adds 6 down
        // to 1, giving 26 in all, and stopping at exactly 26 shows nothing more is loaded.
        TestBackend.runUntil(() -> feed.size() == 26);
        assertEquals("13-follow 7", feed.get(19).getDescription());
        assertEquals("13-follow 1", feed.get(25).getDescription());
    }

    @Test
    public void nearbyNextStartShowsTheStoredPageAndLoadsMoreBelowIt() {
        signIn("13 Nearby fan");
        User creator = creatorWithWorks("13 Nearby creator", "13-nearby ", 25);
        server.follow(user.id, creator.id);
        // The Nearby list is read without picking its tab; it fills to 20 here, and that page is
        // what gets stored.
        List<WorkModel> firstFeed = feed(home(), NearbyFragment.class);
        TestBackend.runUntil(() -> firstFeed.size() == 20);
        // Destroying this first home makes the next home() start from what the Nearby page stored.
        homes.get(0).pause().stop().destroy();

        // The next start shows the stored works first (up to 10) and pages on from the last one.
        MainActivity home = home();
        clickTab(home, 2);
        List<WorkModel> feed = feed(home, NearbyFragment.class);
        TestBackend.runUntil(() -> feed.size() == 10);
        scrollToEnd(page(home, NearbyFragment.class));
        TestBackend.runUntil(() -> feed.size() != 10);
        // The 10 stored works run from 25 down to 16, and paging on from 16 adds 15 down to 1,
        // giving 25.
        assertEquals(25, feed.size());
        assertEquals("13-nearby 25", feed.get(0).getDescription());
        assertEquals("13-nearby 1", feed.get(24).getDescription());
    }

    @Test
    public void eachLeftDrawerEntryOpensItsScreen() {
        signIn("13 Drawer user");
        banner = server.addBanner("ACTIVITY", "13-invite", "13 Invite friends", "Invite a friend, earn a reward");
        MainActivity home = home();
        // The launch sync's campaign banner opens the invite reward once a day.
        TestBackend.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes this intent, so the drawer entries below read only their
        // own launches.
        assertEquals(RewardDialogActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        click(home.findViewById(R.id.left_menu));
        assertTrue(SlidingMenuManager.instance().slidingMenu.isMenuShowing());
        // The drawer header shows the nickname that signIn() stored.
        assertEquals("13 Drawer user", ((TextView) home.leftView.findViewById(R.id.user_name)).getText().toString());

        click(home.leftView.findViewById(R.id.user_head));
        Intent profile = opened(home, UserActivity.class);
        assertEquals(user.id, ((UserModel) profile.getSerializableExtra("userModel")).getId());
        // The default of true means assertFalse passes only if the extra is present and set to
        // false.
        assertFalse(opened(home, R.id.left_setting, SettingsActivity.class).getBooleanExtra("isUpdateVer", true));
        opened(home, R.id.left_feedback, MyFeedbackActivity.class);
        opened(home, R.id.left_wallet, WalletActivity.class);
        opened(home, R.id.left_album, LocalAlbumActivity.class);
        opened(home, R.id.left_search, SearchActivity.class);

        // Invite: the link names the campaign and the inviter; sharing it is counted on the server.
        click(home.leftView.findViewById(R.id.left_share));
        ShareAction.getOpenedBoard().clickBoardItem("MORE");
        // Runs pending background and main-thread work once, so the share board's choice reaches
        // the chooser launch.
        TestBackend.runUntil(() -> true);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        String link = home.getString(R.string.share_app_link_default) + "?activityId=13-invite&inviterId=" + user.id;
        // The link is the app's default share link with the campaign id and the user's id as query
        // parameters, and a blank line follows it before the rest of the text.
        assertTrue(text, text.startsWith(link + "\n\n"));
        TestBackend.runUntil(() -> server.shareStats().stream().anyMatch(s -> link.equals(s.link)));

        // The drawer closes itself after an entry; the bell opens the other one, the notices.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(SlidingMenuManager.instance().slidingMenu.isMenuShowing());
        click(home.findViewById(R.id.notification));
        assertTrue(SlidingMenuManager.instance().slidingMenu.isSecondaryMenuShowing());
    }

    @Test
    public void aGuestIsSentToSignInForTheJobsOfAnAccount() {
        // No signIn(), so the screen runs as a guest.
        start();
        MainActivity home = home();
        click(home.findViewById(R.id.wallet));
        opened(home, LoginActivity.class);
        click(home.findViewById(R.id.search));
        opened(home, LoginActivity.class);
        // opened() reopens the drawer whenever it has closed, so every entry is tried from an open
        // drawer.
        for (int entry : new int[]{R.id.user_head, R.id.left_feedback, R.id.left_wallet, R.id.left_album, R.id.left_share}) {
            opened(home, entry, LoginActivity.class);
        }
        assertEquals(View.GONE, home.leftView.findViewById(R.id.left_logout).getVisibility());
    }

    @Test
    public void dailySignInCreditsTheWalletOnceADay() {
        signIn("13 Sign-in user");
        // Any value other than the usual 1 shows that the dialog and the wallet take the server's
        // figure.
        server.setSignInReward(3);
        MainActivity home = home();
        click(home.findViewById(R.id.wallet));
        // A progress dialog may show first; the reward dialog comes after it.
        TestBackend.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.reward_info) != null
                && "+3".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.reward_info)).getText().toString()));
        assertEquals(3, server.wallet(user.id).balance);
        // records.get(0) is taken as the latest wallet entry, which should be the sign-in award.
        assertEquals("SIGN_AWARD", server.wallet(user.id).records.get(0).type);
        Dialog reward = ShadowDialog.getLatestDialog();
        // The reward dialog goes away by itself, and WalletActivity is launched only after that.
        TestBackend.runUntil(() -> !reward.isShowing());
        opened(home, WalletActivity.class);

        click(home.findViewById(R.id.wallet));
        TestBackend.runUntil(() -> home.getString(R.string.already_sign_in).equals(ShadowToast.getTextOfLatestToast()));
        opened(home, WalletActivity.class);
        // The second tap of the day shows a toast and still opens the wallet, but the balance
        // stays at 3.
        assertEquals(3, server.wallet(user.id).balance);
    }

    @Test
    public void logOutEndsTheSessionAndLeavesTheGuestHome() {
        signIn("13 Leaving user");
        MainActivity home = home();
        click(home.findViewById(R.id.left_menu));
        click(home.leftView.findViewById(R.id.left_logout));
        click(button(ShadowDialog.getLatestDialog(), home.getString(android.R.string.ok)));
        // The session has to be gone on the server and locally before the screen is checked.
        TestBackend.runUntil(() -> !server.hasSession(authToken) && !UserUtils.isLogin());
        TestBackend.runUntil(() -> tabs(home).size() == 1);
        assertEquals("[Explore]", tabs(home).toString());
        assertEquals(home.getString(R.string.log_in), ((TextView) home.leftView.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.GONE, home.leftView.findViewById(R.id.left_logout).getVisibility());
        // Log out also deletes the stored UserModel that signIn() saved.
        assertTrue(DBUtils.getManage().getUsersById(user.id) == null);
    }

    @Test
    public void backOffersPopularVideosBeforeLeaving() {
        start();
        creatorWithWorks("13 Exit creator", "13-exit ", 4);
        MainActivity home = home();
        // requestCalls is MainActivity's list of requests still in flight. Waiting for it to empty
        // means the exit dialog's grid is built from loaded data.
        TestBackend.runUntil(() -> home.requestCalls.isEmpty());
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Popular videos", ((TextView) exit.findViewById(R.id.exit_dialog_title)).getText().toString());
        GridView videos = exit.findViewById(R.id.exit_dialog_content);
        // The grid holds the 4 works this test's creator made.
        assertEquals(4, videos.getAdapter().getCount());
        videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
        Intent video = opened(home, BBclipDetailsActivity.class);
        assertEquals("exit", video.getStringExtra("bfrom"));
        // The extra key is spelled "workModle" exactly as the app reads it.
        String id = ((WorkModel) video.getSerializableExtra("workModle")).getId();
        assertTrue(server.works().stream().anyMatch(w -> w.id.equals(id)));
        assertFalse(exit.isShowing());

        home.onBackPressed();
        // button() from StartTest finds a dialog button by its label. Each back press raises a new
        // exit dialog, so the latest dialog is the one to use.
        click(button(ShadowDialog.getLatestDialog(), "Stay"));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        click(button(ShadowDialog.getLatestDialog(), "Exit"));
        assertTrue(home.isFinishing());
    }

    /** The server, with no newer version on offer (a test elsewhere may have left one). */
    private void start() {
        server = TestBackend.startWithAppToken();
        server.setLatestVersion(0, false, "");
    }

    /** A phone account signed in and stored as LoginActivity.handleLoginResponse stores it. */
    private void signIn(String nickName) {
        // signIn() calls start() itself, so a test calls only one of the two.
        start();
        // %02d pads the counter to two digits, so 3 becomes "9130000003".
        String phone = "91300000" + String.format("%02d", nextPhone++);
        user = server.addUser(phone, "91", "secret1", nickName);
        // The server returns the session token, which logOut later checks with hasSession.
        authToken = server.signIn(user.id);
        UserModel um = new UserModel();
        um.setId(user.id);
        um.setNickName(nickName);
        um.setUserName(phone);
        um.setPhoneCode("91");
        DBUtils.getManage().saveUser(um);
        // The expiry is now plus 86400000 ms, which is one day, so the stored session is still
        // valid for the whole test.
        UserUtils.saveAuthInfo(phone, System.currentTimeMillis() + 86400000L, "91", phone, "secret1", authToken,
                user.id, nickName, null, 19, true);
    }

    private User creatorWithWorks(String nickName, String prefix, int count) {
        // A creator needs no phone or password because it never signs in.
        User creator = server.addUser(null, null, null, nickName);
        for (int i = 1; i <= count; i++) {
            // Each work gets a distinct one-byte body, (byte) i, and its description is prefix
            // plus i, so tests can identify works by number.
            server.addWork(creator.id, prefix + i, new byte[]{(byte) i}).scale = 0.75f;
        }
        return creator;
    }

    private MainActivity home() {
        // windowFocusChanged(true) gives the screen window focus, as a shown activity on a device
        // would have.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        homes.add(c);
        // Each feed first shows what it stored; that happens before the server is asked.
        TestBackend.waitFor(() -> page(c.get(), ExploreFragment.class).findViewById(R.id.user_progress).getVisibility() == View.GONE);
        return c.get();
    }

    private static View page(MainActivity home, Class<? extends Fragment> type) {
        // Picks the first attached fragment of that class; get() throws NoSuchElementException if
        // there is none, which fails the test.
        return home.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    private static List<WorkModel> feed(MainActivity home, Class<? extends Fragment> type) {
        RecyclerView list = page(home, type).findViewById(R.id.recycle_list);
        // Returns the adapter's own list rather than a copy, which is what lets the tests poll it
        // while it changes.
        return ((WorksAdapter2) list.getAdapter()).getDataList();
    }

    private static List<String> ids(List<WorkModel> works) {
        List<String> ids = new ArrayList<>();
        works.forEach(w -> ids.add(w.getId()));
        return ids;
    }

    private static void clickTab(MainActivity home, int index) {
        // slide_tab's first child holds one view per tab, in tab order, so index 0 is the first
        // tab.
        click(((android.view.ViewGroup) ((android.view.ViewGroup) home.findViewById(R.id.slide_tab)).getChildAt(0)).getChildAt(index));
    }

    private static Intent opened(MainActivity home, int entry, Class<?> screen) {
        // The drawer closes itself after an entry, so it is opened again only when needed.
        // Clicking left_menu while the drawer is open could toggle it shut.
        if (!SlidingMenuManager.instance().slidingMenu.isMenuShowing()) {
            click(home.findViewById(R.id.left_menu));
        }
        click(home.leftView.findViewById(entry));
        return opened(home, screen);
    }

    private static Intent opened(MainActivity home, Class<?> screen) {
        // Each call consumes one started intent, so calls must follow the order in which screens
        // were launched. If nothing was started the intent is null and the test fails.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A finger pulling the list down from its top. */
    private static void pullDown(View page) {
        // Moving from 20% to 80% of the container's height is a downward pull, which starts the
        // swipe refresh.
        drag(page.findViewById(R.id.swipe_container), 0.2f, 0.8f);
    }

    /** Fingers flicking the list up until it can go no further; the list then asks for more. */
    private static void scrollToEnd(View page) {
        RecyclerView list = page.findViewById(R.id.recycle_list);
        // Capped at 30 flicks so a list that never stops scrolling cannot hang the test.
        // canScrollVertically(1) turns false once the bottom is reached.
        for (int i = 0; i < 30 && list.canScrollVertically(1); i++) {
            drag(list, 0.8f, 0.2f);
        }
    }

    private static void drag(View view, float from, float to) {
        float x = view.getWidth() / 2f;
        // Splits the move into four points; from 0.8 to 0.2 gives 0.8, 0.6, 0.4 and 0.2 of the
        // view's height.
        float[] ys = {from, from + (to - from) / 3, from + 2 * (to - from) / 3, to};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first point is DOWN, the last is UP and the middle two are MOVE. Their times are
            // 100 ms apart, so the gesture lasts 300 ms.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The y fraction is multiplied by the view's height, so the same fractions work for
            // any view size.
            MotionEvent e = MotionEvent.obtain(t, t + i * 100, action, x, view.getHeight() * ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        // Lets the app start any loading the gesture set off, then runs 500 ms of main-looper time
        // for animations and delayed callbacks.
        TestBackend.runUntil(() -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
