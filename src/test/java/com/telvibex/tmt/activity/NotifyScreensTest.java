/*
 * Robolectric tests for notices and notifications. Server-made follow, comment and like events
 * reach the app as push data, raise badges in MainActivity's right drawer and fill the fan,
 * comment and like lists. Each list pages 20 at a time. Drawer notices open the screen they name.
 * Pushes handed to MyFirebaseMessagingService become system notifications unless a toggle in
 * NotifySettingsActivity is off, and the push token is uploaded on refresh and sent again on
 * sign-in. signIn() or startWithAppToken sets the shared server field, and openHome keeps its
 * controller in home so closeHome can destroy it after each test.
 */
package com.telvibex.tmt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.Content;
import backend.Model.User;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.technow.tmt.R;
import com.telvibex.tmt.App;
import com.telvibex.tmt.TestBackend;
import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerData;
import com.telvibex.tmt.bean.tag.TagModel;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.firebase.MyFirebaseInstanceIDService;
import com.telvibex.tmt.firebase.MyFirebaseMessagingService;
import com.telvibex.tmt.initview.material.MaterialRefreshLayout;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.wedget.swiptlistview.SwipeListView;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/** Notifications: the right drawer's notices and badges, the three notice lists, push messages, the push token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NotifyScreensTest {
    /**
     * Shared by all tests in the class, so each phone() call gives a new number.
     */
    private static int nextPhone = 0;
    private BackendServer server;
    private ActivityController<MainActivity> home;

    @After
    public void closeHome() {
        if (home != null) {
            home.destroy();
        }
        // Runs what destroy() left on the main looper, so nothing from this test runs during the
        // next one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void followCommentAndLikeRaiseBadgesAndFillTheirLists() {
        User me = signIn();
        String token = "fcm-14-" + me.id;
        // The server has to hold this token before takePushes(token) can return the pushes queued
        // for it.
        refreshToken(token);
        TestBackend.waitFor(() -> token.equals(server.user(me.id).fcmToken));
        User fan = server.addUser(phone(), "+91", "secret1", "14 Fan");
        Content.Work work = server.addWork(me.id, "14 my dance", new byte[]{1, 2, 3});
        MainActivity main = openHome(null);

        server.follow(fan.id, me.id);
        server.addComment(fan.id, work.id, null, "Nice <b>moves</b>");
        server.like(fan.id, work.id);
        // takePushes returns the data maps the server queued for this token, and each is delivered
        // without a title, as a data-only push.
        for (Map<String, String> data : server.takePushes(token)) {
            push(data, null);
        }
        View drawer = main.rightView;
        for (int badge : new int[]{R.id.fan_new, R.id.comment_new, R.id.like_new}) {
            assertEquals(View.VISIBLE, drawer.findViewById(badge).getVisibility());
        }
        // main.notification is the bell, and it is selected while any badge is up.
        assertTrue(main.notification.isSelected());
        // These pushes only raise badges; none of them posts a system notification.
        assertTrue(notifications().getAllNotifications().isEmpty());

        FansNotifyActivity fans = openList(main, R.id.lay_fans, FansNotifyActivity.class);
        ListView fanList = fans.findViewById(R.id.fans_notify_listview);
        assertEquals(1, count(fanList));
        assertEquals("14 Fan", text(row(fanList, 0), R.id.user_name));
        assertEquals(fans.getString(R.string.follow), text(row(fanList, 0), R.id.tv_follow));
        // Opening the fans list is enough to clear its badge.
        assertEquals(View.GONE, drawer.findViewById(R.id.fan_new).getVisibility());
        row(fanList, 0).findViewById(R.id.follow).performClick();
        // The row's label changes to fan_following only after the follow request succeeds, so the
        // wait covers the server call too.
        TestBackend.waitFor(() -> fans.getString(R.string.fan_following).equals(text(row(fanList, 0), R.id.tv_follow)));
        assertTrue(server.user(me.id).following.contains(fan.id));

        CommentNotifyActivity comments = openList(main, R.id.lay_comment, CommentNotifyActivity.class);
        ListView commentList = comments.findViewById(R.id.comment_notify_listview);
        assertEquals(1, count(commentList));
        // The comment arrives with HTML tags and the row shows only the plain text.
        assertEquals("Nice moves", text(row(commentList, 0), R.id.comment_content));
        row(commentList, 0).findViewById(R.id.video_cover).performClick();
        assertEquals(work.id, next(comments, BBclipDetailsActivity.class).getSerializableExtra("workId"));
        assertEquals(View.GONE, drawer.findViewById(R.id.comment_new).getVisibility());

        LikeNotifyActivity likes = openList(main, R.id.lay_like, LikeNotifyActivity.class);
        ListView likeList = likes.findViewById(R.id.like_notify_listview);
        assertEquals(1, count(likeList));
        assertEquals("14 Fan", text(row(likeList, 0), R.id.user_name));
        likeList.performItemClick(row(likeList, 0), 0, 0);
        Intent profile = next(likes, UserActivity.class);
        assertEquals(fan.id, ((UserModel) profile.getSerializableExtra("userModel")).getId());
        assertEquals(View.GONE, drawer.findViewById(R.id.like_new).getVisibility());
        // With all three lists opened, every badge is cleared and the bell is no longer selected.
        assertFalse(main.notification.isSelected());
        assertEquals(3, server.notices(me.id).size());
    }

    /** Each list asks for the next page at its bottom until the server says it was the last. */
    @Test
    @SuppressWarnings("unchecked")
    public void noticeListsPageOnAtTheBottom() {
        User me = signIn();
        Content.Work work = server.addWork(me.id, "14 popular", new byte[]{4, 5, 6});
        // With 21 viewers, each list has 21 entries: one more than a page of 20.
        for (int i = 0; i < 21; i++) {
            User u = server.addUser(phone(), "+91", "secret1", "14 Viewer " + i);
            server.follow(u.id, me.id);
            server.addComment(u.id, work.id, null, "comment " + i);
            server.like(u.id, work.id);
        }
        Object[][] lists = {
                {FansNotifyActivity.class, R.id.fans_notify_listview},
                {CommentNotifyActivity.class, R.id.comment_notify_listview},
                {LikeNotifyActivity.class, R.id.like_notify_listview}};
        for (Object[] l : lists) {
            // The unchecked cast is safe because every row of lists pairs an Activity class with a
            // view id.
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) l[0]).setup().get();
            SwipeListView list = a.findViewById((Integer) l[1]);
            TestBackend.waitFor(() -> count(list) == 20);
            // onBottom asks for the next page, as reaching the bottom of the list would.
            list.onBottom();
            TestBackend.waitFor(() -> count(list) == 21);
            // The second call brings back no more entries and makes isHasMore false.
            list.onBottom();
            TestBackend.waitFor(() -> !list.isHasMore());
            assertEquals(l[0].toString(), 21, count(list));
        }
    }

    @Test
    public void noticeOpensWhatItNames() {
        server = TestBackend.startWithAppToken();
        User author = server.addUser(phone(), "+91", "secret1", "14 Author");
        Content.Work work = server.addWork(author.id, "14 notice work", new byte[]{7});
        Content.Tag tag = server.addTag("14Topic", "A topic");
        // The first track the server knows is the one the music notice names.
        String trackId = server.tracks().get(0).id;
        server.addNotice("NOTIFY_USER_PAGE", "14 Meet", "Meet an author", author.id, null);
        server.addNotice("NOTIFY_VIDEOS", "14 Watch", "Watch this", work.id, null);
        server.addNotice("NOTIFY_ACTION", "14 Join", "Join the topic", tag.id, tag.name);
        MainActivity main = openHome(null);
        // A notice added later shows after a pull to refresh.
        server.addNotice("NOTIFY_MUSIC", "14 Listen", "Listen to this", trackId, null);
        ((MaterialRefreshLayout) main.rightView.findViewById(R.id.notify_swipe_container)).autoRefresh();
        // Runs the 600 ms of main-looper time the refresh needs before it fetches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView list = main.rightView.findViewById(R.id.notify_listview);
        TestBackend.waitFor(() -> rowTitled(list, "14 Listen") != null);

        click(rowTitled(list, "14 Meet"));
        assertEquals(author.id, ((UserModel) next(main, UserActivity.class).getSerializableExtra("userModel")).getId());
        click(rowTitled(list, "14 Watch"));
        assertEquals(work.id, next(main, BBclipDetailsActivity.class).getSerializableExtra("workId"));
        click(rowTitled(list, "14 Listen"));
        assertEquals(trackId, next(main, MusicRecommandActivity.class).getStringExtra("musicId"));
        click(rowTitled(list, "14 Join"));
        // The topic page gets the tag name wrapped in '#', so "14Topic" becomes "#14Topic#".
        assertEquals("#14Topic#", ((TagModel) next(main, TopicActivity.class).getSerializableExtra("TagModel")).getName());
        // The default campaign's notice has a banner: it opens the campaign page.
        click(rowTitled(list, "Dance challenge"));
        assertEquals("#DanceChallenge#", ((ExploreBannerData) next(main, ActivitiesActivity.class)
                .getSerializableExtra("ExploreBannerData")).getName());
    }

    @Test
    public void pushWithFunction1NotifiesUnlessItsToggleIsOff() {
        server = TestBackend.startWithAppToken();
        User author = server.addUser(phone(), "+91", "secret1", "14 Pusher");
        Content.Work work = server.addWork(author.id, "14 pushed work", new byte[]{8});

        // With "custom" 6 the push names a video by "id", and "nid" becomes the notification id,
        // 61.
        push(Map.of("function", "1", "custom", "6", "id", work.id, "nid", "61"), "New video");
        Notification video = notifications().getNotification(61);
        assertEquals("New video", video.extras.getString(Notification.EXTRA_TITLE));
        // The saved intents form a back stack, and its last intent is the screen that the tap
        // opens.
        Intent[] stack = shadowOf(video.contentIntent).getSavedIntents();
        Intent target = stack[stack.length - 1];
        assertEquals(BBclipDetailsActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(work.id, target.getSerializableExtra("workId"));

        // Tapping a home push opens the home screen, which opens the right drawer.
        push(Map.of("function", "1", "custom", "7", "nid", "71"), null);
        Notification drawer = notifications().getNotification(71);
        // A push sent without a title gets this default title.
        assertEquals("Receive a new message!", drawer.extras.getString(Notification.EXTRA_TITLE));
        MainActivity main = openHome(shadowOf(drawer.contentIntent).getSavedIntent());
        assertTrue(main.slidingMenu.isSecondaryMenuShowing());

        NotifySettingsActivity settings = Robolectric.buildActivity(NotifySettingsActivity.class).setup().get();
        // Turns the official toggle off: the video push 62 is then dropped, but the home push 72
        // still posts.
        SettingsScreensTest.click(settings, R.id.togglebutton_official);
        push(Map.of("function", "1", "custom", "6", "id", work.id, "nid", "62"), "Another video");
        push(Map.of("function", "1", "custom", "7", "nid", "72"), null);
        // Turning the system toggle off as well drops the home push 73.
        SettingsScreensTest.click(settings, R.id.togglebutton_system);
        push(Map.of("function", "1", "custom", "7", "nid", "73"), null);
        assertNull(notifications().getNotification(62));
        // Only 61, 71 and 72 were posted, so there are 3.
        assertEquals(3, notifications().size());
        assertNull(notifications().getNotification(73));
    }

    /** A refreshed token is uploaded with the app info; the sign-in then sends the same stored token. */
    @Test
    public void refreshedTokenIsUploadedAndSentWithTheSignIn() {
        server = TestBackend.startWithAppToken();
        String phone = phone();
        User u = server.addUser(phone, "+91", "secret1", null);
        refreshToken("fcm-14-device");
        // getFCMSend turns true once the upload has gone through, so the server's app info can be
        // read safely after this.
        TestBackend.waitFor(UserUtils::getFCMSend);
        assertEquals("fcm-14-device", server.appInfo(UserUtils.getDeviceId()).fcmToken);
        assertEquals("android", server.appInfo(UserUtils.getDeviceId()).phoneSystem);

        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_user_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.login_user_pwd)).setText("secret1");
        SettingsScreensTest.click(login, R.id.login_btn);
        TestBackend.waitFor(() -> u.id.equals(UserUtils.getAuthUserId()));
        // The login sends the token stored by the refresh, so the user's account gets that same
        // token.
        assertEquals("fcm-14-device", server.user(u.id).fcmToken);
    }

    private User signIn() {
        server = TestBackend.startWithAppToken();
        // Uses SettingsScreensTest's sign-in with this class's own phone numbers.
        return SettingsScreensTest.signIn(server, phone(), "secret1", 19);
    }

    private static String phone() {
        // Five-digit padding, so 0 gives "9140000000" and 12 gives "9140000012".
        return "91400" + String.format("%05d", nextPhone++);
    }

    private MainActivity openHome(Intent intent) {
        // intent may be null for a plain start, or a notification's saved intent to test where a
        // tap leads.
        home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = home.get();
        // requestCalls lists MainActivity's requests still in flight; waiting until it is empty
        // means the drawer's notices have loaded.
        TestBackend.waitFor(() -> main.requestCalls.isEmpty());
        return main;
    }

    private static void refreshToken(String token) {
        // The token is set first because the refresh service reads the current token when it
        // starts.
        FirebaseInstanceId.getInstance().setToken(token);
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH)).create().startCommand(0, 1);
    }

    /** Hands a push message (data map, optional notification title) to the app's messaging service. */
    private static void push(Map<String, String> data, String title) {
        // The "from" topic marks the message as a topic push.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "/topics/14");
        if (title != null) {
            // Only a titled push gets these fields; the body is the title plus "!".
            intent.putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", title + "!");
        }
        for (Map.Entry<String, String> e : data.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        // Runs the service the way the system delivers a message, then idles so the notifications
        // are posted before the test reads them.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) App.getApp().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Opens a list from the right drawer and waits for its first page. */
    private static <T extends Activity> T openList(MainActivity main, int entry, Class<T> type) {
        click(main.rightView.findViewById(entry));
        // SettingsScreensTest.next checks that the next started activity has this type and returns
        // it as an activity of that type.
        T list = SettingsScreensTest.next(main, type);
        // The list hides its progress view once the first page is in.
        TestBackend.waitFor(() -> list.findViewById(R.id.user_progress).getVisibility() == View.GONE);
        return list;
    }

    private static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Consumes one started intent, so the calls have to match the launch order; an empty queue
        // gives a null intent and fails the test.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int count(ListView list) {
        // Footer views such as a loading row are not counted, so the result is the number of data
        // rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The row the list's adapter makes for this position, as the user sees it. */
    private static View row(ListView list, int position) {
        // Passing null as the convertView makes the adapter build a fresh row, so this works even
        // for rows that are not laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static View rowTitled(ListView list, String title) {
        for (int i = 0; i < count(list); i++) {
            View row = row(list, i);
            if (title.equals(text(row, R.id.notify_item_title))) {
                // The title view is returned, not the whole row, because the notice responds to a
                // click on its title.
                return row.findViewById(R.id.notify_item_title);
            }
        }
        // Returns null when no row has that title; the tests wait on that null.
        return null;
    }

    private static void click(View view) {
        view.performClick();
        // Idles after the click so the launch or request it starts has run before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
