package com.telvibex.tmt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.technow.tmt.R;
import com.telvibex.tmt.App;
import com.telvibex.tmt.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SignInScreensTest {

    /** ApiParams keeps the host it first reads, so the server's must be stored before any screen. */
    @Before
    public void pointAtServer() {
        TestBackend.start();
    }

    @Test
    public void loginScreenOpens() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.login_guest));
    }

    @Test
    public void emptyPhoneShowsMessageAndSendsNothing() {
        PasswordLoginActivity activity = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.login_user_pwd)).setText("secret1");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(activity.getString(R.string.login_phone), ShadowToast.getTextOfLatestToast());
        assertNull(activity.requestCalls.get(com.telvibex.tmt.http.ApiParams.loginUrl));
    }
}
