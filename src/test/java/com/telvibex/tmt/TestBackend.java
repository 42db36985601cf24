package com.telvibex.tmt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import backend.BackendServer;

import com.telvibex.tmt.utils.UserUtils;

import java.util.function.BooleanSupplier;

/**
 * One backend replacement for the whole test run, and the app pointed at it through its own
 * "key_host" setting. ApiParams keeps the host it first reads, so every test uses this server.
 */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer start() {
        releaseClickGuard();
        if (server == null) {
            try {
                server = new BackendServer(0);
                server.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        App.getApp().getSharedPreferences("TechNow", Context.MODE_PRIVATE).edit()
                .putString("key_host", server.baseUrl()).commit();
        // The S3 client's endpoint setting (read beside UploadPreferences.REGION) points at it too.
        android.preference.PreferenceManager.getDefaultSharedPreferences(App.getApp()).edit()
                .putString("key_s3_endpoint", server.baseUrl()).commit();
        // The app's first use of ApiParams fixes every URL (App posts one at start-up): a test that
        // let the main looper run before calling this would leave them on the default host.
        if (!com.telvibex.tmt.http.ApiParams.appUpdateUrl.startsWith(server.baseUrl())) {
            throw new IllegalStateException("ApiParams was loaded before key_host was written: call start() first");
        }
        return server;
    }

    /**
     * ButterKnife's click listeners share one static guard that a click turns off until a task on
     * the main looper turns it on again; a test that ends before that task runs would leave every
     * later click ignored.
     */
    private static void releaseClickGuard() {
        setStatic(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        // The uploader singleton keeps the first application's preferences; each test has a new one.
        setStatic(com.telvibex.tmt.upload.S3Uploader.class, "instance", null);
        // A token fetch whose answer went to an earlier test's (now gone) looper would block new ones.
        try {
            java.lang.reflect.Field fetching = AppTokenManager.class.getDeclaredField("fetching");
            fetching.setAccessible(true);
            ((java.util.concurrent.atomic.AtomicBoolean) fetching.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> owner, String name, Object value) {
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server and lets the app fetch its app token, as the screens expect. */
    public static BackendServer startWithAppToken() {
        BackendServer s = start();
        // Asked once more when no token has come in time (seen once in a loaded full run).
        for (int attempt = 1; ; attempt++) {
            AppTokenManager.resetApptoken(App.getApp());
            try {
                // The clock moves on too, so an answer posted for a later moment is not left waiting.
                runUntil(() -> !UserUtils.getAppToken().isEmpty());
                return s;
            } catch (AssertionError e) {
                if (attempt == 2) {
                    StringBuilder log = new StringBuilder("no app token;");
                    for (org.robolectric.shadows.ShadowLog.LogItem l : org.robolectric.shadows.ShadowLog.getLogs()) {
                        if (String.valueOf(l.msg).toLowerCase().contains("token")) {
                            log.append(" [").append(l.tag).append(": ").append(l.msg).append(']');
                        }
                    }
                    throw new AssertionError(log.toString(), e);
                }
                releaseClickGuard();
            }
        }
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /**
     * As waitFor, but the main looper's clock also moves on (50 ms a step), so delayed tasks run
     * too: the feeds' refresh is sent 300 ms after it is asked for.
     */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
