/*
 * Robolectric tests of sending feedback, of the rules that refuse it, and of the list of one's own
 * feedback with its replies and deletion, all against a fresh in-process BackendServer per test.
 * Signing in and clicking reuse the helpers in SettingsScreensTest. Tests drive FeedbackActivity
 * or MyFeedbackActivity and then compare what the server holds, filtered by the user, with what
 * the screen shows. The main looper is idled after each test.
 */
package com.telvibex.tmt.activity;

import static com.telvibex.tmt.activity.SettingsScreensTest.click;
import static com.telvibex.tmt.activity.SettingsScreensTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.Model.Feedback;
import backend.Model.StoredFile;
import backend.Model.User;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.technow.tmt.R;
import com.telvibex.tmt.App;
import org.robolectric.RobolectricTestRunner;
import com.telvibex.tmt.TestBackend;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.utils.UserUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FeedbackScreensTest {

    /**
     * Runs whatever a test left queued on the main looper before the next test starts.
     */
    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps only the user's feedbacks, in the order the server lists them.
     */
    private static List<Feedback> feedbacksOf(BackendServer server, User u) {
        List<Feedback> mine = new ArrayList<>();
        for (Feedback f : server.feedbacks()) {
            if (u.id.equals(f.userId)) {
                mine.add(f);
            }
        }
        return mine;
    }

    /**
     * A fresh screen for each submission; it does not wait, so callers wait on a toast or on the
     * screen finishing.
     */
    private static FeedbackActivity submit(String text) {
        FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((TextView) fb.findViewById(R.id.feedback_description)).setText(text);
        click(fb, R.id.feedback_submit);
        return fb;
    }

    @Test
    public void feedbackWithTextAndImageIsStored() throws IOException {
        BackendServer server = TestBackend.startWithAppToken();
        User u = signIn(server, "9200000001", "secret1", 19);
        // Maps the jpg extension to image/jpeg so the app can resolve the picked file's type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        File picked = new File(App.getApp().getCacheDir(), "picked.jpg");
        // A real 64x48 JPEG in the cache directory stands in for the chosen photo.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((TextView) fb.findViewById(R.id.feedback_description)).setText("The player stops after 10 s");
        RecyclerView grid = fb.findViewById(R.id.feedback_img_grid);
        // The grid starts with one cell, which opens the picker dialog when clicked.
        TestBackend.waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
        // The dialog's photo button starts ImageGridActivity for a result; the result below is
        // delivered back to that same Intent.
        ShadowActivity.IntentForResult pick = shadowOf(fb).getNextStartedActivityForResult();
        assertEquals("com.lzy.imagepicker.ui.ImageGridActivity", pick.intent.getComponent().getClassName());
        ImageItem item = new ImageItem();
        item.path = picked.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        shadowOf(fb).receiveResult(pick.intent, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        // The grid grows from one cell to two once the picked image is added.
        TestBackend.waitFor(() -> grid.getAdapter().getItemCount() == 2);

        click(fb, R.id.feedback_submit);
        // On success the screen finishes and shows the success toast.
        TestBackend.waitFor(fb::isFinishing);
        assertEquals(fb.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        List<Feedback> mine = feedbacksOf(server, u);
        assertEquals(1, mine.size());
        assertEquals("The player stops after 10 s", mine.get(0).content);
        String url = mine.get(0).imgPaths.get(0);
        // The last path segment of the image URL names the stored upload on the server.
        StoredFile file = server.uploadedFile(url.substring(url.lastIndexOf('/') + 1));
        assertEquals(u.id, file.ownerId);
        assertEquals("feedback", file.type);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the upload holds the image bytes.
        assertEquals((byte) 0xFF, file.bytes[0]);
        assertEquals((byte) 0xD8, file.bytes[1]);
    }

    /** Empty text is refused by the server; a second feedback inside the server's interval by the app. */
    @Test
    public void feedbackRules() {
        BackendServer server = TestBackend.startWithAppToken();
        User u = signIn(server, "9200000002", "secret1", 19);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The home screen closes once its config and its feeds have answered.
        TestBackend.waitFor(() -> "60".equals(UserUtils.getFeedbackIntervalTimes())
                && HttpUtils.getClient(App.getApp(), true).dispatcher().runningCallsCount() == 0
                && HttpUtils.getClient(App.getApp(), false).dispatcher().runningCallsCount() == 0);
        // Runs what the answered calls posted, then closes the home screen.
        shadowOf(Looper.getMainLooper()).idle();
        home.pause().stop().destroy();

        // An empty text reaches the server and is refused there, so the screen stays open and
        // nothing is stored.
        FeedbackActivity empty = submit("");
        TestBackend.waitFor(() -> empty.getString(R.string.feedback_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(empty.isFinishing());
        assertTrue(feedbacksOf(server, u).isEmpty());

        FeedbackActivity first = submit("Please add dark mode");
        TestBackend.waitFor(first::isFinishing);
        // Sent inside the 60-second interval, it is refused by the app at once, so no wait is
        // needed before the toast check.
        FeedbackActivity second = submit("And a timer");
        assertEquals(second.getString(R.string.feedback_time), ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
        // Only the first of the two texts was stored.
        assertEquals(1, feedbacksOf(server, u).size());
    }

    @Test
    public void myFeedbackShowsRepliesAndDeletes() {
        BackendServer server = TestBackend.startWithAppToken();
        User u = signIn(server, "9200000003", "secret1", 19);
        // Another user's feedback, which must not appear in my list or be removed.
        User other = server.addUser("9200000004", "+91", "secret1", null);
        server.addFeedback(other.id, "Not mine");
        server.addFeedback(u.id, "Old one", "http://127.0.0.1/files/a.jpg", "http://127.0.0.1/files/b.jpg");
        Feedback answered = server.addFeedback(u.id, "Upload fails");
        // Two replies on one feedback, which its row lists in full.
        server.addFeedbackReply(answered.id, "Thanks, fixed in the next version");
        server.addFeedbackReply(answered.id, "Please update");

        ActivityController<MyFeedbackActivity> c = Robolectric.buildActivity(MyFeedbackActivity.class).setup();
        MyFeedbackActivity my = c.get();
        ListView list = my.findViewById(R.id.feedback_list);
        // Waits both for two feedbacks in the adapter and for two laid-out rows, since rows are
        // read by child position.
        TestBackend.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2 && list.getChildCount() >= 2);
        // The last-added feedback is shown first.
        View newest = list.getChildAt(0);
        assertEquals("Upload fails", ((TextView) newest.findViewById(R.id.feedback_description)).getText().toString());
        ListView replies = newest.findViewById(R.id.feedback_reply_list);
        assertEquals(2, replies.getAdapter().getCount() - replies.getFooterViewsCount());
        View oldRow = list.getChildAt(1);
        GridView images = oldRow.findViewById(R.id.feedback_img_grid);
        assertEquals(2, images.getAdapter().getCount());
        // Both sized to their rows: the replies show whole, the one row of images is not cut.
        assertTrue(replies.getChildAt(1).getBottom() <= replies.getHeight());
        assertEquals(images.getChildAt(0).getHeight(), images.getHeight());

        // Deleting the older row leaves only the answered feedback, on the screen and on the
        // server.
        oldRow.findViewById(R.id.feedback_delete).performClick();
        TestBackend.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        List<Feedback> mine = feedbacksOf(server, u);
        assertEquals(1, mine.size());
        assertEquals(answered.id, mine.get(0).id);
        // The other user's feedback is still on the server.
        assertTrue(server.feedbacks().stream().anyMatch(f -> f.userId.equals(other.id)));
        c.destroy();
    }
}
