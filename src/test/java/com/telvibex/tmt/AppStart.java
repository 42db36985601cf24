/*
 * Seeds the shared backend from TestBackend with six works by two users, then follows the app's
 * real launch path. TMTSplash asks for permissions, the grant is fed back, and whatever it opens
 * next is followed through GuiderActivity, if shown, to MainActivity. It waits on the main looper
 * until the visible feed shows work cards, then prints the on-screen texts and each card's data,
 * and draws the window into a PNG. TestBackend.start() must come before anything runs the main
 * looper, since the app's URLs are fixed on first use.
 */
package com.telvibex.tmt;

import static com.telvibex.tmt.activity.StartTest.swipeLeft;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import backend.Model.User;

import com.technow.tmt.R;
import com.telvibex.tmt.activity.GuiderActivity;
import com.telvibex.tmt.activity.MainActivity;
import com.telvibex.tmt.activity.TMTSplash;
import com.telvibex.tmt.bean.work.WorkModel;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the backend replacement (with a few works by two
 * creators, so the Explore feed has something to show), points the app at it through "key_host",
 * launches the launcher TMTSplash under Robolectric, swipes through the first-run guide to the
 * home screen, prints what the home screen shows and saves a screenshot to target/home-screen.png.
 * Not part of the test run (its name is no test name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = TestBackend.start();
        System.out.println("backend replacement at " + server.baseUrl() + " (key_host written)");
        User asha = server.addUser(null, null, null, "Asha Dance");
        User ravi = server.addUser(null, null, null, "Ravi Beats");
        for (int i = 1; i <= 3; i++) {
            // Three rounds give six works, three per user, and each user's works get their own
            // scale value.
            server.addWork(asha.id, "Asha's move #" + i + " #DanceChallenge", new byte[]{0, 0, 0, 1}).scale = 0.5625f;
            server.addWork(ravi.id, "Ravi's beat #" + i, new byte[]{0, 0, 0, 2}).scale = 0.75f;
        }
        System.out.println("seeded " + server.works().size() + " works");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(App.getApp(), TMTSplash.class);
        Activity splash = Robolectric.buildActivity(TMTSplash.class, launch).setup().get();
        // The permission screen is the first started activity. Taking it off the queue here lets
        // the later getNextStartedActivity() return what the splash opens after the grant.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        System.out.println("launcher asked for " + String.join(", ", asked) + "; granted");
        // The grant is recorded on the application before the callback runs, so any permission
        // check made inside onRequestPermissionsResult finds the permissions held.
        shadowOf((android.app.Application) App.getApp()).grantPermissions(asked);
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("launcher " + splash.getClass().getSimpleName() + " opened "
                + next.getComponent().getShortClassName());
        if (GuiderActivity.class.getName().equals(next.getComponent().getClassName())) {
            GuiderActivity guide = Robolectric.buildActivity(GuiderActivity.class, next).setup().get();
            // At most six swipes, stopping once the guide has started an activity. peek leaves
            // that intent queued for the take below.
            for (int page = 0; page < 6 && shadowOf(guide).peekNextStartedActivity() == null; page++) {
                swipeLeft(guide.findViewById(R.id.viewpager_guide));
            }
            next = shadowOf(guide).getNextStartedActivity();
            System.out.println("first-run guide swiped through; it opened " + next.getComponent().getShortClassName());
        }

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().windowFocusChanged(true).get();
        // The feed comes from the first fragment that has a user-visible hint and a view, which is
        // the tab on screen. get() throws if no fragment qualifies.
        RecyclerView feed = (RecyclerView) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getUserVisibleHint() && f.getView() != null).findFirst().get()
                .getView().findViewById(R.id.recycle_list);
        // runUntil also moves the looper clock on, so delayed feed refreshes run. If no work card
        // appears within ten seconds it fails.
        TestBackend.runUntil(() -> works(feed) > 0);
        // Time for the covers to arrive and the list to settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println("home screen: " + home.getClass().getSimpleName());
        // Starting from the tab strip's root view prints every visible text on the screen, not
        // only the tab titles.
        printTexts(home.findViewById(R.id.slide_tab).getRootView());
        System.out.println("Explore feed (" + works(feed) + " shown):");
        for (int i = 0; i < feed.getChildCount(); i++) {
            Object tag = feed.getChildAt(i).getTag();
            if (tag instanceof WorkModel) {
                WorkModel w = (WorkModel) tag;
                System.out.println("  " + w.getDescription() + " - by " + w.getAuthNickName() + ", " + w.getViews() + " views");
            }
        }

        View root = home.getWindow().getDecorView();
        // Math.max keeps both sides at least one pixel, because createBitmap refuses a zero width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/home-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getPath());
    }

    /**
     * Counts only attached children tagged with a WorkModel, so the result is what is laid out on
     * screen, not the adapter's size.
     */
    private static int works(RecyclerView feed) {
        int n = 0;
        for (int i = 0; i < feed.getChildCount(); i++) {
            if (feed.getChildAt(i).getTag() instanceof WorkModel) {
                n++;
            }
        }
        return n;
    }

    private static void printTexts(View view) {
        // A hidden view, or one with no on-screen rectangle, is skipped together with its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
