package com.telvibex.tmt;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.bravetra.fine.utils.klog.KLog;
import com.telvibex.tmt.db.LiteOrmDBUtil;
import com.telvibex.tmt.firebase.FcmTokenHelper;
import com.telvibex.tmt.shortvideo.edit.paster.PasterManager;
import com.telvibex.tmt.shortvideo.utils.LicenceUtils;
import com.telvibex.tmt.shortvideo.utils.SoundEffectsUtils;
import com.telvibex.tmt.umeng.ShareHelper;
import com.telvibex.tmt.umeng.UmengSetup;

/**
 * The Application. Every part of the app reaches the process context through getApp(), and
 * ApiParams builds its URLs from it when first loaded, so the host preference ("key_host") must be
 * written before that.
 */
public class App extends Application {
    private static App app;

    public static Context getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        KLog.init(true);
        LiteOrmDBUtil.createDb(this, null);
        UmengSetup.init(this);
        ShareHelper.init(this);
        LicenceUtils.copyLicenceFilesToData(this, false);
        SoundEffectsUtils.copySoundEffectsToData(this, false);
        PasterManager.copyPasterFilesToData(this, false);
        // Posted: the upload is ApiParams' first use, which fixes the host; what runs right after
        // start-up may still write "key_host".
        new Handler(getMainLooper()).post(() -> FcmTokenHelper.checkFCMToken(this));
    }
}
