/*
 * Runs the wallet screens end to end against the test server. Each test signs in a new phone
 * account, then credits or edits the wallet on the server side. It then builds WalletActivity and
 * the screens it starts (account management, cash amount, payment-info edit, confirmation) with
 * Robolectric. Each started Intent and each returned result is passed between these separately
 * built activities by hand. Taps go through click, which idles the main looper afterwards, and
 * network work is awaited with TestBackend.waitFor. signIn sets the server and user fields that
 * the tests read, and restoreMinimum puts the server's minimum cash-out back to 30 because one
 * test raises it to 50.
 */
package com.telvibex.tmt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;
import backend.Model.User;


import com.technow.tmt.R;
import com.telvibex.tmt.App;
import com.telvibex.tmt.TestBackend;
import com.telvibex.tmt.utils.FileUtils;
import com.telvibex.tmt.utils.UserUtils;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet jobs: balance and records, the PayTM account, cash out, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class WalletScreensTest {
    /**
     * Milliseconds in one day, used for the sign-in expiry and to place the last cash-out time
     * relative to now.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Static, so each signIn in the run gets a different phone number: the first call gives
     * 9700000000 and the next gives 9700000001.
     */
    private static int nextPhone = 0;
    /**
     * Assigned by signIn; null until the first test signs in.
     */
    private BackendServer server;
    private User user;

    /**
     * Runs after every test, so the minimum of 50 set by one test never reaches the others.
     */
    @After
    public void restoreMinimum() {
        // Skipped when a test failed before signIn assigned server; 30 is the minimum the rules
        // text in the first test expects.
        if (server != null) {
            server.setMinCashOut(30);
        }
    }

    @Test
    public void walletShowsTotalsRulesAndRecordsWithLoadMore() {
        signIn();
        // 24 credits of 10 plus one of 50 make 290 in 25 records, which is more than the 20 the
        // first page shows.
        for (int i = 0; i < 24; i++) {
            server.credit(user.id, 10, "SIGN_AWARD");
        }
        server.credit(user.id, 50, "POST_AWARD");
        WalletActivity wallet = openWallet();

        // Balance and earned are both 290 because nothing has been cashed out; withdraw shows the
        // amount cashed out, 0.
        assertEquals("290", text(wallet, R.id.balance));
        assertEquals("290", text(wallet, R.id.earned));
        assertEquals("0", text(wallet, R.id.withdraw));
        // Only the first page of 20 records is loaded at first.
        RecyclerView list = wallet.findViewById(R.id.recycle_list);
        assertEquals(20, list.getAdapter().getItemCount());
        // The newest record comes first: the POST_AWARD credit of 50, shown with the
        // wallet_lottery label.
        assertEquals(wallet.getString(R.string.wallet_lottery), text(list.getChildAt(0), R.id.tv_message));
        assertEquals("+50", text(list.getChildAt(0), R.id.tv_amount));

        // The upward drag at the list's end asks for the next page, and 20 + 5 = 25.
        pullUpAtBottom(wallet);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 25);

        click(wallet.findViewById(R.id.wallet_rules));
        Dialog rules = ShadowDialog.getLatestDialog();
        // The rule text carries the server's minimum, 30 here.
        assertEquals("Cash out from 30 upward to your PayTM account.", text(rules.getWindow().getDecorView(),
                R.id.rule_text_view));
    }

    @Test
    public void savedPayTmAccountReachesServerAndCashOut() {
        signIn();
        server.credit(user.id, 100, "SIGN_AWARD");
        WalletActivity wallet = openWallet();

        // No account has been saved yet, so the extra must be false; the default of true means a
        // missing extra also fails.
        click(wallet.findViewById(R.id.image_right));
        Intent started = shadowOf(wallet).getNextStartedActivity();
        assertFalse(started.getBooleanExtra("user_supplied_pay_tm_account", true));
        AccountManagementActivity account = Robolectric.buildActivity(AccountManagementActivity.class, started)
                .setup().get();
        ((TextView) account.findViewById(R.id.account_management_paytm_edit)).setText("paytm-ravi");
        ((TextView) account.findViewById(R.id.account_management_phone_edit)).setText("9812345678");
        click(account.findViewById(R.id.btn_save));
        // The save goes to the server off the main thread, so the test waits until the account
        // screen finishes before reading the toast.
        TestBackend.waitFor(account::isFinishing);

        assertEquals(account.getString(R.string.account_management_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals("paytm-ravi", server.user(user.id).payTm);
        assertEquals("9812345678", server.user(user.id).payTmMobile);
        // The wallet needs the account screen's result so that the next withdraw passes the saved
        // account and mobile in its extras.
        returnResult(account, wallet, started);

        click(wallet.findViewById(R.id.bt_withdraw));
        Intent cash = shadowOf(wallet).getNextStartedActivity();
        assertTrue(cash.getBooleanExtra("user_supplied_pay_tm_account", false));
        assertEquals("paytm-ravi", cash.getStringExtra("user_pay_tm_account"));
        assertEquals("9812345678", cash.getStringExtra("user_pay_tm_mobile"));
    }

    @Test
    public void cashOutDebitsServerAndStartsTheInterval() {
        signIn();
        // Setting the account on the server lets the wallet load it with its data, and 120 is
        // above the minimum of 30.
        server.user(user.id).payTm = "paytm-old";
        server.user(user.id).payTmMobile = "9800000000";
        server.credit(user.id, 120, "SIGN_AWARD");
        WalletActivity wallet = openWallet();
        assertEquals("withdraw_enable", withdrawImage(wallet));

        // The cash screen shows the balance it was given as a float string, 120.0.
        CashActivity cash = next(wallet, CashActivity.class);
        assertEquals("120.0", text(cash, R.id.cash_value));
        // Tapping the shown account opens the edit screen, prefilled with the current account.
        click(cash.findViewById(R.id.show_pay_tm_account));
        Intent editIntent = shadowOf(cash).getNextStartedActivity();
        TempEditPayInfoActivity edit = Robolectric.buildActivity(TempEditPayInfoActivity.class, editIntent)
                .setup().get();
        assertEquals("paytm-old", text(edit, R.id.edit_pty_tm_info));
        ((TextView) edit.findViewById(R.id.edit_pty_tm_info)).setText("paytm-new");
        click(edit.findViewById(R.id.btn_sure));
        assertTrue(edit.isFinishing());
        // The edit screen's result changes the account the cash screen shows.
        returnResult(edit, cash, editIntent);
        assertEquals("paytm-new", text(cash, R.id.show_pay_tm_account));

        ((TextView) cash.findViewById(R.id.input_edit_cash_value)).setText("100");
        // 100 passes every amount check (at least 30 and at most 120), so the confirmation screen
        // starts.
        click(cash.findViewById(R.id.btn_next));
        Intent doneIntent = shadowOf(cash).getNextStartedActivity();
        CashDoneActivity done = Robolectric.buildActivity(CashDoneActivity.class, doneIntent).setup().get();
        assertEquals("paytm-new", text(done, R.id.show_pay_tm_account));
        // Taken before the confirm tap, so the stored success time must be at or after it.
        long before = System.currentTimeMillis();
        click(done.findViewById(R.id.btn_sure));
        TestBackend.waitFor(done::isFinishing);

        assertEquals(done.getString(R.string.cash_out_success_tips), ShadowToast.getTextOfLatestToast());
        // 120 - 100 = 20; cashOut totals 100, and the newest record is the CASH_OUT debit.
        assertEquals(20, server.wallet(user.id).balance);
        assertEquals(100, server.wallet(user.id).cashOut);
        assertEquals("CASH_OUT", server.wallet(user.id).records.get(0).type);
        // The edited account reaches the server along with the cash out.
        assertEquals("paytm-new", server.user(user.id).payTm);
        assertTrue(UserUtils.getLastCashOutSuccessTimeStamp() >= before);
        // The confirmation's result also closes the cash screen.
        returnResult(done, cash, doneIntent);
        assertTrue(cash.isFinishing());

        // A cash out a moment ago falls inside the waiting interval, so withdraw now shows as
        // disabled.
        WalletActivity again = openWallet();
        assertEquals("20", text(again, R.id.balance));
        assertEquals("100", text(again, R.id.withdraw));
        assertEquals("-100", text(((RecyclerView) again.findViewById(R.id.recycle_list)).getChildAt(0), R.id.tv_amount));
        assertEquals("withdraw_disable", withdrawImage(again));
    }

    @Test
    public void amountChecksUseTheServersMinimumAndTheServerRefusesTooMuch() {
        signIn();
        // Raising the minimum to 50 checks that the amount check uses the server's value;
        // restoreMinimum puts 30 back.
        server.setMinCashOut(50);
        server.user(user.id).payTm = "paytm-a";
        server.user(user.id).payTmMobile = "9811111111";
        server.credit(user.id, 120, "SIGN_AWARD");
        CashActivity cash = next(openWallet(), CashActivity.class);

        // Each amount is refused with no screen started: empty input, 40 below the minimum (the
        // message ends with the minimum as 50.0), and 121 above the shown balance of 120.
        assertEquals(cash.getString(R.string.cash_out_edit_amount_empty_tips), nextTip(cash, ""));
        assertEquals(cash.getString(R.string.cash_out_amount_value_limit) + "50.0", nextTip(cash, "40"));
        assertEquals(cash.getString(R.string.cash_out_balance_exceed), nextTip(cash, "121"));

        // The balance shown is older than the server's: the server itself refuses the amount.
        ((TextView) cash.findViewById(R.id.input_edit_cash_value)).setText("120");
        click(cash.findViewById(R.id.btn_next));
        CashDoneActivity done = Robolectric.buildActivity(CashDoneActivity.class,
                shadowOf(cash).getNextStartedActivity()).setup().get();
        // The server's balance drops to 60 after the confirmation screen opened, so 120 now
        // exceeds it there.
        server.wallet(user.id).balance = 60;
        click(done.findViewById(R.id.btn_sure));
        TestBackend.waitFor(() -> done.getString(R.string.cash_out_fail_tips).equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the confirmation screen stays open, the balance is unchanged and no success
        // time is stored.
        assertFalse(done.isFinishing());
        assertEquals(60, server.wallet(user.id).balance);
        assertEquals(0, UserUtils.getLastCashOutSuccessTimeStamp());
    }

    @Test
    public void withdrawWaitsFiveDaysAfterTheLastCashOut() {
        signIn();
        server.credit(user.id, 120, "SIGN_AWARD");

        // One day ago is inside the five-day wait.
        UserUtils.setLastCashOutSuccessTimeStamp(System.currentTimeMillis() - DAY);
        assertWithdrawRefused(openWallet());

        // Without a stored time, the copy on external storage counts.
        UserUtils.setLastCashOutSuccessTimeStamp(0);
        // With the stored time cleared to 0, a time four days ago is written to this file on
        // external storage; the wallet still refuses.
        assertTrue(FileUtils.writeFileFromString(Environment.getExternalStorageDirectory().getPath()
                + "/.bbclip/.9a0723bd407eea014ef292468f4e8aa8.data", "" + (System.currentTimeMillis() - 4 * DAY), false));
        assertWithdrawRefused(openWallet());

        // Six days ago is past the wait, so withdraw opens the cash screen.
        UserUtils.setLastCashOutSuccessTimeStamp(System.currentTimeMillis() - 6 * DAY);
        WalletActivity wallet = openWallet();
        assertEquals("withdraw_enable", withdrawImage(wallet));
        next(wallet, CashActivity.class);
    }

    /**
     * Checks the disabled image, the refusal toast on tap, and that no screen was started.
     */
    private void assertWithdrawRefused(WalletActivity wallet) {
        assertEquals("withdraw_disable", withdrawImage(wallet));
        click(wallet.findViewById(R.id.bt_withdraw));
        assertEquals(wallet.getString(R.string.cash_out_success_time_limits), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wallet).getNextStartedActivity());
    }

    /** A phone account signed in and stored as LoginActivity.handleLoginResponse stores it. */
    private void signIn() {
        // Every test calls this first, so server is assigned before any other use of the backend.
        server = TestBackend.startWithAppToken();
        String phone = "97000000" + String.format("%02d", nextPhone++);
        user = server.addUser(phone, "91", "secret1", "Wallet user");
        String authToken = server.signIn(user.id);
        // The expiry 30 days ahead keeps the stored sign-in valid during the test, and the token
        // is the one the server issued.
        UserUtils.saveAuthInfo(phone, System.currentTimeMillis() + 30 * DAY, "91", phone, "secret1", authToken,
                user.id, user.nickName, null, 19, true);
    }

    private WalletActivity openWallet() {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().visible().get();
        // The wallet loads its data from the server; the progress view turning GONE marks the end
        // of the load, so callers see the loaded totals.
        TestBackend.waitFor(() -> wallet.findViewById(R.id.user_progress).getVisibility() == View.GONE);
        return wallet;
    }

    /** Clicks withdraw and opens the cash-out screen with the extras the wallet sent. */
    private static <T extends Activity> T next(WalletActivity wallet, Class<T> type) {
        click(wallet.findViewById(R.id.bt_withdraw));
        Intent intent = shadowOf(wallet).getNextStartedActivity();
        // Fails the test if the wallet started some other screen; which screen it starts depends
        // on the account the wallet holds.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * For amounts the screen must refuse: the null check proves no screen was started, and the
     * toast is returned for comparison.
     */
    private static String nextTip(CashActivity cash, String amount) {
        ((TextView) cash.findViewById(R.id.input_edit_cash_value)).setText(amount);
        click(cash.findViewById(R.id.btn_next));
        assertNull(shadowOf(cash).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    /** A tap; the main looper then runs what the tap posted (the binders' click debouncing). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Feeds the child's result code and data to the parent as the answer to the intent the parent
     * started.
     */
    private static void returnResult(Activity child, Activity parent, Intent started) {
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static String withdrawImage(WalletActivity wallet) {
        View button = wallet.findViewById(R.id.bt_withdraw);
        // Gives the name of the drawable resource the background came from, such as
        // withdraw_enable or withdraw_disable, so the state is checked by resource and not by
        // pixels.
        return wallet.getResources().getResourceEntryName(shadowOf(button.getBackground()).getCreatedFromResId());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Scrolls the records to their end and drags the list up, as a finger asking for more. */
    private static void pullUpAtBottom(WalletActivity wallet) {
        RecyclerView list = wallet.findViewById(R.id.recycle_list);
        // The scroll and the wait until the list can't scroll further down put the list at its
        // end, where an upward drag asks for more.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestBackend.waitFor(() -> !list.canScrollVertically(1));
        View layout = wallet.findViewById(R.id.swipe_container);
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at the layout's middle, moves of 40 and then 200 px upward, then release at the
        // last point.
        float[] ys = {y, y - 40, y - 200, y - 200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Each event has down time t and event time t + i*16; recycle hands it back after
            // dispatch.
            MotionEvent e = MotionEvent.obtain(t, t + i * 16, actions[i], x, ys[i], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
