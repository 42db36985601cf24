/*
 * Drives the profile screens under Robolectric against an in-process test backend. Each test seeds
 * users, follows, works and likes on the server, signs a viewer in, opens UserActivity with only a
 * user id, and waits for the fetched data to reach its views. Sign-in, click and next-activity
 * helpers come from SettingsScreensTest, so clicks idle the main looper and each opened screen is
 * checked for its class before it is built. Editing goes from the profile to EditUserActivity and
 * on to the city picker or the avatar screen, with their results handed back by hand.
 */
package com.telvibex.tmt.activity;

import static com.telvibex.tmt.activity.SettingsScreensTest.click;
import static com.telvibex.tmt.activity.SettingsScreensTest.next;
import static com.telvibex.tmt.activity.SettingsScreensTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.Model.User;

import com.technow.tmt.R;
import com.telvibex.tmt.App;
import com.telvibex.tmt.TestBackend;
import com.telvibex.tmt.activity.other.IndiaProvenceSortAdapter.IndiaProvence;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.eventbus.AttentionStatusEvent;
import com.telvibex.tmt.user.LikeFragment;
import com.telvibex.tmt.user.UserFragment;
import com.telvibex.tmt.user.WorksFragment;
import com.telvibex.tmt.user.crop.ImageCropper;
import com.telvibex.tmt.utils.PreferenceHelper;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.wedget.swiptlistview.SwipeListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Profiles, editing them, the avatar, the city, fans and following, VIP help. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ProfileScreensTest {
    /**
     * Shared by user and me across every test in the class, so each seeded phone number differs
     * from the others; it only ever grows.
     */
    private static int nextPhone = 0;

    /**
     * Runs after each test and drains tasks still posted to the main looper, so callbacks from one
     * test's screens do not run during the next.
     */
    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static User user(BackendServer server, String nickName) {
        // Adds a user without signing in; the 91110 prefix keeps these apart from users made by
        // me, and %05d pads the counter, e.g. 7 becomes 9111000007.
        return server.addUser("91110" + String.format("%05d", nextPhone++), "+91", "secret1", nickName);
    }

    private static User me(BackendServer server) {
        // Adds and signs in the viewer through SettingsScreensTest.signIn, so UserUtils holds this
        // user's token; the 91111 prefix keeps it apart from numbers made by user.
        return signIn(server, "91111" + String.format("%05d", nextPhone++), "secret1", 19);
    }

    /** A profile opened as the player and the notices open it: a model holding only the user's id. */
    private static UserActivity profile(String userId) {
        // Only the id is set; the tests then wait for the name and counts that the page loads for
        // that id.
        UserModel m = new UserModel();
        m.setId(userId);
        Intent intent = new Intent(App.getApp(), UserActivity.class).putExtra("userModel", m);
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns the first attached fragment of the given type and throws AssertionError instead of
     * returning null, so a missing tab fails the test with its name.
     */
    private static <T extends UserFragment> T fragment(UserActivity page, Class<T> type) {
        for (Object f : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps a child of a list as a finger would (the item click helpers read touches). */
    private static void tap(ViewGroup list, View child) {
        // Centre of the child in the list's own coordinates, since getLeft and getTop are relative
        // to the parent; a child at left 0 with width 200 gives x 100.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 40 ms apart read as a tap, not a long press or a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs anything the touch handling posted before the caller looks for its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown row of a list whose name text is nickName. */
    private static View row(AbsListView list, String nickName) {
        // Only laid-out children are searched, so a row that is scrolled out or filtered away
        // gives null; callers wait on that null for a row to appear or vanish.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.user_name);
            // contentEquals compares the CharSequence text without turning it into a String; rows
            // with no name view are skipped.
            if (name != null && nickName.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Records every AttentionStatusEvent posted while it is registered on the default EventBus; it
     * has to be registered before the page opens, or events sent during loading are missed.
     */
    public static class StatusEvents {
        final List<AttentionStatusEvent> posted = new ArrayList<>();

        @Subscribe
        public void on(AttentionStatusEvent e) {
            posted.add(e);
        }
    }

    @Test
    public void profileShowsCountsWorksAndLikes() {
        BackendServer server = TestBackend.startWithAppToken();
        User owner = user(server, "i11 Asha");
        owner.city = "Goa";
        owner.signature = "i11 dancing daily";
        User fan = user(server, "i11 Ravi");
        server.follow(fan.id, owner.id);
        server.addWork(owner.id, "i11 first", new byte[]{1});
        String newest = server.addWork(owner.id, "i11 second", new byte[]{2}).id;
        // The owner likes a work by Ravi, so the owner's likes tab holds one item while the works
        // tab holds the owner's two.
        server.like(owner.id, server.addWork(fan.id, "i11 by Ravi", new byte[]{3}).id);
        User viewer = me(server);
        // The viewer's follow raises the owner's fans to 2 (Ravi plus the viewer) and is the
        // follow state the page must report as 1.
        server.follow(viewer.id, owner.id);

        StatusEvents events = new StatusEvents();
        // Registered before the page opens and unregistered in finally, so a failed wait does not
        // leave the listener on the shared bus.
        EventBus.getDefault().register(events);
        UserActivity page;
        try {
            page = profile(owner.id);
            TestBackend.waitFor(() -> text(page, R.id.tv_fans).equals("2"));
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertEquals("i11 Asha", text(page, R.id.tv_name));
        // Following is 0 because the owner follows nobody; tv_page1 and tv_page2 carry the works
        // and likes counts, 2 and 1.
        assertEquals("0", text(page, R.id.tv_follwing));
        assertEquals("2", text(page, R.id.tv_page1));
        assertEquals("1", text(page, R.id.tv_page2));
        assertEquals("Goa", text(page, R.id.user_city));
        assertEquals("i11 dancing daily", text(page, R.id.user_signature));
        assertEquals(page.getString(R.string.following), text(page, R.id.user_follow_txt));
        // The follow state learned from the server is passed on to the other screens.
        assertEquals(1, events.posted.size());
        // One event for the owner, with status 1 because the viewer follows them.
        assertEquals(owner.id, events.posted.get(0).userId);
        assertEquals(1, events.posted.get(0).attentionStatus);

        RecyclerView works = fragment(page, WorksFragment.class).getView().findViewById(R.id.v_scroll);
        // The list holds one child beyond the two works, hence 2 + 1.
        TestBackend.waitFor(() -> works.getChildCount() == 2 + 1);
        RecyclerView likes = fragment(page, LikeFragment.class).getView().findViewById(R.id.v_scroll);
        // Likes are counted on the adapter rather than on laid-out children: one liked work plus
        // one more item.
        TestBackend.waitFor(() -> likes.getAdapter().getItemCount() == 1 + 1);
        // The first child is the newest work, so the list is newest first, and tapping it must
        // start the player with that work.
        tap(works, works.getChildAt(0));
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals(BBclipDetailsActivity.class.getName(), player.getComponent().getClassName());
        // The work travels as a Serializable extra under the key workModle.
        assertEquals(newest, ((WorkModel) player.getSerializableExtra("workModle")).getId());
    }

    @Test
    public void followAndUnfollowFromProfile() {
        BackendServer server = TestBackend.startWithAppToken();
        User owner = user(server, "i11 Kiran");
        User viewer = me(server);
        UserActivity page = profile(owner.id);
        TestBackend.waitFor(() -> text(page, R.id.tv_name).equals("i11 Kiran"));
        // Before any follow the button offers follow; after the click it must read following and
        // the fan count must rise to 1.
        assertEquals(page.getString(R.string.follow), text(page, R.id.user_follow_txt));

        click(page, R.id.user_follow);
        // Waits on the server's follower set and then on the success toast, so the counts are read
        // after the answer is handled.
        TestBackend.waitFor(() -> server.user(owner.id).followers.contains(viewer.id));
        TestBackend.waitFor(() -> page.getString(R.string.user_attention_yes).equals(toast()));
        assertEquals("1", text(page, R.id.tv_fans));
        assertEquals(page.getString(R.string.following), text(page, R.id.user_follow_txt));

        // A second click on the same button unfollows: the viewer leaves the owner's followers and
        // the fans fall back to 0.
        click(page, R.id.user_follow);
        TestBackend.waitFor(() -> page.getString(R.string.user_attention_no).equals(toast()));
        assertFalse(server.user(owner.id).followers.contains(viewer.id));
        assertEquals("0", text(page, R.id.tv_fans));
    }

    /**
     * Clicking the name on the profile opens the edit screen; next checks that the started
     * activity is EditUserActivity.
     */
    private static EditUserActivity edit(UserActivity page) {
        click(page, R.id.tv_name);
        return next(page, EditUserActivity.class);
    }

    /**
     * accepted says which outcome the caller expects: a save that finishes the screen with the
     * success toast, or the three-times toast with the screen left open.
     */
    private static void saveNickName(UserActivity page, String nickName, boolean accepted) {
        EditUserActivity edit = edit(page);
        ((TextView) edit.findViewById(R.id.edit_nickname)).setText(nickName);
        click(edit, R.id.edit_save);
        if (accepted) {
            // An accepted save finishes only after the server answers, so it is waited for; the
            // refusal below is asserted at once, so it must be decided without a server round
            // trip.
            TestBackend.waitFor(edit::isFinishing);
            assertEquals(edit.getString(R.string.user_edit_success), toast());
        } else {
            assertEquals(edit.getString(R.string.edit_nickname_3times), toast());
            assertFalse(edit.isFinishing());
        }
    }

    @Test
    public void nickNameChangesThreeTimesIn30Days() {
        BackendServer server = TestBackend.startWithAppToken();
        User self = me(server);
        UserActivity page = profile(self.id);
        // Waits until the page shows the signed-in user's current name before any edit.
        TestBackend.waitFor(() -> self.nickName.equals(text(page, R.id.tv_name)));
        // Three changes in a row are allowed; each must reach both the server and the profile.
        for (String name : new String[]{"i11 Neha", "i11 Neha K", "i11 Neha Kapoor"}) {
            saveNickName(page, name, true);
            assertEquals(name, server.user(self.id).nickName);
            assertEquals(name, text(page, R.id.tv_name));
        }
        // A fourth change inside the window is refused, and the server keeps the third name.
        saveNickName(page, "i11 NK", false);
        assertEquals("i11 Neha Kapoor", server.user(self.id).nickName);

        // The window is 30 days from the first change; after it a change goes through again.
        PreferenceHelper.getInstance().putLong("key_personal_nickname", System.currentTimeMillis() - 31 * 86400000L);
        // With the stored first-change time moved back 31 days (31 * 86400000L = 2,678,400,000 ms,
        // the L keeping the product out of int overflow), the fifth change is accepted.
        saveNickName(page, "i11 NK", true);
        assertEquals("i11 NK", server.user(self.id).nickName);
        // The new name is also stored locally in UserUtils, not only on the server.
        assertEquals("i11 NK", UserUtils.getNickName());
    }

    @Test
    public void nickNameMustBeGivenAndShort() {
        BackendServer server = TestBackend.startWithAppToken();
        User self = me(server);
        UserActivity page = profile(self.id);
        EditUserActivity edit = edit(page);
        TextView nickName = edit.findViewById(R.id.edit_nickname);
        // Spaces alone count as no name, so the check trims before it tests for empty.
        nickName.setText("   ");
        click(edit, R.id.edit_save);
        assertEquals(edit.getString(R.string.edit_nickname_null), toast());
        // A long name is refused with the length toast; neither attempt closes the screen or
        // changes the server name.
        nickName.setText("i11 a name far longer than the limit allows");
        click(edit, R.id.edit_save);
        assertEquals(edit.getString(R.string.edit_nickname_length), toast());
        assertFalse(edit.isFinishing());
        assertEquals(self.nickName, server.user(self.id).nickName);
    }

    @Test
    public void cityPickedFromTheListIsSaved() {
        BackendServer server = TestBackend.startWithAppToken();
        User self = me(server);
        UserActivity page = profile(self.id);
        EditUserActivity edit = edit(page);
        // The city row starts the picker for a result; the intent captured here is built into a
        // real activity below, since Robolectric does not run it.
        click(edit, R.id.edit_city);
        ShadowActivity.IntentForResult forCity = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(IndiaProvenceLocateActivity.class.getName(), forCity.intent.getComponent().getClassName());
        IndiaProvenceLocateActivity cities = Robolectric.buildActivity(IndiaProvenceLocateActivity.class, forCity.intent)
                .setup().get();
        ListView list = cities.findViewById(R.id.country_lvcountry);
        // Every state and union territory of the bundled list, A to Z, under the hot-city header.
        assertEquals(1 + 36, list.getAdapter().getCount());
        // Position 0 is the header, so the alphabetical list starts at position 1.
        assertEquals("Andaman and Nicobar Islands", title(list.getAdapter().getItem(1)));
        ((TextView) cities.findViewById(R.id.et_search)).setText("ker");
        // Typing ker narrows the list to one entry, which then sits at position 0 with no header
        // before it.
        assertEquals(1, list.getAdapter().getCount());
        // Clicking position 0 picks Kerala, finishes the picker with RESULT_OK and puts the name
        // under EXTRA_CITY.
        list.performItemClick(null, 0, 0);
        assertTrue(cities.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        Intent picked = shadowOf(cities).getResultIntent();
        assertEquals("Kerala", picked.getStringExtra(IndiaProvenceLocateActivity.EXTRA_CITY));

        // Hands the picker's result back to the edit screen by hand, because the two activities
        // are not linked under Robolectric.
        shadowOf(edit).receiveResult(forCity.intent, Activity.RESULT_OK, picked);
        assertEquals("Kerala", text(edit, R.id.edit_city));
        click(edit, R.id.edit_save);
        TestBackend.waitFor(edit::isFinishing);
        assertEquals("Kerala", server.user(self.id).city);
        assertEquals(0, server.user(self.id).birthday); // none was set, and none was picked
        // The profile below the edit screen shows the new city once the save is done.
        assertEquals("Kerala", text(page, R.id.user_city));
    }

    private static String title(Object province) {
        // Items of the picker's adapter are IndiaProvence entries; the cast fails the test if any
        // other type turns up.
        return ((IndiaProvence) province).title;
    }

    @Test
    public void avatarIsCroppedUploadedAndSet() throws IOException {
        BackendServer server = TestBackend.startWithAppToken();
        User self = me(server);
        UserActivity page = profile(self.id);
        EditUserActivity edit = edit(page);
        // Avatar path: edit screen to UserHeadActivity, whose title image opens a dialog with a
        // pick-photo button.
        click(edit, R.id.edit_head_layout);
        UserHeadActivity head = next(edit, UserHeadActivity.class);
        click(head, R.id.bbclip_title_img);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(head).getNextStartedActivityForResult();
        // Picking goes through ACTION_GET_CONTENT, answered below with a file Uri in place of a
        // gallery.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        File photo = new File(App.getApp().getCacheDir(), "i11-photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 400 x 300 PNG, wider than tall, so a square 144 x 144 result shows that cropping
            // and scaling both happened.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(head).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The crop answers through the screen's pending result, which Robolectric does not turn
        // into onActivityResult: once the crop's thread is done, the test delivers its answer.
        TestBackend.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("ImageCropper")));
        // Points at head_cropped in the screen's cache directory, where the test expects the
        // finished crop.
        Uri cropped = Uri.fromFile(new File(head.getCacheDir(), "head_cropped"));
        head.onActivityResult(ImageCropper.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        // Success is known by the toast; only after it are the stored object and the user record
        // read.
        TestBackend.waitFor(() -> head.getString(R.string.upload_update_head_success).equals(toast()));

        // The object key uses the user id twice, head/<id>/<id>.jpg, in the media-res.example
        // bucket.
        String key = "head/" + self.id + "/" + self.id + ".jpg";
        byte[] stored = server.storedObject("media-res.example", key).bytes;
        Bitmap avatar = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(144, avatar.getWidth());
        assertEquals(144, avatar.getHeight());
        String headUrl = server.user(self.id).headUrl;
        // The head URL is the server base plus bucket and key, followed by a t query value; the
        // same URL is saved locally.
        assertTrue(headUrl, headUrl.startsWith(server.baseUrl() + "/media-res.example/" + key + "?t="));
        assertEquals(headUrl, UserUtils.getHeadUrl());
    }

    @Test
    public void fansListedAndFollowedBack() {
        BackendServer server = TestBackend.startWithAppToken();
        User self = me(server);
        User fan = user(server, "i11 Meera");
        // Meera follows self, so she appears among self's fans while self does not yet follow her
        // back.
        server.follow(fan.id, self.id);
        UserActivity page = profile(self.id);
        TestBackend.waitFor(() -> text(page, R.id.tv_fans).equals("1"));
        click(page, R.id.tv_fans_layout);
        FansActivity fans = next(page, FansActivity.class);
        AbsListView list = fans.findViewById(R.id.fans_listview);
        // Rows arrive after the list loads, so the test waits until a row named i11 Meera is laid
        // out.
        TestBackend.waitFor(() -> row(list, "i11 Meera") != null);
        View meera = row(list, "i11 Meera");
        assertEquals(fans.getString(R.string.follow), ((TextView) meera.findViewById(R.id.user_follow_txt)).getText().toString());

        // Follows back from the row's own button; the row is looked up again by name afterwards.
        meera.findViewById(R.id.user_follow).performClick();
        TestBackend.waitFor(() -> server.user(self.id).following.contains(fan.id));
        TestBackend.waitFor(() -> fans.getString(R.string.user_attention_yes).equals(toast()));
        assertEquals(fans.getString(R.string.following),
                ((TextView) row(list, "i11 Meera").findViewById(R.id.user_follow_txt)).getText().toString());
        // The profile still open below counts the new follow, so following reads 1.
        assertEquals("1", text(page, R.id.tv_follwing));
    }

    @Test
    public void privateListIsRefusedOpenOneIsFiltered() {
        BackendServer server = TestBackend.startWithAppToken();
        User owner = user(server, "i11 Private");
        // Fans are closed to others; the owner follows Tara and Arjun, so following reads 2.
        owner.anyoneCanViewFans = false;
        server.follow(owner.id, user(server, "i11 Tara").id);
        server.follow(owner.id, user(server, "i11 Arjun").id);
        me(server);
        UserActivity page = profile(owner.id);
        TestBackend.waitFor(() -> text(page, R.id.tv_follwing).equals("2"));
        click(page, R.id.tv_fans_layout);
        // With the fans list hidden, tapping the fans row starts nothing.
        assertNull(shadowOf(page).getNextStartedActivity());

        // The server keeps the list private too, whoever asks.
        Intent asked = new Intent(App.getApp(), FansActivity.class).putExtra("queryId", owner.id);
        // Opened straight with queryId, bypassing the profile, the fans screen gets a failure and
        // shows its loading error view.
        FansActivity fans = Robolectric.buildActivity(FansActivity.class, asked).setup().get();
        TestBackend.waitFor(() -> fans.getString(R.string.bbclip_data_fail).equals(toast()));
        assertEquals(View.VISIBLE, fans.findViewById(R.id.loading_error).getVisibility());

        click(page, R.id.tv_follwing_layout);
        FollowsActivity follows = next(page, FollowsActivity.class);
        AbsListView list = follows.findViewById(R.id.follows_listview);
        TestBackend.waitFor(() -> row(list, "i11 Tara") != null && row(list, "i11 Arjun") != null);
        ((TextView) follows.findViewById(R.id.et_search)).setText("TAR");
        // The search TAR keeps Tara and drops Arjun, so matching ignores case; the list is
        // filtered in place, hence the wait for Arjun's row to go.
        TestBackend.waitFor(() -> row(list, "i11 Arjun") == null);
        assertNotNull(row(list, "i11 Tara"));
    }

    @Test
    public void followingListComesInPagesOf50() {
        BackendServer server = TestBackend.startWithAppToken();
        User self = me(server);
        // 52 follows, two more than a page, so the second page holds only 2.
        for (int i = 0; i < 52; i++) {
            server.follow(self.id, user(server, "i11 Page " + i).id);
        }
        // Built with no extras, so the list shows the signed-in user's own following.
        FollowsActivity follows = Robolectric.buildActivity(FollowsActivity.class).setup().get();
        SwipeListView list = follows.findViewById(R.id.follows_listview);
        // The first page gives 50 rows and reports that more are coming.
        TestBackend.waitFor(() -> rows(list) == 50);
        assertTrue(list.isHasMore());
        list.onBottom(); // as scrolling to the end does
        // The second page adds the remaining 2 and clears the more flag.
        TestBackend.waitFor(() -> rows(list) == 52);
        assertFalse(list.isHasMore());
    }

    private static int rows(SwipeListView list) {
        // The adapter count includes header and footer views; 50 rows with one header and one
        // footer give 52, and subtracting both leaves 50.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void vipHelpShowsTheLevelAndPrivileges() {
        BackendServer server = TestBackend.startWithAppToken();
        // System config read by the VIP screen: a title, a description and two privileges, the
        // second with an empty desc.
        server.setSysConfig("vip_ermission_description", "{\"title\":\"i11 VIP\",\"desc\":\"Post more, rise higher\","
                + "\"arrayData\":[{\"icon\":\"\",\"title\":\"Badge\",\"desc\":\"A badge by your name\"},"
                + "{\"icon\":\"\",\"title\":\"Boost\",\"desc\":\"\"}]}");
        User owner = user(server, "i11 Silver");
        // Level TWO is expected to show as the vip_rank_name_2 string.
        owner.level = "TWO";
        me(server);
        // The home screen caches the system config at start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until UserUtils holds the config and the main screen has no request left in
        // flight.
        TestBackend.waitFor(() -> UserUtils.getVipInfo().contains("i11 VIP") && main.requestCalls.isEmpty());
        UserActivity page = profile(owner.id);
        TestBackend.waitFor(() -> text(page, R.id.tv_name).equals("i11 Silver"));
        // The level badge on the profile opens the VIP help screen.
        click(page, R.id.user_weight_img);
        VIPHelpActivity vip = next(page, VIPHelpActivity.class);
        assertEquals(vip.getString(R.string.vip_rank_name_2), text(vip, R.id.vip_rank_name));
        assertEquals("i11 Silver", text(vip, R.id.vip_name));
        assertEquals("i11 VIP", text(vip, R.id.vip_desc_title));
        GridView grid = vip.findViewById(R.id.vip_privileges_grid);
        // The two privileges in the config give two grid cells.
        assertEquals(2, grid.getAdapter().getCount());
        Dialog before = ShadowDialog.getLatestDialog();
        // Boost has an empty desc, so tapping it opens no dialog and the latest dialog stays the
        // same one.
        grid.performItemClick(null, 1, 1);
        assertEquals(before, ShadowDialog.getLatestDialog());
        // Badge has a desc, so tapping it opens a dialog that shows that text.
        grid.performItemClick(null, 0, 0);
        assertEquals("A badge by your name",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.des_dialog_text)).getText().toString());
    }
}
