/*
 * Drives the sign-in screens under Robolectric against a local BackendServer. Each test builds an
 * activity, fills its fields by view id and clicks a button. It then waits until either the stored
 * session (UserUtils) changes or a given toast text appears, and checks the result against the
 * server's own records. setUp starts a new server and resets the UMShareAPI fake before each test,
 * and tearDown resets that fake again, so a faked Facebook install or profile does not reach the
 * next test.
 */
package com.telvibex.tmt.activity;

import static com.telvibex.tmt.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.Model.User;

import com.technow.tmt.R;
import com.telvibex.tmt.App;
import com.telvibex.tmt.TestBackend;
import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.utils.UserUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The sign-in jobs against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SignInJobsTest {
    /**
     * Replaced in every setUp; tests seed users through it and read back users, SMS codes and
     * passwords to see what the app actually sent.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.startWithAppToken();
        // Clears any Facebook install flag or signed-in profile a previous test set on the fake.
        UMShareAPI.reset();
    }

    @After
    public void tearDown() {
        UMShareAPI.reset();
    }

    public static class DismissListener {
        int dismissed;

        @Subscribe
        public void onDismiss(DismissEvent event) {
            dismissed++;
        }
    }

    /**
     * findViewById returns null for an id missing from the layout, which would fail here with a
     * NullPointerException rather than a clear assertion.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void toastIs(Activity activity, int stringId) {
        // Only the most recent toast is compared, so two successive waits on different strings
        // tell two outcomes apart; a second wait on the same string would be met at once by the
        // first toast.
        waitFor(() -> activity.getString(stringId).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void guestLoginCreatesAGuestSessionAndCloses() {
        // setup() takes the activity through create, start and resume so its views and click
        // handlers exist.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.login_guest).performClick();
        // The request runs asynchronously, so the test waits for the stored session instead of
        // checking right after the click.
        waitFor(UserUtils::isLogin);
        assertTrue(activity.isFinishing());
        User guest = server.user(UserUtils.getAuthUserId());
        // The server recorded the app's device unique id as the guest account's key, linking the
        // session to this install.
        assertEquals(UserUtils.getUniqueId(), guest.guestKey);
    }

    @Test
    public void passwordLoginStoresTheSession() {
        // Arguments are phone, country code, password and nickname; the returned User carries the
        // server-side id checked below.
        User user = server.addUser("9700000001", "+91", "secret1", "Ravi");
        PasswordLoginActivity activity = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        type(activity, R.id.login_user_phone, "9700000001");
        type(activity, R.id.login_user_pwd, "secret1");
        activity.findViewById(R.id.login_btn).performClick();
        waitFor(UserUtils::isLogin);
        assertEquals(user.id, UserUtils.getAuthUserId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordAndUnknownPhoneAreRefused() {
        server.addUser("9876500000", "+91", "secret1", "Asha");
        PasswordLoginActivity activity = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        type(activity, R.id.login_user_phone, "9876500000");
        type(activity, R.id.login_user_pwd, "wrong12");
        activity.findViewById(R.id.login_btn).performClick();
        // A known phone with the wrong password gives the password-specific message.
        toastIs(activity, R.string.login_fail_password);

        // Only the phone changes; the password field still holds "wrong12", so this attempt is
        // refused for the unknown phone, with a different string resource from the first toast.
        type(activity, R.id.login_user_phone, "9000000001");
        activity.findViewById(R.id.login_btn).performClick();
        toastIs(activity, R.string.login_fail);
        // Neither refused attempt may leave a session behind.
        assertFalse(UserUtils.isLogin());
    }

    @Test
    public void facebookLoginSignsInTheTokensAccountOrCancels() {
        // With the fake reporting Facebook installed but no signed-in profile set, the click ends
        // in the generic failure toast.
        UMShareAPI.setInstalled(SHARE_MEDIA.FACEBOOK, true);
        LoginActivity cancelled = Robolectric.buildActivity(LoginActivity.class).setup().get();
        cancelled.findViewById(R.id.login_facebook).performClick();
        waitFor(() -> cancelled.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserUtils.isLogin());

        Map<String, String> profile = new HashMap<>();
        profile.put("uid", "fb-1001");
        profile.put("name", "Meera");
        profile.put("iconurl", "");
        profile.put("accessToken", "fb-token-1001");
        // The app reads these keys from the profile the fake returns after a successful Facebook
        // sign-in.
        UMShareAPI.setSignedInProfile(profile);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.login_facebook).performClick();
        waitFor(UserUtils::isLogin);
        assertTrue(activity.isFinishing());
        String userId = UserUtils.getAuthUserId();
        // findFirst().get() throws if no server user holds this access token, so this also proves
        // the token reached the server.
        assertEquals(userId, server.users().stream().filter(u -> "fb-token-1001".equals(u.facebookToken))
                .findFirst().get().id);
    }

    @Test
    public void signUpWithTheSmsCodeThenSignsIn() {
        // The controller is kept so the login activity can later receive the sign-up screen's
        // result.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.sign_up).performClick();
        // Pops the intent the sign-up click started, and passing it to buildActivity gives
        // SignupActivity the same extras.
        Intent started = shadowOf(login.get()).getNextStartedActivity();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, started).setup().get();
        type(signup, R.id.login_user_phone, "9123456780");
        signup.findViewById(R.id.sign_up_verification_code).performClick();
        waitFor(() -> server.lastSmsCode("9123456780") != null);
        toastIs(signup, R.string.smscode_get_success);
        signup.findViewById(R.id.sign_up_verification_code).performClick();
        // A second request straight after the first is refused while the resend wait is still
        // running.
        toastIs(signup, R.string.smscode_time_not_enough);

        type(signup, R.id.login_user_pwd, "pass123");
        // Types a code that can never match: if the server's code is "000000" it types "111111",
        // otherwise "000000".
        type(signup, R.id.sign_up_verification, "000000".equals(server.lastSmsCode("9123456780")) ? "111111" : "000000");
        signup.findViewById(R.id.login_submit).performClick();
        toastIs(signup, R.string.smscode_error);

        type(signup, R.id.sign_up_verification, server.lastSmsCode("9123456780"));
        signup.findViewById(R.id.login_submit).performClick();
        waitFor(signup::isFinishing);
        // The server stored the password typed on the sign-up screen, confirming registration
        // happened before the screen closed.
        assertEquals("pass123", server.userByPhone("9123456780").password);

        // Hands the sign-up result back as if startActivityForResult returned RESULT_OK; the login
        // screen then signs in with it.
        shadowOf(login.get()).receiveResult(started, Activity.RESULT_OK, shadowOf(signup).getResultIntent());
        waitFor(UserUtils::isLogin);
        assertEquals(server.userByPhone("9123456780").id, UserUtils.getAuthUserId());
    }

    @Test
    public void signUpWithARegisteredPhoneIsRefused() {
        server.addUser("9123000000", "+91", "pass123", "Old");
        // Built without a starting intent, unlike the flow above.
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.login_user_phone, "9123000000");
        signup.findViewById(R.id.sign_up_verification_code).performClick();
        // A code is still sent for a registered phone; the refusal only comes at submit.
        waitFor(() -> server.lastSmsCode("9123000000") != null);
        type(signup, R.id.login_user_pwd, "pass123");
        type(signup, R.id.sign_up_verification, server.lastSmsCode("9123000000"));
        signup.findViewById(R.id.login_submit).performClick();
        toastIs(signup, R.string.signup_user_exist);
    }

    @Test
    public void findPasswordSetsANewPasswordThatSignsIn() {
        server.addUser("9988776655", "+91", "oldpass", "Kiran");
        FindPwdActivity activity = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(activity, R.id.login_user_phone, "9988776655");
        activity.findViewById(R.id.sign_up_verification_code).performClick();
        waitFor(() -> server.lastSmsCode("9988776655") != null);
        type(activity, R.id.sign_up_verification, server.lastSmsCode("9988776655"));
        type(activity, R.id.login_user_pwd, "newpass");
        activity.findViewById(R.id.login_submit).performClick();
        // The screen closes once the reset succeeds.
        waitFor(activity::isFinishing);

        // Signing in with the new password on a fresh screen is the check that the reset took
        // effect.
        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        type(login, R.id.login_user_phone, "9988776655");
        type(login, R.id.login_user_pwd, "newpass");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(UserUtils::isLogin);
    }

    @Test
    public void findPasswordCodeForAnUnknownPhoneFails() {
        FindPwdActivity activity = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(activity, R.id.login_user_phone, "9111111111");
        activity.findViewById(R.id.sign_up_verification_code).performClick();
        // No user was added for this phone, so requesting a reset code fails.
        toastIs(activity, R.string.smscode_get_fail);
    }

    @Test
    public void countryCodeIsPickedFromTheListForTheSignInScreen() {
        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        login.findViewById(R.id.country_code).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        CountryCodeActivity activity = Robolectric.buildActivity(CountryCodeActivity.class, started).setup().get();
        // Read directly from the activity's field, which this test in the same package can reach.
        ListView list = activity.sortListView;
        // Uses child index 1 as the view for position 1, which holds only while the list is
        // unscrolled.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertTrue(activity.isFinishing());
        String picked = shadowOf(activity).getResultIntent().getStringExtra("country_code");
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        String shown = ((TextView) login.findViewById(R.id.country_code)).getText().toString();
        // The button must show a "+" value that ends the picked extra after a space; for example
        // an extra "X +91" passes with "+91" shown.
        assertTrue(shown, shown.startsWith("+") && picked.endsWith(" " + shown));
    }

    @Test
    public void statusCodesResetTheTokenExpireTheSessionOrAskForLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // 20001: the app token is unknown to the server, so the app fetches a new one.
        App.getApp().getSharedPreferences("TechNow", 0).edit().putString("appToken", "stale").commit();
        // The guest login's request goes out with the stale token stored just above.
        activity.findViewById(R.id.login_guest).performClick();
        toastIs(activity, R.string.toast_network_error);
        // Waits until the stored token is replaced by a non-empty one other than "stale".
        waitFor(() -> !"stale".equals(UserUtils.getAppToken()) && !UserUtils.getAppToken().isEmpty());

        // 20002: an expired session shows the message and closes the screens.
        DismissListener subscriber = new DismissListener();
        EventBus.getDefault().register(subscriber);
        // The finally block unregisters even when an assertion fails, so the listener does not
        // stay on the default bus for later tests.
        try {
            // The params carry the fresh app token but an unknown session id, so the server's
            // reply is the expired-session code.
            activity.doRequest(ApiParams.updatePwdUrl, ApiParams.getBBCUpdatePwdParam(UserUtils.getAppToken(),
                    "no-such-session", "1", "oldpass", "newpass"), 20, false);
            toastIs(activity, R.string.toast_login_expired);
            assertEquals(1, subscriber.dismissed);
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }

        // "4": a request that needs a session, made without one, opens the sign-in screen.
        activity.doRequest(ApiParams.updatePwdUrl, new HashMap<>(), 20, false, true);
        // Takes the next started activity, which must be the sign-in screen.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
