package com.telvibex.tmt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.telvibex.tmt.App;
import com.telvibex.tmt.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The program's start: launcher, first-run guide, home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class StartTest {

    @Test
    public void launcherOpensGuideOnFirstRunThenHome() {
        TestBackend.startWithAppToken();

        TMTSplash first = Robolectric.buildActivity(TMTSplash.class).setup().get();
        Intent guide = shadowOf(first).getNextStartedActivity();
        assertEquals(GuiderActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(first.isFinishing());
        Robolectric.buildActivity(GuiderActivity.class, guide).setup();

        // The next launch goes straight home, handing on the launch intent's data and extras.
        Intent launch = new Intent(App.getApp(), TMTSplash.class)
                .setData(Uri.parse("bbclip://com.technow.tmt?custom=0")).putExtra("custom", "0");
        TMTSplash second = Robolectric.buildActivity(TMTSplash.class, launch).setup().get();
        Intent home = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(launch.getData(), home.getData());
        assertEquals("0", home.getStringExtra("custom"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        TestBackend.waitFor(() -> main.requestCalls.isEmpty());
        assertFalse(main.isFinishing());
    }
}
