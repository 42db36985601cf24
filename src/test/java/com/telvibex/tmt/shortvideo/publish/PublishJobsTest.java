/*
 * Exercises PublishManager end to end under Robolectric: a video and cover are written to the
 * paths StorageUtils gives for a record time, a publish is started, and the test waits until the
 * Events listener logs success or fail. It then checks the backend's works and stored objects,
 * whether the local files remain, and what the app shows (toasts, the sign-in screen, the lottery
 * dialog). device resets the EventBus default instance and registers the listener on the
 * PublishManager singleton before each test. release unregisters it and turns storage refusal off,
 * so the shared singleton and server carry nothing into the next test. The mp4 and jpeg helpers
 * build small real media files, the MP4 from hand-written boxes.
 */
package com.telvibex.tmt.shortvideo.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import backend.BackendServer;
import backend.Content;
import backend.Model.User;
import backend.Storage;

import com.technow.tmt.R;
import com.telvibex.tmt.App;
import com.telvibex.tmt.TestBackend;
import com.telvibex.tmt.activity.LoginActivity;
import com.telvibex.tmt.activity.LotteryDialogActivity;
import com.telvibex.tmt.activity.MainActivity;
import com.telvibex.tmt.shortvideo.VideoEditWrapper;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.tencent.ugc.TXVideoEditer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Publishing from PublishManager: the generated video and cover go up to the storage replacement
 * (S3 client pointed at it), publishV2Url makes the work, the local files go; and the upload's
 * failure statuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PublishJobsTest {
    /**
     * Its own phone prefix, so these users never clash with the music tests' users on a shared
     * backend.
     */
    private static int nextPhone = 0;
    /**
     * JUnit makes a new test instance for each test, so each test starts with an empty log.
     */
    private final Events events = new Events();
    private BackendServer server;
    private User user;
    private Context app;

    /**
     * Storage granted and mounted; a fresh event bus, as in a new process (screens that earlier
     * tests left open stay subscribed to the old bus).
     */
    @Before
    public void device() throws ReflectiveOperationException {
        app = App.getApp();
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = TestBackend.startWithAppToken();
        // Clearing the static field by reflection makes the next EventBus.getDefault() build a new
        // bus; the field name must exist in the EventBus in use or this throws.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Registered after the bus reset, so every event of the test's publish reaches this log.
        PublishManager.getInstance().addPublishListener(events);
    }

    @After
    public void release() {
        PublishManager.getInstance().removePublishListener(events);
        // Turned off here too, so a test that stops while storage refuses does not leave it
        // refusing for the next one.
        server.setStorageRefusing(false);
    }

    @Test
    public void publishWaitsForTheGeneratedVideoAndCoverThenTheWorkIsOnTheServerAndTheFilesGone() throws IOException {
        signIn();
        long recordTime = System.currentTimeMillis();
        byte[] video = mp4(4);
        byte[] cover = jpeg(Color.ORANGE);
        // Only the recorded video and the work cover are written; the work video path stays empty
        // until generation creates it.
        File recorded = write(StorageUtils.getDiskRecordVideoPath(app, recordTime), video);
        File workVideo = new File(StorageUtils.getDiskWorkVideoPath(app, recordTime));
        File workCover = write(StorageUtils.getDiskWorkCoverPath(app, recordTime), cover);
        TXVideoEditer editer = new TXVideoEditer(app);
        editer.setVideoPath(recorded.getPath());
        // The editor is registered under the same recordTime the publish uses, which ties
        // generation and publish together.
        VideoEditWrapper.getInstance().setEditer(editer, recordTime);
        PublishService service = PublishManager.getInstance().makePublishService(app, recordTime, true);

        // Returns true once generation of the video and cover has started.
        assertTrue(VideoEditWrapper.getInstance().startGenerateVideoAndCover(app, 0, recordTime, 0, 2000, -1, null));
        // 0.5625 is 9/16; the music id "801" is checked on the created work below.
        assertTrue(PublishManager.getInstance().publish(app, service, 0, recordTime, workVideo.getPath(),
                workCover.getPath(), null, 0.5625f, "I7 first publish #i7", "801", null, null, null));
        TestBackend.waitFor(() -> events.log.contains("success"));

        assertEquals("begin", events.log.get(0));
        // "publishing" comes after both "video" and "cover", so the upload waited for generation
        // to finish.
        assertTrue(events.log.indexOf("publishing") > events.log.indexOf("video"));
        assertTrue(events.log.indexOf("publishing") > events.log.indexOf("cover"));
        Content.Work work = work("I7 first publish #i7");
        assertEquals(user.id, work.ownerId);
        assertEquals("801", work.musicId);
        // The stored objects equal the bytes written, so the upload carries the files unchanged.
        assertArrayEquals(video, bytesAt(work.videoPath));
        assertArrayEquals(cover, bytesAt(work.coverPath));
        // Work videos are stored under "/<video bucket>/works/<owner id>/".
        assertTrue(work.videoPath.startsWith("/" + Storage.VIDEO_BUCKET + "/works/" + user.id + "/"));
        // After success the recorded video, the work video and the work cover are all deleted.
        assertFalse(recorded.exists() || workVideo.exists() || workCover.exists());
    }

    @Test
    public void aRefusedUploadFailsKeepsTheFilesAndTheRetryPublishes() throws IOException {
        signIn();
        long recordTime = System.currentTimeMillis();
        // Work files are written directly, so the quick publish needs no generation step.
        File video = write(StorageUtils.getDiskWorkVideoPath(app, recordTime), mp4(2));
        File cover = write(StorageUtils.getDiskWorkCoverPath(app, recordTime), jpeg(Color.GREEN));
        server.setStorageRefusing(true);

        assertTrue(quickPublish(recordTime, "I7 refused first"));
        TestBackend.waitFor(() -> events.log.contains("fail"));
        // A refused upload creates no work on the server.
        assertNull(work("I7 refused first"));
        // The files stay on disk, which is what lets the same publish be retried.
        assertTrue(video.exists() && cover.exists());

        server.setStorageRefusing(false);
        // The retry reuses the same description and files; the log still holds the first "fail",
        // so the wait is on "success".
        assertTrue(quickPublish(recordTime, "I7 refused first"));
        TestBackend.waitFor(() -> events.log.contains("success"));
        assertEquals(user.id, work("I7 refused first").ownerId);
        assertFalse(video.exists() || cover.exists());
    }

    /** After a publish the home screen offers its red packet; the spin asks the server, which pays into the wallet. */
    @Test
    public void aPublishedWorksRedPacketIsSpunAndPaysIntoTheWallet() throws IOException {
        signIn();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The home screen must first learn from the server that the publish-work activity is on.
        TestBackend.waitFor(UserUtils::getPublishWorkActivityStatus);
        long recordTime = System.currentTimeMillis();
        write(StorageUtils.getDiskWorkVideoPath(app, recordTime), mp4(2));
        write(StorageUtils.getDiskWorkCoverPath(app, recordTime), jpeg(Color.PINK));

        assertTrue(quickPublish(recordTime, "I19 red packet"));
        Intent[] next = new Intent[1];
        // Each poll consumes one started intent; intents for other screens are skipped until the
        // lottery dialog appears.
        TestBackend.waitFor(() -> (next[0] = shadowOf(home.get()).getNextStartedActivity()) != null
                && LotteryDialogActivity.class.getName().equals(next[0].getComponent().getClassName()));
        assertTrue(next[0].getBooleanExtra("LOTTERY_PERMISSION", false));
        LotteryDialogActivity lottery = Robolectric.buildActivity(LotteryDialogActivity.class, next[0]).setup().get();
        lottery.findViewById(R.id.lottery_start).performClick();
        // The dialog shows 5 once the spin's request has answered, and the wallet below must hold
        // the same amount.
        TestBackend.waitFor(() -> "5".equals(((TextView) lottery.findViewById(R.id.bonus)).getText().toString()));
        assertEquals(5, server.wallet(user.id).balance);
        // Tearing the home screen down keeps it from outliving this test.
        home.pause().stop().destroy();
    }

    @Test
    public void anExpiredSessionFailsThePublishAndOpensTheSignIn() throws IOException {
        signIn();
        // The stored expiry is still a day ahead, so the app treats the session as valid and only
        // the server rejects the token.
        UserUtils.saveAuthInfo(user.phoneNo, System.currentTimeMillis() + 86400000L, "91", user.phoneNo, "secret7",
                "a-session-the-server-ended", user.id, user.nickName, null, 19, true);
        long recordTime = System.currentTimeMillis();
        File video = write(StorageUtils.getDiskWorkVideoPath(app, recordTime), mp4(2));
        write(StorageUtils.getDiskWorkCoverPath(app, recordTime), jpeg(Color.RED));

        assertTrue(quickPublish(recordTime, "I7 expired"));
        // Both conditions are awaited: the publish fails, and the app has signed the user out.
        TestBackend.waitFor(() -> events.log.contains("fail") && !UserUtils.isLogin());

        assertEquals(app.getString(R.string.toast_login_expired), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
        assertNull(work("I7 expired"));
        // The work video is kept after the auth failure.
        assertTrue(video.exists());
    }

    @Test
    public void nothingIsSentWithoutASignedInUser() {
        UserUtils.deleteAuthInfo();
        // Refused at once: false is returned and a sign-in toast shows.
        assertFalse(quickPublish(System.currentTimeMillis(), "I7 guest"));
        assertEquals(app.getString(R.string.bbclip_login_first), ShadowToast.getTextOfLatestToast());
        // No listener event at all, so the refusal comes before any publish begins.
        assertTrue(events.log.isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private void signIn() {
        String phone = "97071000" + String.format("%02d", nextPhone++);
        user = server.addUser(phone, "91", "secret7", "Publisher");
        UserUtils.saveAuthInfo(phone, System.currentTimeMillis() + 86400000L, "91", phone, "secret7",
                server.signIn(user.id), user.id, user.nickName, null, 19, true);
    }

    /** A draft's publish, as the album's publish and retry send it. */
    private boolean quickPublish(long recordTime, String description) {
        // Record type 0 and ratio 0.5625; both paths are derived from recordTime, so they must
        // match the files the test wrote.
        return PublishManager.getInstance().quickPublish(app, 0, recordTime, StorageUtils.getDiskWorkVideoPath(app, recordTime),
                StorageUtils.getDiskWorkCoverPath(app, recordTime), description, 0.5625f, null, null, null, null);
    }

    private Content.Work work(String description) {
        // The first work with this description, or null, which tests use to show that nothing was
        // created.
        for (Content.Work w : server.works()) {
            if (description.equals(w.description)) {
                return w;
            }
        }
        return null;
    }

    private byte[] bytesAt(String path) {
        // A stored path "/b/x/y.mp4" splits at its first slash after the leading one into bucket
        // "b" and key "x/y.mp4".
        String p = path.substring(1);
        return server.storedObject(p.substring(0, p.indexOf('/')), p.substring(p.indexOf('/') + 1)).bytes;
    }

    private static File write(String path, byte[] bytes) throws IOException {
        File f = new File(path);
        // Creates the parent directories; if they exist already, the write simply proceeds.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    private static byte[] jpeg(Color color) throws IOException {
        // 32 × 32 colour fill with a white circle, encoded as JPEG; tests compare the encoded
        // bytes, not pixels.
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 32, 32);
        g.setColor(Color.WHITE);
        g.fillOval(8, 8, 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A small real MP4: one 32x32 Motion-JPEG video track of the given frames, 250 ms each. */
    static byte[] mp4(int frames) throws IOException {
        List<byte[]> samples = new ArrayList<>();
        ByteArrayOutputStream mdat = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            // Each frame gets its own hue, evenly spaced round the colour wheel.
            samples.add(jpeg(Color.getHSBColor(i / (float) frames, 0.8f, 0.9f)));
            mdat.write(samples.get(i));
        }
        // 250 ms per frame on a 1000-per-second timescale: 4 frames give 1000.
        int duration = frames * 250;
        byte[] ftyp = box("ftyp", "isom".getBytes(), ints(512), "isommp41".getBytes());
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] sizes = new byte[0];
        for (byte[] s : samples) {
            sizes = cat(sizes, ints(s.length));
        }
        byte[] entry = box("jpeg", new byte[6], shorts(1, 0, 0), ints(0, 0, 0), shorts(32, 32),
                ints(0x480000, 0x480000, 0), shorts(1), new byte[32], shorts(24, -1));
        // One stts run of frames samples of 250 ticks each; stsc puts every sample in one chunk;
        // stsz with size 0 is followed by a table of each sample's size.
        byte[] stbl = box("stbl", full("stsd", 0, ints(1), entry), full("stts", 0, ints(1, frames, 250)),
                full("stsc", 0, ints(1, 1, frames, 1)), full("stsz", 0, ints(0, frames), sizes),
                full("stco", 0, ints(1, ftyp.length + 8)));
        byte[] minf = box("minf", full("vmhd", 1, new byte[8]),
                box("dinf", full("dref", 0, ints(1), full("url ", 1))), stbl);
        byte[] mdia = box("mdia", full("mdhd", 0, ints(0, 0, 1000, duration), shorts(0x55c4, 0)),
                full("hdlr", 0, ints(0), "vide".getBytes(), ints(0, 0, 0), "Video\0".getBytes()), minf);
        byte[] trak = box("trak", full("tkhd", 3, ints(0, 0, 1, 0, duration, 0, 0), shorts(0, 0, 0, 0), matrix,
                ints(32 << 16, 32 << 16)), mdia);
        byte[] moov = box("moov", full("mvhd", 0, ints(0, 0, 1000, duration, 0x10000), shorts(0x100, 0),
                ints(0, 0), matrix, new byte[24], ints(2)), trak);
        // ftyp, then mdat, then moov: the stco offset above depends on mdat directly following
        // ftyp.
        return cat(ftyp, box("mdat", mdat.toByteArray()), moov);
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        byte[] body = cat(parts);
        // A box is a 4-byte big-endian size that counts itself, then the 4-character type, then
        // the body.
        return cat(ints(8 + body.length), type.getBytes(), body);
    }

    private static byte[] full(String type, int flags, byte[]... parts) throws IOException {
        // The one int carries version 0 and the flags in its low 24 bits, for flags below 2^24.
        return box(type, cat(ints(flags), cat(parts)));
    }

    private static byte[] ints(int... values) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (int v : values) {
            // DataOutputStream writes big-endian, the byte order MP4 boxes use.
            d.writeInt(v);
        }
        return b.toByteArray();
    }

    private static byte[] shorts(int... values) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (int v : values) {
            // Only the low 16 bits are written, so -1 becomes FFFF.
            d.writeShort(v);
        }
        return b.toByteArray();
    }

    private static byte[] cat(byte[]... parts) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            b.write(p);
        }
        return b.toByteArray();
    }

    /** What the publish tells its listeners, in order. */
    public static class Events implements PublishService.PublishListener {
        /**
         * Filled on whatever thread the publish reports from; tests read it through waits.
         */
        public final List<String> log = new ArrayList<>();

        @Override public void onGenerateVideoComplete(long recordTime, String videoPath) { log.add("video"); }
        @Override public void onGenerateVideoError(long recordTime) { log.add("videoError"); }
        @Override public void onGenerateCoverComplete(long recordTime, String coverPath) { log.add("cover"); }
        @Override public void onGenerateCoverError(long recordTime) { log.add("coverError"); }
        /**
         * Not logged, so origin-cover events never appear in the order that tests check.
         */
        @Override public void onGenerateOriginCoverComplete(long recordTime, String coverPath) { }
        @Override public void onPublishBegin(long recordTime) { log.add("begin"); }
        @Override public void onPublishSuccess(long recordTime) { log.add("success"); }
        @Override public void onPublishFail(long recordTime) { log.add("fail"); }

        @Override
        public void onPublishing(int recordType, long recordTime, String workVideoPath, String workCoverPath,
                String description, float ratio, String musicId, String joinerVideoId, String joinerSourceId,
                String joinerSourcePath) {
            log.add("publishing");
        }
    }
}
