/*
 * Drives the settings screens, and the account screens they open, under Robolectric, some against
 * an in-process test backend: cache clearing, rating, the update check, the about page,
 * notification and privacy toggles, binding a phone and changing a password. It also holds helpers
 * that ProfileScreensTest imports: signIn seeds and stores a signed-in user, click clicks and
 * idles the main looper, next checks and builds the next started activity, and clickDialogButton
 * presses a dialog button found by its text. Each test drains the main looper afterwards, and a
 * test that registers on the default EventBus unregisters in finally.
 */
package com.telvibex.tmt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import backend.BackendServer;
import backend.Model.User;

import com.alibaba.fastjson.JSONObject;
import com.technow.tmt.R;
import com.telvibex.tmt.App;
import com.telvibex.tmt.TestBackend;
import com.telvibex.tmt.bean.update.VersionModel;
import com.telvibex.tmt.eventbus.SignOutEvent;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.HttpResponseHandler;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.utils.AppUtils;
import com.telvibex.tmt.utils.UserUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SettingsScreensTest {

    /** A user on the server, signed in and stored as the sign-in screens store it. */
    static User signIn(BackendServer server, String phone, String password, int loginType) {
        // A null phone makes a guest: no phone code, the user id stored as the account name, an
        // empty phone and the last argument false.
        User u = server.addUser(phone, phone == null ? null : "+91", password, null);
        // The server issues the token, which UserUtils then stores so later requests go out as
        // this user.
        String token = server.signIn(u.id);
        // Expires one day on: 86400000 ms is 24 hours.
        UserUtils.saveAuthInfo(phone == null ? u.id : phone, System.currentTimeMillis() + 86400000L,
                u.phoneCode, phone == null ? "" : phone, password, token, u.id, u.nickName, null,
                loginType, phone != null);
        return u;
    }

    /** Clicks a view, then lets ButterKnife's click guard (re-armed by a posted runnable) reset. */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the button in the latest dialog whose text equals text; if none matches, it fails
     * with that text in the message.
     */
    static void clickDialogButton(String text) {
        TextView b = inLatestDialog(text);
        assertNotNull("no button " + text, b);
        b.performClick();
    }

    private static TextView inLatestDialog(String text) {
        // Searches from the decor view, so buttons in both the content and the dialog frame are
        // found.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        // Depth-first with each node checked before its children, so the first match wins; null
        // means no view carries exactly this text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        // The instanceof in the loop condition makes views that are not groups run the loop zero
        // times.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent off the shadow's queue, so each call consumes one; its
        // class is asserted before setup() builds it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static class Events {
        /**
         * volatile because the event may be posted on another thread while the test thread polls
         * it in waitFor.
         */
        volatile SignOutEvent signOut;

        @Subscribe
        public void on(SignOutEvent e) {
            signOut = e;
        }
    }

    @Test
    public void clearCacheEmptiesCacheAndPostsSignOut() throws IOException {
        // 2048 zero bytes, which the screen shows as cache:2.00KB (2048 / 1024 = 2.00).
        try (FileOutputStream out = new FileOutputStream(new File(App.getApp().getCacheDir(), "old.bin"))) {
            out.write(new byte[2048]);
        }
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The size is worked out after the screen opens, hence the wait.
        TestBackend.waitFor(() -> text(settings, R.id.cache_size).equals("cache:2.00KB"));
        Events events = new Events();
        // Registered only around the clear so the SignOutEvent it posts is caught; finally
        // unregisters even when a wait fails.
        EventBus.getDefault().register(events);
        try {
            click(settings, R.id.clear_cache);
            clickDialogButton(settings.getString(android.R.string.ok));
            TestBackend.waitFor(() -> events.signOut != null && text(settings, R.id.cache_size).equals("cache:0B"));
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // The file itself is removed, not only the shown size reset.
        assertFalse(new File(App.getApp().getCacheDir(), "old.bin").exists());
    }

    @Test
    public void rateTheAppOpensTheMarket() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.rate_us);
        // The rating dialog's confirm button opens the store page for this package and shows the
        // rate_up_5_toast text.
        clickDialogButton(settings.getString(R.string.rate_up_5_ok));
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + settings.getPackageName(), market.getDataString());
        assertEquals(settings.getString(R.string.rate_up_5_toast), ShadowToast.getTextOfLatestToast());
    }

    /** The server is told the newest version; the app's check (as the main screen runs it) feeds Settings. */
    @Test
    public void updateCheckOffersTheNewVersion() {
        BackendServer server = TestBackend.start();
        int ver = AppUtils.getVersionCode(App.getApp());
        AtomicReference<VersionModel> answer = new AtomicReference<>();
        // Two rounds: the installed version as latest, then one newer; with version 5 the server
        // reports 5, then 6.
        for (long latest : new long[]{ver, ver + 1}) {
            server.setLatestVersion(latest, false, "Faster uploads");
            // Cleared each round so the wait sees this round's answer, not the previous one.
            answer.set(null);
            // Sent as the main screen sends it; the success callback parses the body and keeps the
            // VersionModel.
            HttpUtils.getRequestData(true, ApiParams.appUpdateUrl, App.getApp(), ApiParams.getUpdateParam(ver),
                    new HttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            answer.set(ResponseJsonParser.instance().readVersionData(JSONObject.parseObject(content)).getData());
                        }
                    });
            TestBackend.waitFor(() -> answer.get() != null);
            // The answer's isUpdate flag reaches Settings as the isUpdateVer extra, the way the
            // main screen would pass it.
            Intent intent = new Intent(App.getApp(), SettingsActivity.class).putExtra("isUpdateVer", answer.get().isUpdate());
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
            click(settings, R.id.checkUpdate);
            // Same version: a dialog says this is the latest and OK starts nothing. Newer: the
            // update button opens the store page.
            if (latest == ver) {
                assertNotNull(inLatestDialog(settings.getString(R.string.update_check_latest)));
                clickDialogButton("OK");
                assertEquals(null, shadowOf(settings).getNextStartedActivity());
            } else {
                clickDialogButton(settings.getString(R.string.update));
                assertEquals("market://details?id=" + settings.getPackageName(),
                        shadowOf(settings).getNextStartedActivity().getDataString());
            }
        }
    }

    @Test
    public void aboutShowsTheBundledPage() throws IOException {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.about);
        AboutActivity about = next(settings, AboutActivity.class);
        WebView web = about.findViewById(R.id.about);
        assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(about.getString(R.string.about), text(about, R.id.bbclip_title));
        // Reads the asset directly to confirm it is packaged and is an HTML page with a body.
        try (java.io.InputStream in = about.getAssets().open("about.html")) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<body>"));
        }
    }

    @Test
    public void notifyTogglesAreKept() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.nodify);
        NotifySettingsActivity notify = next(settings, NotifySettingsActivity.class);
        // Official notices start on, and one click turns them off.
        assertTrue(((ToggleButton) notify.findViewById(R.id.togglebutton_official)).isChecked());
        click(notify, R.id.togglebutton_official);
        notify.finish();
        // A fresh screen shows the saved state, so the toggle is persisted, while the system
        // toggle is left as it was.
        NotifySettingsActivity again = Robolectric.buildActivity(NotifySettingsActivity.class).setup().get();
        assertFalse(((ToggleButton) again.findViewById(R.id.togglebutton_official)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.togglebutton_system)).isChecked());
        assertFalse(UserUtils.getOfficialNotifyStatus());
    }

    @Test
    public void privacyTogglesReachTheServer() {
        BackendServer server = TestBackend.startWithAppToken();
        User u = signIn(server, "9100000001", "secret1", 19);
        // Changed on the server after sign-in, so the screen has to fetch it to show the fans
        // toggle off.
        u.anyoneCanViewFans = false;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.privacy);
        PrivacySettingsActivity privacy = next(settings, PrivacySettingsActivity.class);
        ToggleButton fans = privacy.findViewById(R.id.togglebutton_fans);
        TestBackend.waitFor(() -> !fans.isChecked());
        // The fetched setting is sent back as the toggle takes it; that update answers first, so
        // the server gets the two updates in the order they were made.
        TestBackend.waitFor(privacy.requestCalls::isEmpty);
        // Turning the attention toggle off must reach the server while the fans setting stays off
        // there.
        click(privacy, R.id.togglebutton_attention);
        TestBackend.waitFor(() -> !server.user(u.id).anyoneCanViewFollow);
        assertFalse(server.user(u.id).anyoneCanViewFans);
        // The local copy of the follow setting matches the server.
        assertFalse(UserUtils.getAllowFollowStatus());
    }

    private static BindPhoneActivity openBindPhone(SettingsActivity settings, String phone) {
        // Enters the phone and asks for an SMS code, then waits for the success toast before
        // filling both password fields with the same value.
        click(settings, R.id.setting_bind_phone_layout);
        BindPhoneActivity bind = next(settings, BindPhoneActivity.class);
        ((TextView) bind.findViewById(R.id.login_user_phone)).setText(phone);
        click(bind, R.id.sign_up_verification_code);
        TestBackend.waitFor(() -> bind.getString(R.string.smscode_get_success).equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) bind.findViewById(R.id.login_user_pwd)).setText("secret9");
        ((TextView) bind.findViewById(R.id.login_user_pwd2)).setText("secret9");
        return bind;
    }

    @Test
    public void guestBindsPhoneWithSmsCode() {
        BackendServer server = TestBackend.startWithAppToken();
        // A guest with no phone or password, signed in with login type 61.
        User guest = signIn(server, null, null, 61);
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = c.get();
        BindPhoneActivity bind = openBindPhone(settings, "9876543210");
        ((TextView) bind.findViewById(R.id.sign_up_verification)).setText(server.lastSmsCode("9876543210"));
        click(bind, R.id.bind_phone_ok);
        TestBackend.waitFor(bind::isFinishing);
        assertEquals(bind.getString(R.string.bind_phone_success), ShadowToast.getTextOfLatestToast());
        assertEquals("9876543210", server.user(guest.id).phoneNo);
        assertEquals("secret9", server.user(guest.id).password);
        assertTrue(UserUtils.isBind());
        // The settings screen, still alive under the bind screen, masks the middle digits:
        // 9876543210 shows as 987****210.
        assertEquals("987****210", text(settings, R.id.setting_bind_phone));
        c.destroy();
    }

    @Test
    public void bindPhoneRefusesBoundPhoneAndWrongCode() {
        BackendServer server = TestBackend.startWithAppToken();
        // Another account already owns this phone, so binding it must fail even with a correct
        // code.
        server.addUser("9876500000", "+91", "other11", null);
        User guest = signIn(server, null, null, 61);
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        BindPhoneActivity bind = openBindPhone(c.get(), "9876500000");
        ((TextView) bind.findViewById(R.id.sign_up_verification)).setText(server.lastSmsCode("9876500000"));
        click(bind, R.id.bind_phone_ok);
        TestBackend.waitFor(() -> bind.getString(R.string.bind_phone_error_exit_user).equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) bind.findViewById(R.id.login_user_phone)).setText("9876511111");
        ((TextView) bind.findViewById(R.id.sign_up_verification)).setText("000000x");
        // A fresh phone with a code that does not match is refused with the code error, leaving
        // the screen open and the guest unbound.
        click(bind, R.id.bind_phone_ok);
        TestBackend.waitFor(() -> bind.getString(R.string.smscode_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        assertEquals(null, server.user(guest.id).phoneNo);
        assertFalse(UserUtils.isBind());
        c.destroy();
    }

    @Test
    public void changedPasswordSignsIn() {
        BackendServer server = TestBackend.startWithAppToken();
        // Signed in with secret1; the first attempt gives a wrong old password.
        User u = signIn(server, "9100000002", "secret1", 19);
        ActivityController<UpdatePwdActivity> c = Robolectric.buildActivity(UpdatePwdActivity.class).setup();
        UpdatePwdActivity update = c.get();
        ((TextView) update.findViewById(R.id.login_user_old_pwd)).setText("wrong11");
        ((TextView) update.findViewById(R.id.login_user_pwd)).setText("newpass2");
        ((TextView) update.findViewById(R.id.login_user_pwd2)).setText("newpass2");
        click(update, R.id.update_pwd_btn);
        TestBackend.waitFor(() -> update.getString(R.string.password_edit_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A wrong old password leaves the server password unchanged.
        assertEquals("secret1", server.user(u.id).password);

        ((TextView) update.findViewById(R.id.login_user_old_pwd)).setText("secret1");
        // The same new password fields, now with the right old one: the screen finishes with the
        // success toast.
        click(update, R.id.update_pwd_btn);
        TestBackend.waitFor(update::isFinishing);
        assertEquals(update.getString(R.string.password_edit_success), ShadowToast.getTextOfLatestToast());
        c.destroy();

        // The token from before the new login, kept to tell when the login has stored a fresh one.
        String oldToken = UserUtils.getAuthToken();
        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_user_phone)).setText("9100000002");
        ((TextView) login.findViewById(R.id.login_user_pwd)).setText("newpass2");
        click(login, R.id.login_btn);
        // A changed token shows that the password login with newpass2 went through, and the stored
        // user id is still the same user.
        TestBackend.waitFor(() -> !UserUtils.getAuthToken().equals(oldToken));
        assertEquals(u.id, UserUtils.getAuthUserId());
    }
}
