/*
 * Robolectric tests that drive the video details screen, BBclipDetailsActivity, against a
 * BackendServer obtained from TestBackend, covering likes, follows, comments, sharing, saving,
 * deleting, reporting, paging, the red packet and duet recording. Each test creates users and
 * works on the server, signs a user in by storing auth info through UserUtils as a real login
 * would, and opens the screen with the works converted the way a feed hands them over. Actions go
 * through the click, drag and send helpers, which idle the main looper; TestBackend.waitFor then
 * polls until requests settle, before the test checks server state and views. A server is started
 * before each test, and every screen opened through show is recorded in opened so closeScreens can
 * tear it down afterwards.
 */
package com.telvibex.tmt.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.Content;
import backend.Model.User;
import backend.Storage;

import com.technow.tmt.R;
import com.telvibex.tmt.App;
import com.telvibex.tmt.TestBackend;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.player.BBClipVideoPlayerController;
import com.telvibex.tmt.shortvideo.TXCameraActivity;
import com.telvibex.tmt.user.LikeFragment;
import com.telvibex.tmt.user.WorksFragment;
import com.telvibex.tmt.utils.StoragePaths;
import com.telvibex.tmt.utils.UserUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.shareboard.SnsPlatform;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Watching a video: like, follow, comments, share, save, delete, report, paging, red packet, duet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PlayerScreensTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, used to put session expiry times
     * in the future.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Uploaded as the video of every work made by addWork, so a downloaded or shared file can be
     * compared byte for byte against it.
     */
    private static final byte[] VIDEO = "i10 video bytes".getBytes();
    /**
     * Static, so it is not reset when JUnit builds a new instance for each test method, and every
     * newUser call in the run gets a different phone number.
     */
    private static int nextPhone = 0;
    /**
     * Holds every controller made by show, including screens a test has since finished, so
     * closeScreens reaches all of them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private BackendServer server;

    @Before
    public void startServer() {
        // Runs before each test, so every test body works with the server this call returns.
        server = TestBackend.startWithAppToken();
        // Resets the share SDK's static state, so a board opened or a share recorded earlier
        // cannot satisfy this test's checks of ShareAction.getOpenedBoard or getSharedActions.
        UMShareAPI.reset();
    }

    /** Closes the screens, so their players stop and they leave the event bus. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            // The controller calls run in the order a real teardown follows, pause, then stop,
            // then destroy.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void likeAndUnlikeWithTheButtonThenLikeWithADoubleTap() {
        Content.Work work = addWork(newUser("i10 liked"), "i10 like me");
        User me = signIn("i10 liker");
        BBclipDetailsActivity screen = open(work);
        View like = screen.findViewById(R.id.video_like_container);

        // The like is sent to the server and the button is selected only afterwards, so the test
        // waits on the selected state instead of asserting right after the click.
        click(like);
        TestBackend.waitFor(like::isSelected);
        assertEquals("1", text(screen, R.id.video_like_text));
        // The set holds exactly the signed-in user's id, so the like was stored once and under the
        // right account.
        assertEquals(Collections.singleton(me.id), server.likesOf(work.id));

        // A second tap on the same button undoes the like, shows the work_like_no toast and brings
        // the count back to 0.
        click(like);
        TestBackend.waitFor(() -> !like.isSelected());
        assertEquals(screen.getString(R.string.work_like_no), ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(screen, R.id.video_like_text));
        assertTrue(server.likesOf(work.id).isEmpty());

        // a double tap on the player (its controller, added last) likes
        ViewGroup player = screen.findViewById(R.id.video_view);
        // The controller is found as the last child of the player view, and the instanceof check
        // fails the test early if that child is something else.
        View controller = player.getChildAt(player.getChildCount() - 1);
        assertTrue(controller instanceof BBClipVideoPlayerController);
        // Each drag with 0 steps is a tap at (10, 10): down, then up 10 ms later. Because the
        // looper idle runs due tasks without moving the clock, the second tap falls at the same
        // uptime, well inside any double-tap window.
        drag(controller, 10, 10, 10, 0);
        drag(controller, 10, 10, 10, 0);
        TestBackend.waitFor(like::isSelected);
        assertEquals(Collections.singleton(me.id), server.likesOf(work.id));
    }

    @Test
    public void followAndUnfollowTheAuthor() {
        User author = newUser("i10 followed");
        Content.Work work = addWork(author, "i10 follow me");
        User me = signIn("i10 follower");
        BBclipDetailsActivity screen = open(work);
        ImageView follow = screen.findViewById(R.id.video_head_follow_state);

        click(follow);
        // Waits for the follow request to be answered before reading the server, since the icon
        // and the server's following list only change after the reply.
        answered(screen);
        assertTrue(server.user(me.id).following.contains(author.id));
        // The drawable is identified by the resource it was created from, read through its
        // Robolectric shadow.
        assertEquals(R.mipmap.icon_followed, shadowOf(follow.getDrawable()).getCreatedFromResId());

        click(follow);
        answered(screen);
        assertFalse(server.user(me.id).following.contains(author.id));
        assertEquals(R.mipmap.icon_not_followed, shadowOf(follow.getDrawable()).getCreatedFromResId());

        // Following another author on another screen leaves this author's icon as it is.
        BBclipDetailsActivity other = open(addWork(newUser("i10 other author"), "i10 other work"));
        click(other.findViewById(R.id.video_head_follow_state));
        answered(other);
        assertEquals(R.mipmap.icon_not_followed, shadowOf(follow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void commentsListRepliesPostLikeOnceAndDeleteMyOwn() {
        User author = newUser("i10 commented");
        Content.Work work = addWork(author, "i10 talk about me");
        // A top-level comment, with null as its parent, followed by a reply whose parent is that
        // comment; the reply count under the first row therefore reads 1.
        Content.Comment first = server.addComment(author.id, work.id, null, "i10 first words");
        server.addComment(newUser("i10 replier").id, work.id, first.id, "i10 an answer");
        User me = signIn("i10 commenter");
        BBclipDetailsActivity screen = open(work);
        ListView list = openComments(screen);
        View row = row(list, "i10 first words");
        assertEquals(screen.getString(R.string.comment_reply_count, "1"), text(row, R.id.total));

        // post a comment of my own: it goes first
        send(screen, bar(list), "i10 my own words");
        // Server comments are indexed in the order they were added: 0 is the first comment, 1 the
        // reply, and 2 the one just sent.
        assertEquals("i10 my own words", server.comments(work.id).get(2).message);
        assertEquals(me.id, server.comments(work.id).get(2).authorId);
        // The counter on the screen counts replies too, so after one comment, one reply and the
        // new comment it reads 3.
        TestBackend.waitFor(() -> "3".equals(text(screen, R.id.video_comments_text)));

        // reply to the author's comment
        send(screen, row(list, "i10 first words").findViewById(R.id.layout), "i10 my reply");
        Content.Comment reply = server.comments(work.id).get(3);
        assertEquals(first.id, reply.parentId);
        // A reply records both its parent comment and the user it answers, here the author of the
        // first comment.
        assertEquals(author.id, reply.replyToUid);
        TestBackend.waitFor(() -> "4".equals(text(screen, R.id.video_comments_text)));

        // like a comment once
        click(row(list, "i10 first words").findViewById(R.id.like_image));
        answered(screen);
        assertEquals(Collections.singleton(me.id), server.comments(work.id).get(0).likedBy);
        assertEquals("1", text(row(list, "i10 first words"), R.id.number_of_like));
        // The second tap is refused with the already_like toast, and the server still lists a
        // single liker.
        click(row(list, "i10 first words").findViewById(R.id.like_image));
        assertEquals(screen.getString(R.string.already_like), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.comments(work.id).get(0).likedBy.size());

        // delete my own comment; others' comments offer no delete
        assertEquals(View.GONE, row(list, "i10 first words").findViewById(R.id.reply_delete).getVisibility());
        click(row(list, "i10 my own words").findViewById(R.id.reply_delete));
        // Deleting brings the counter from 4 back to 3 and removes the row; row returns null when
        // no visible row shows that text.
        TestBackend.waitFor(() -> "3".equals(text(screen, R.id.video_comments_text)));
        assertEquals(3, server.comments(work.id).size());
        assertNull(row(list, "i10 my own words"));
    }

    @Test
    public void theWorksOwnerDeletesAnothersCommentUnderIt() {
        User me = signIn("i18 owner");
        Content.Work work = addWork(me, "i18 my work");
        server.addComment(newUser("i18 visitor").id, work.id, null, "i18 visitor's words");
        BBclipDetailsActivity screen = open(work);
        ListView list = openComments(screen);
        // Here the signed-in user owns the work, so the delete control is offered on a visitor's
        // comment too, and using it empties the server's list and sets the counter to 0.
        click(row(list, "i18 visitor's words").findViewById(R.id.reply_delete));
        TestBackend.waitFor(() -> "0".equals(text(screen, R.id.video_comments_text)));
        assertTrue(server.comments(work.id).isEmpty());
        assertNull(row(list, "i18 visitor's words"));
    }

    /** A swipe from the right edge opens the author's profile; the player stays. */
    @Test
    public void aSwipeFromTheRightEdgeOpensTheAuthorsProfile() {
        User author = newUser("i18 swiped");
        BBclipDetailsActivity screen = open(addWork(author, "i18 swipe me"));
        View decor = screen.getWindow().getDecorView();
        // The swipe starts 2 px inside the right edge of the decor view.
        StartTest.swipeLeft(decor, decor.getWidth() - 2);
        // Robolectric records started activities instead of launching them, so the profile shows
        // up only as the next started intent, carrying the author as a UserModel extra.
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(author.id, ((UserModel) profile.getSerializableExtra("userModel")).getId());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void guestCommentsUnderTheAnonymousNameButMustSignInToLikeOrClaim() {
        Content.Work work = addWork(newUser("i10 guest watched"), "i10 for guests");
        BBclipDetailsActivity screen = open(work);

        // No one is signed in here, so liking shows the no_login toast, starts LoginActivity and
        // stores nothing on the server.
        click(screen.findViewById(R.id.video_like_container));
        assertEquals(screen.getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
        assertStarted(screen, LoginActivity.class);
        assertTrue(server.likesOf(work.id).isEmpty());

        // performClick fires the click listener even when the red packet view is not visible, so
        // this checks that claiming also requires login.
        click(screen.findViewById(R.id.red_package));
        assertStarted(screen, LoginActivity.class);

        ListView list = openComments(screen);
        // Guests may comment: the server stores the comment flagged as a guest's, with the device
        // id as author id and the circuit string as author name.
        send(screen, bar(list), "i10 guest words");
        Content.Comment comment = server.comments(work.id).get(0);
        assertTrue(comment.guest);
        assertEquals(UserUtils.getDeviceId(), comment.authorId);
        assertEquals(screen.getString(R.string.circuit), comment.authorName);
        TestBackend.waitFor(() -> row(list, "i10 guest words") != null);

        // Liking a comment as a guest shows bbclip_login_first and starts LoginActivity, and the
        // comment keeps no likers.
        click(row(list, "i10 guest words").findViewById(R.id.like_image));
        assertEquals(screen.getString(R.string.bbclip_login_first), ShadowToast.getTextOfLatestToast());
        assertStarted(screen, LoginActivity.class);
        assertTrue(server.comments(work.id).get(0).likedBy.isEmpty());
    }

    @Test
    public void anExpiredSessionClosesTheScreen() {
        User author = newUser("i10 expired author");
        Content.Work work = addWork(author, "i10 expired");
        User me = newUser("i10 expired viewer");
        // The stored expiry is a day ahead, so only the server can find the session invalid,
        // because it does not know the session value saved here.
        UserUtils.saveAuthInfo(me.phoneNo, System.currentTimeMillis() + DAY, "91", me.phoneNo, "secret1",
                "i10-no-such-session", me.id, me.nickName, null, 19, true);
        BBclipDetailsActivity screen = open(work);

        // The follow request is rejected, which closes the screen with the toast_login_expired
        // message, and the follow is never stored.
        click(screen.findViewById(R.id.video_head_follow_state));
        TestBackend.waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.toast_login_expired), ShadowToast.getTextOfLatestToast());
        assertFalse(server.user(me.id).following.contains(author.id));
    }

    @Test
    public void shareCopiesTheLinkOffersMoreAndSendsTheVideoToWhatsApp() throws Exception {
        User author = newUser("i10 shared");
        Content.Work work = addWork(author, "i10 share me");
        signIn("i10 sharer");
        allowStorage();
        BBclipDetailsActivity screen = open(work);
        // The link the app is expected to copy and share for this work.
        String link = ApiParams.getShareUrl("", work.id, "");

        ShareAction board = shareBoard(screen);
        List<String> items = new ArrayList<>();
        for (SnsPlatform item : board.getBoardItems()) {
            items.add(item.mKeyword);
        }
        // The board offers exactly these items in this order; key_delete is absent because the
        // viewer does not own the work.
        assertEquals("[TWITTER, WHATSAPP, MORE, key_copy_link, key_report, key_download]", items.toString());
        // Copying puts the link into the clipboard's first item and shows the umeng_copy_success
        // toast.
        board.clickBoardItem("key_copy_link");
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(screen.getString(R.string.umeng_copy_success), ShadowToast.getTextOfLatestToast());

        shareBoard(screen).clickBoardItem("MORE");
        // The started intent wraps the actual send intent under EXTRA_INTENT, as a chooser does,
        // and that inner intent carries the link as its text.
        Intent more = shadowOf(screen).getNextStartedActivity();
        assertEquals(link, ((Intent) more.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // WhatsApp gets the watermarked copy, or the video itself when there is none
        shareBoard(screen).clickBoardItem("WHATSAPP");
        // The video file is prepared before the intent starts, so the test polls for it instead of
        // reading it right after the click.
        Intent whatsApp = waitForStarted(screen);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        // The message text is the works_share_url_tips string formatted with the author's
        // nickname, followed by the link.
        assertEquals(screen.getString(R.string.works_share_url_tips, author.nickName) + link,
                whatsApp.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = whatsApp.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", stream.getScheme());
        File sent = new File(stream.getPath());
        // No watermarked copy exists for this work, so the shared file holds the uploaded VIDEO
        // bytes.
        assertArrayEquals(VIDEO, Files.readAllBytes(sent.toPath()));
        // none of these goes through the SDK's own share
        assertTrue(ShareAction.getSharedActions().isEmpty());
    }

    @Test
    public void saveToTheGalleryDownloadsTheWatermarkedCopyOnce() throws Exception {
        User author = newUser("i10 saved");
        Content.Work work = addWork(author, "i10 save me");
        byte[] watermarked = "i10 watermarked bytes".getBytes();
        // The watermarked copy lives beside the work's video under works/<author id>/<work
        // id>/video_sy.mp4, and saving must fetch that object rather than the original.
        server.putObject(Storage.VIDEO_BUCKET, "works/" + author.id + "/" + work.id + "/video_sy.mp4", watermarked, author.id);
        signIn("i10 saver");
        allowStorage();
        BBclipDetailsActivity screen = open(work);

        shareBoard(screen).clickBoardItem("key_download");
        // The saved name is the work id followed directly by video_sy.mp4, with no separator,
        // inside the DCIM directory.
        File saved = new File(StoragePaths.getDcimDirectory(screen), work.id + "video_sy.mp4");
        // The download runs in the background; the download_completed toast, which names the saved
        // path, marks its end.
        TestBackend.waitFor(() -> screen.getString(R.string.download_completed, saved.getPath())
                .equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(watermarked, Files.readAllBytes(saved.toPath()));
        // The first broadcast the application sent carries the saved file's Uri.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Uri.fromFile(saved), scan.getData());

        // Saving again finds the file already there and only shows download_already.
        shareBoard(screen).clickBoardItem("key_download");
        assertEquals(screen.getString(R.string.download_already), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOwnerDeletesTheWorkOthersReportIt() {
        User owner = signIn("i10 owner");
        Content.Work mine = addWork(owner, "i10 delete me");
        BBclipDetailsActivity screen = open(mine);
        ShareAction board = shareBoard(screen);
        // clickBoardItem returns false when the key is not on the board, so the owner is offered
        // no report item.
        assertFalse(board.clickBoardItem("key_report"));
        board.clickBoardItem("key_delete");
        TestBackend.waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.detail_del_work_success), ShadowToast.getTextOfLatestToast());
        // Deleting finishes the screen with detail_del_work_success and removes the work from the
        // server.
        assertNull(server.work(mine.id));

        Content.Work theirs = addWork(newUser("i10 reported"), "i10 report me");
        signIn("i10 reporter");
        BBclipDetailsActivity other = open(theirs);
        ShareAction otherBoard = shareBoard(other);
        // A non-owner's board lacks key_delete, and reporting finishes the screen instead.
        assertFalse(otherBoard.clickBoardItem("key_delete"));
        otherBoard.clickBoardItem("key_report");
        TestBackend.waitFor(other::isFinishing);
        assertEquals(other.getString(R.string.detail_report_work_success), ShadowToast.getTextOfLatestToast());
        // The newest report names the work and holds the detail_report_yellow reason, and the work
        // itself stays unchanged on the server.
        Content.Report report = server.reports().get(server.reports().size() - 1);
        assertEquals(theirs.id, report.workId);
        assertEquals(other.getString(R.string.detail_report_yellow), report.reasons);
        assertEquals(theirs, server.work(theirs.id));
    }

    @Test
    public void redPacketAfterWatchingTheServersTotalPaysIntoTheWallet() {
        User author = newUser("i10 red packet author");
        Content.Work older = addWork(author, "i10 watch me second");
        Content.Work newer = addWork(author, "i10 watch me first");
        User me = signIn("i10 watcher");
        // as MainActivity stores the server's "red_packet_view" setting (on, viewTotal 15)
        UserUtils.setPlayVideoActivityStatus(true);
        UserUtils.setPlayVideoTotalTime(15);
        // Both works are handed over and newer is shown first, so swiping up leads to older.
        BBclipDetailsActivity screen = open(newer, older);

        // a 15 s video counts 14 seconds, once; the next video gives the last one
        play(16);
        // With 15 s needed and 14 counted from the first video, the countdown stops at 1s.
        assertEquals("1s", text(screen, R.id.splash_time));
        swipeUp(screen.findViewById(R.id.vertical_view_pager));
        // Plays the second video one second at a time, at most 10 seconds, until the red packet
        // shows.
        for (int i = 0; i < 10 && screen.findViewById(R.id.red_package).getVisibility() != View.VISIBLE; i++) {
            play(1);
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.red_package).getVisibility());
        // The stored play time reaches the total of 15 once the packet appears.
        assertEquals(15, UserUtils.getPlayVideoTime());

        click(screen.findViewById(R.id.red_package));
        Dialog reward = ShadowDialog.getLatestDialog();
        click(reward.findViewById(R.id.confirm_button));
        // The reward is fetched after confirming; lin_value becoming visible marks the answer,
        // which shows 1 and pays 1 into the wallet as a POST_AWARD record.
        TestBackend.waitFor(() -> reward.findViewById(R.id.lin_value).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) reward.findViewById(R.id.value)).getText().toString());
        assertEquals(1, server.wallet(me.id).balance);
        assertEquals("POST_AWARD", server.wallet(me.id).records.get(0).type);
        // the count starts again, here and in what is stored
        assertEquals("15s", text(screen, R.id.splash_time));
        assertEquals(View.GONE, screen.findViewById(R.id.red_package).getVisibility());
        assertEquals(0, UserUtils.getPlayVideoTime());
    }

    @Test
    public void duetDownloadsTheVideoAndOpensTheCameraWithIt() throws Exception {
        Content.Work work = addWork(newUser("i10 duet source"), "i10 duet me");
        signIn("i10 duet");
        allowStorage();
        BBclipDetailsActivity screen = open(work);

        // Starting a duet downloads the video before the camera opens, so the test polls for the
        // started intent.
        click(screen.findViewById(R.id.video_joiner));
        Intent camera = waitForStarted(screen);
        assertEquals(TXCameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera gets type 10, the source work's id, its full URL on the server, and the path
        // of the local copy.
        assertEquals(10, camera.getIntExtra("type", 0));
        assertEquals(work.id, camera.getStringExtra("video_joined_source_id"));
        assertEquals(server.baseUrl() + work.videoPath, camera.getStringExtra("video_joined_source_path"));
        // The local copy holds the uploaded VIDEO bytes, and the duration extra is 15000 ms.
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(camera.getStringExtra("key_video_editer_path")).toPath()));
        assertEquals(15000L, camera.getLongExtra("duration", 0));
    }

    @Test
    public void loadMoreFromAProfilePagesThatProfilesWorksAndLikes() {
        User author = newUser("i10 prolific");
        User fan = newUser("i10 fan");
        // 21 works by the same author, each liked by the fan, so both the works list and the likes
        // list hold one more item than the 20 shown at first.
        for (int i = 0; i < 21; i++) {
            server.like(fan.id, addWork(author, "i10 work " + i).id);
        }
        signIn("i10 profile viewer");

        BBclipDetailsActivity works = fromProfile(author, 0);
        assertEquals(20, pages(works));
        // Pulling up past the end loads the remaining work, taking the pager from 20 pages to 21.
        pullUp(works);
        TestBackend.waitFor(() -> pages(works) == 21);

        // the fan's likes, from the likes tab
        BBclipDetailsActivity likes = fromProfile(fan, 1);
        assertEquals(20, pages(likes));
        pullUp(likes);
        TestBackend.waitFor(() -> pages(likes) == 21);
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void aBlankCommentIsRefusedBeforeSending() {
        Content.Work work = addWork(newUser("i10 blank"), "i10 blank comments");
        signIn("i10 blank commenter");
        BBclipDetailsActivity screen = open(work);
        ListView list = openComments(screen);
        // A message of only spaces and a newline is refused locally with comments_cant_blank, and
        // nothing reaches the server.
        send(screen, bar(list), "  \n ");
        assertEquals(screen.getString(R.string.comments_cant_blank), ShadowToast.getTextOfLatestToast());
        assertTrue(server.comments(work.id).isEmpty());
    }

    @Test
    public void aRedPacketPastTheServersDailyMaximumPaysNothing() {
        Content.Work work = addWork(newUser("i10 max author"), "i10 max");
        User me = signIn("i10 max watcher");
        UserUtils.setPlayVideoActivityStatus(true);
        UserUtils.setPlayVideoTotalTime(15);
        // Play time already equals the total, so the red packet can be claimed right after the
        // screen opens.
        UserUtils.setPlayVideoTime(15);
        // A daily maximum of 0 makes the server refuse any claim, which the app reports with
        // lottery_permit_maximum and pays nothing.
        server.setViewRedPacketDailyMax(0);
        try {
            BBclipDetailsActivity screen = open(work);
            click(screen.findViewById(R.id.red_package));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
            TestBackend.waitFor(() -> screen.getString(R.string.lottery_permit_maximum).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, server.wallet(me.id).balance);
        } finally {
            // Restored in finally, so the value is put back whether or not the assertions above
            // pass.
            server.setViewRedPacketDailyMax(3);
        }
    }

    // ---------------------------------------------------------------- helpers

    private User newUser(String nick) {
        // The phone is 961 followed by the counter padded to 7 digits: the first call gives
        // 9610000000 and counter 42 gives 9610000042; %07d only sets a minimum width, so a counter
        // past 9999999 gives a longer number.
        String phone = "961" + String.format("%07d", nextPhone++);
        // The same "91" and "secret1" values are passed again by signIn when it stores the auth
        // info.
        return server.addUser(phone, "91", "secret1", nick);
    }

    /** A phone account signed in and stored as LoginActivity.handleLoginResponse stores it. */
    private User signIn(String nick) {
        User user = newUser(nick);
        // The expiry is 30 days ahead, and the session value is whatever the server's signIn
        // returned for this user.
        UserUtils.saveAuthInfo(user.phoneNo, System.currentTimeMillis() + 30 * DAY, "91", user.phoneNo, "secret1",
                server.signIn(user.id), user.id, user.nickName, null, 19, true);
        return user;
    }

    private Content.Work addWork(User owner, String description) {
        Content.Work work = server.addWork(owner.id, description, VIDEO);
        work.scale = 0.5625f;
        return work;
    }

    /** Opens the works as a feed hands them over, the first one shown, and waits for its view. */
    private BBclipDetailsActivity open(Content.Work... works) {
        // Each work goes through the server's JSON and the app's own parser, giving the WorkModel
        // a feed would pass.
        ArrayList<WorkModel> list = new ArrayList<>();
        for (Content.Work work : works) {
            list.add(ResponseJsonParser.instance().readJsonWorksesModel(server.workJson(work.id)));
        }
        // The first model is shown, the whole list is used for paging, and the screen type is the
        // explore id; the key workModle is used as written.
        Intent intent = new Intent(App.getApp(), BBclipDetailsActivity.class).putExtra("workModle", list.get(0))
                .putExtra("works", list).putExtra("requestScreenType", ApiParams.exploreId);
        BBclipDetailsActivity screen = show(BBclipDetailsActivity.class, intent);
        // Returns only once the watch count reads 1, so tests start after the first video's
        // details are shown.
        TestBackend.waitFor(() -> "1".equals(text(screen, R.id.video_watch_text)));
        return screen;
    }

    /** Opens the user's profile, the works (0) or likes (1) tab, and its first video. */
    private BBclipDetailsActivity fromProfile(User user, int tab) {
        // The profile screen gets a UserModel holding only the id and nickname.
        UserModel model = new UserModel();
        model.setId(user.id);
        model.setNickName(user.nickName);
        UserActivity profile = show(UserActivity.class, new Intent().putExtra("userModel", model));
        click(profile.findViewById(tab == 0 ? R.id.ly_page1 : R.id.ly_page2));
        View tabView = null;
        // Scans every fragment and keeps the view of the last one of the tab's class; if none
        // matches, tabView stays null and the next line throws.
        for (Fragment fragment : profile.getSupportFragmentManager().getFragments()) {
            tabView = fragment.getClass() == (tab == 0 ? WorksFragment.class : LikeFragment.class) ? fragment.getView() : tabView;
        }
        RecyclerView list = tabView.findViewById(R.id.v_scroll);
        // Waits until the list has bound a holder at adapter position 1, the item this helper
        // opens.
        TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        // Runs the tasks due within the next second of the clock before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float y = first.getTop() + first.getHeight() / 2f;
        // A 0-step drag at the centre of the item is a tap, which starts the details screen.
        drag(list, first.getLeft() + first.getWidth() / 2f, y, y, 0);
        // The profile only records the intent it started, so the details screen is built from that
        // intent here.
        BBclipDetailsActivity screen = show(BBclipDetailsActivity.class, shadowOf(profile).getNextStartedActivity());
        // Waits until the screen's pending requests are answered before it is returned.
        answered(screen);
        return screen;
    }

    private <T extends android.app.Activity> T show(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume, and visible attaches its
        // window, so the views have the sizes that the drag and swipe helpers read.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        opened.add(controller);
        return controller.get();
    }

    private static int pages(BBclipDetailsActivity screen) {
        // Counts pages as the pager adapter's item count, which grows when more works are loaded.
        return ((ViewPager) screen.findViewById(R.id.vertical_view_pager)).getAdapter().getCount();
    }

    /** A finger pulling the list up past its end, asking for more. */
    private static void pullUp(BBclipDetailsActivity screen) {
        View layout = screen.findViewById(R.id.swipe_container);
        // Drags from the middle of the layout 300 px upward in 3 moves, then lets 400 ms of the
        // clock pass so the delayed work that follows the pull can run.
        drag(layout, layout.getWidth() / 2f, layout.getHeight() / 2f, layout.getHeight() / 2f - 300, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Lets the players run for the given seconds of the clock. */
    private static void play(int seconds) {
        // Advances the clock in 500 ms steps, two per second, so timers fire in order; play(16)
        // takes 32 steps.
        for (int i = 0; i < seconds * 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** A finger dragging the pager up, to the next video. */
    private static void swipeUp(View pager) {
        // Drags from 80% to 20% of the pager's height in 10 moves, 10 ms apart.
        drag(pager, pager.getWidth() / 2f, pager.getHeight() * 0.8f, pager.getHeight() * 0.2f, 10);
        // the frames of the settling scroll (nothing draws them here)
        for (int i = 0; i < 60; i++) {
            // 60 frames of 16 ms each cover about 960 ms, and calling computeScroll each frame
            // moves the scroller forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    private static void answered(BBclipDetailsActivity screen) {
        // Polls until the screen's requestCalls collection is empty.
        TestBackend.waitFor(screen.requestCalls::isEmpty);
    }

    private ListView openComments(BBclipDetailsActivity screen) {
        click(screen.findViewById(R.id.video_comments_container));
        // The comment sheet is found by its fragment tag; once its progress view is gone, the
        // comments have loaded.
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("video_contents_fragment");
        TestBackend.waitFor(() -> sheet.getView() != null && sheet.getView().findViewById(R.id.comment_progress).getVisibility() == View.GONE);
        return sheet.getView().findViewById(R.id.comments_list);
    }

    /** The sheet's "add a comment" bar. */
    private static View bar(ListView list) {
        // The bar sits in the sheet's root view, outside the list, so it is looked up from there.
        return ((View) list.getParent()).getRootView().findViewById(R.id.comment_bar);
    }

    /** The shown comment row with this text, or null. */
    private static View row(ListView list, String content) {
        // Idles first so pending adapter updates reach the rows; only rows the list has laid out
        // are searched, so an unlaid-out comment also gives null.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView text = child.findViewById(R.id.comment_content);
            if (text != null && content.equals(text.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /** Taps the view that opens the comment box, writes the text and sends it. */
    private static void send(BBclipDetailsActivity screen, View opener, String message) {
        click(opener);
        // The comment box opened by the tap is the latest dialog; the text is set directly and
        // then sent.
        Dialog box = ShadowDialog.getLatestDialog();
        ((TextView) box.findViewById(R.id.video_comments_content)).setText(message);
        click(box.findViewById(R.id.video_comments_send_btn));
        // Waits for the screen's requests to finish, so callers may read the server right away.
        answered(screen);
    }

    private static ShareAction shareBoard(BBclipDetailsActivity screen) {
        click(screen.findViewById(R.id.video_share));
        // Each call taps the share button again and returns the board that tap opened.
        return ShareAction.getOpenedBoard();
    }

    private static void allowStorage() {
        // Grants storage permission, mounts external storage and registers 100000 total, 50000
        // free and 50000 available blocks, so storage checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    private static Intent waitForStarted(BBclipDetailsActivity screen) {
        // A one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // removes each intent it returns, so the one seen must be kept.
        Intent[] started = new Intent[1];
        TestBackend.waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void assertStarted(BBclipDetailsActivity screen, Class<?> type) {
        // Also removes the intent it reads, so a later check sees the intent started after this
        // one.
        assertEquals(type.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A finger down at fromY, moving to toY in steps of 10 ms, then up (steps 0: a tap). */
    private static void drag(View view, float x, float fromY, float toY, int steps) {
        // Event i is DOWN at fromY for i = 0, MOVE at fromY + (toY − fromY) × i / steps for
        // 1..steps, and UP at toY after that. For steps 3 from 500 to 200, the moves land at 400,
        // 300 and 200 and the UP at 200; for steps 0, the UP comes straight after the DOWN at
        // fromY, making a tap, and Math.max avoids dividing by zero.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times move 10 ms per step from t, but the clock itself does not move.
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, x, fromY + (toY - fromY) * Math.min(i, steps) / Math.max(steps, 1), 0);
            view.dispatchTouchEvent(e);
            // Returns the event to its pool once dispatched.
            e.recycle();
        }
        // Runs the work the touch events posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        // Runs whatever the click posted to the main looper before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(BBclipDetailsActivity screen, int id) {
        View view = screen.findViewById(id);
        // Returns null when the screen has no view with this id; any other view is cast to
        // TextView.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static String text(View root, int id) {
        // Unlike the screen variant, this throws if the row has no view with this id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
