/*
 * Decides what the launch shows: the storage permission check runs first, then showSplash reads
 * the saved splash url and either moves on at once or waits for the image to load. openNextScreen
 * is the single exit; the opened flag lets only its first call through, whether from the delayed
 * runnable, a failed load or a blank url. onDestroy cancels any pending delayed call.
 */
package com.telvibex.tmt.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bravetra.fine.utils.klog.KLog;
import com.telvibex.tmt.utils.PreferenceHelper;
import com.telvibex.tmt.utils.SimpleGlideModule;
import com.telvibex.tmt.utils.StringUtils;
import com.technow.tmt.R;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The launcher. Asks for the storage permission (the app's folders need it) and, whatever the
 * answer, shows the splash image that MainActivity cached from the version check, then opens the
 * guide on the first run or the home screen. The launch Intent's extras and data are
 * handed on, because a tapped push message or a link arrives here.
 */
public class TMTSplash extends AppCompatActivity {

    /**
     * How long a loaded splash image stays on screen.
     */
    private static final long SPLASH_SHOW_MILLIS = 2000;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE = 1;

    /**
     * Created with the constructing thread's looper, so openNext runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Set by the first openNextScreen so the next screen starts only once.
     */
    private boolean opened;

    private final Runnable openNext = new Runnable() {
        @Override
        public void run() {
            openNextScreen();
        }
    };

    public interface SplashLoadListener {
        void onLoadSuccessLister();

        void onLoadFailedLister();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showSplash();
        } else {
            // No rationale text is passed; the answer arrives in onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, null, REQUEST_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The splash is shown whether the permission was granted or denied.
        if (requestCode == REQUEST_STORAGE) {
            showSplash();
        }
    }

    private void showSplash() {
        ImageView splashImage = (ImageView) findViewById(R.id.splash_image);

        String url = PreferenceHelper.getInstance().getString(PreferenceHelper.SPLASH_PREFS_NAME,
                PreferenceHelper.KEY_SPLASH_IMAGE_URL, "", "");
        // No saved url means no cached splash, so the next screen opens at once.
        if (StringUtils.isBlank(url)) {
            openNextScreen();
            return;
        }
        SimpleGlideModule.setSplashImage(this, url, splashImage, new SplashLoadListener() {
            @Override
            public void onLoadSuccessLister() {
                // A loaded image stays on screen for SPLASH_SHOW_MILLIS (2000 ms) before openNext
                // runs.
                handler.postDelayed(openNext, SPLASH_SHOW_MILLIS);
            }

            @Override
            public void onLoadFailedLister() {
                KLog.e("splash image failed to load");
                openNextScreen();
            }
        });
    }

    private void openNextScreen() {
        // Also stops a start after the activity began closing, such as a back press during the
        // delay.
        if (opened || isFinishing()) {
            return;
        }
        opened = true;
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        Class<?> next = MainActivity.class;
        // Defaults to true, and the flag is written before starting so the guide opens only on the
        // first run.
        if (prefs.getBoolean(PreferenceHelper.KEY_FIRST_RUN, true)) {
            prefs.putBoolean(PreferenceHelper.KEY_FIRST_RUN, false);
            next = GuiderActivity.class;
        }
        Intent launch = getIntent();
        Intent intent = new Intent(this, next);
        if (launch.getExtras() != null) {
            intent.putExtras(launch.getExtras());
        }
        // Data is copied even when null.
        intent.setData(launch.getData());
        startActivity(intent);
        // Finishing keeps back navigation from returning to the splash.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending openNext so it cannot run after the activity is destroyed.
        handler.removeCallbacks(openNext);
        super.onDestroy();
    }
}
