/*
 * Drives the wallet account screens under Robolectric against a local test server. SMS codes are
 * read through WalletTestSupport, and outcomes are checked with direct WalletApi calls. Tests log
 * in, seed or fetch the Points account that OrgManager holds, and step through screens by building
 * each activity from the intent the previous one recorded, since Robolectric does not launch them.
 * Waits use AppTestFixture.idleUntil on screen text, on finishing or on a dialog showing. Balances
 * are whole hundredths: 50000 shows as 500.00.
 */
package com.selnotro.atwork.modules.wallet;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.wallet.WalletApi;
import com.selnotro.atwork.api.sdk.wallet.request.ResetPasswordRequest;
import com.selnotro.atwork.infrastructure.model.reward.PointsAccount;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.aboutme.model.AboutMeItem;
import com.selnotro.atwork.modules.aboutme.model.FunctionType;
import com.selnotro.atwork.modules.wallet.activity.ChangeWalletPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.activity.MyWalletActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletPayManagerActivity;
import com.selnotro.atwork.modules.wallet.component.PayPsdInputView;
import com.selnotro.atwork.testing.AppTestFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet's account jobs from the "me" tab's entry (MyWalletActivity): balances, the
 * pay-password manager (change, find, change mobile) and binding a mobile with its forced
 * pay-password screen. The SMS codes come from the stand-in server's log.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletAccountJobsTest {

    /**
     * Made new in setUp and closed in tearDown, support before the server.
     */
    private StubServer server;
    private WalletTestSupport support;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestFixture.startServer();
        support = new WalletTestSupport(server);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        support.close();
        server.stop();
    }

    @Test
    public void myWalletShowsTheCachedBalanceThenTheFetchedOne() {
        WalletTestSupport.login(app, "alice", "alice123");
        PointsAccount cached = new PointsAccount();
        // 1234 hundredths shows as 12.34; the integration value 7 shows as it is.
        cached.fortunes = 1234;
        cached.integration = 7;
        cached.phone = "13800000001";
        OrgManager.getInstance().savePointsAccount(app, cached);

        // from the app's start: the me tab's wallet row opens My wallet
        Intent walletIntent = walletFromMeTab();
        assertEquals(MyWalletActivity.class.getName(), walletIntent.getComponent().getClassName());

        // server out of reach: the cached account is what shows, under the domain's currency name
        String api = AppConfig.API_URL;
        // Nothing answers on port 1, so the fetch fails and only the cached account can show.
        AppConfig.API_URL = "http://127.0.0.1:1/";
        Activity offline = Robolectric.buildActivity(MyWalletActivity.class, walletIntent).setup().get();
        // Gives the failed fetch a second of wall time before the cached values are read.
        idle(1000);
        assertEquals("12.34", text(offline, R.id.tv_coin_balance));
        assertEquals("7", text(offline, R.id.tv_bonus_point_balance));
        assertEquals("Points balance", text(offline, R.id.tv_coin_balance_label));
        // Restored before the second screen so that its fetch reaches the test server.
        AppConfig.API_URL = api;

        // with the server: fetched, shown and cached
        Activity wallet = Robolectric.buildActivity(MyWalletActivity.class, walletIntent).setup().get();
        // A new screen with the server reachable shows 500.00 for 50000, and the account is saved
        // to OrgManager.
        AppTestFixture.idleUntil(() -> "500.00".equals(text(wallet, R.id.tv_coin_balance)));
        assertEquals("500.00", text(wallet, R.id.tv_coin_balance));
        assertEquals("120", text(wallet, R.id.tv_bonus_point_balance));
        assertEquals(50000, OrgManager.getInstance().getPointsAccount(app).fortunes);

        // the pay-password entry: alice has a bound phone, so the manager opens
        clickFunction(wallet, 2);
        Intent next = shadowOf(wallet).getNextStartedActivity();
        assertEquals(WalletPayManagerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void payPasswordManagerChangesFindsThePasswordAndChangesTheMobile() throws Exception {
        WalletTestSupport.login(app, "alice", "alice123");
        // Seeds the cached account with the bound phone that the manager shows.
        OrgManager.getInstance().savePointsAccount(app, account());

        FragmentActivity manager = Robolectric.buildActivity(WalletPayManagerActivity.class, WalletPayManagerActivity.newIntent(app)).setup().get();
        assertEquals("13800000001", text(manager, R.id.tv_mobile));
        manager.findViewById(R.id.rl_modify_pay_password).performClick();
        assertEquals(ChangeWalletPayPasswordActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());

        // change: 6 digits, old and new
        FragmentActivity change = Robolectric.buildActivity(ChangeWalletPayPasswordActivity.class, ChangeWalletPayPasswordActivity.newIntent(app)).setup().get();
        View save = change.findViewById(R.id.title_bar_common_right_text);
        assertFalse(save.isEnabled());
        type(change, R.id.et_input_original_password, "123456");
        // Five digits are refused with the set-pay-password toast.
        type(change, R.id.et_input_password, "12345");
        type(change, R.id.et_input_password_again, "12345");
        save.performClick();
        assertEquals(app.getString(R.string.please_set_pay_password_tip), WalletTestSupport.lastToast());
        type(change, R.id.et_input_password, "654321");
        type(change, R.id.et_input_password_again, "654321");
        save.performClick();
        AppTestFixture.idleUntil(change::isFinishing);
        assertTrue(change.isFinishing());
        // The replaced password 123456 no longer passes a server reset, which answers 207006;
        // 654321 is now the current password.
        assertEquals(207006, resetPassword("123456", "111111").responseJson.status);

        // find: phone + SMS code -> captcha key -> new password
        manager.findViewById(R.id.rl_find_pay_password).performClick();
        Intent findIntent = shadowOf(manager).getNextStartedActivity();
        FragmentActivity find = Robolectric.buildActivity(WalletForcedSetPayPasswordActivity.class, findIntent).setup().get();
        assertEquals(app.getString(R.string.find_pay_password), text(find, R.id.title_bar_common_title));
        type(find, R.id.et_input_mobile, "13800000001");
        find.findViewById(R.id.tv_send_secure_code).performClick();
        // Sending starts a countdown whose first label is 30s; the code is then read from the
        // server's SMS log.
        AppTestFixture.idleUntil(() -> "30s".equals(text(find, R.id.tv_send_secure_code)));
        assertEquals("30s", text(find, R.id.tv_send_secure_code));
        type(find, R.id.et_input_secure_code, support.lastSecureCode("13800000001"));
        type(find, R.id.et_input_password, "222222");
        type(find, R.id.et_input_password_again, "222222");
        find.findViewById(R.id.title_bar_common_right_text).performClick();
        AppTestFixture.idleUntil(find::isFinishing);
        assertTrue(find.isFinishing());
        // A reset with 222222 as both old and new password succeeds, which shows it is current and
        // leaves it unchanged.
        assertEquals(0, resetPassword("222222", "222222").responseJson.status);

        // change mobile: code to the new phone, confirmed with the pay password
        manager.findViewById(R.id.rl_modify_mobile).performClick();
        Intent modifyIntent = shadowOf(manager).getNextStartedActivity();
        FragmentActivity modify = Robolectric.buildActivity(WalletBindMobileActivity.class, modifyIntent).setup().get();
        assertEquals("13800000001", text(modify, R.id.tv_mobile_original));
        type(modify, R.id.et_input_mobile, "13900000009");
        modify.findViewById(R.id.tv_send_secure_code).performClick();
        AppTestFixture.idleUntil(() -> "30s".equals(text(modify, R.id.tv_send_secure_code)));
        type(modify, R.id.et_input_secure_code, support.lastSecureCode("13900000009"));
        // Saving asks for the pay password in a dialog under one of the screen's fragments; 222222
        // from the find step confirms it.
        modify.findViewById(R.id.title_bar_common_right_text).performClick();
        DialogFragment pay = dialog(modify, "inputPayPassword");
        ((PayPsdInputView) pay.getView().findViewById(R.id.v_input_pay)).setText("222222");
        AppTestFixture.idleUntil(modify::isFinishing);
        assertEquals(app.getString(R.string.change_mobile_successfully), WalletTestSupport.lastToast());
        // The server now holds the new number.
        assertEquals("13900000009", queryAccount().phone);
    }

    @Test
    public void bindingAMobileCountsDownVerifiesAndForcesAPayPassword() throws Exception {
        // bob has neither phone nor pay password
        WalletTestSupport.login(app, "bob", "bob123");
        FragmentActivity wallet = Robolectric.buildActivity(MyWalletActivity.class, MyWalletActivity.newIntent(app)).setup().get();
        // Waits until a Points account is cached, that is, until the wallet fetch has finished,
        // before clicking.
        AppTestFixture.idleUntil(() -> null != OrgManager.getInstance().getPointsAccount(app));
        // Bob has no phone, so the same row leads to binding instead of the manager.
        clickFunction(wallet, 2);
        AppTestFixture.idleUntil(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        Intent bindIntent = shadowOf(wallet).getNextStartedActivity();
        assertEquals(WalletBindMobileActivity.class.getName(), bindIntent.getComponent().getClassName());

        FragmentActivity bind = Robolectric.buildActivity(WalletBindMobileActivity.class, bindIntent).setup().get();
        assertEquals(app.getString(R.string.bind_mobile), text(bind, R.id.title_bar_common_title));
        assertEquals(View.GONE, bind.findViewById(R.id.tv_mobile_original).getVisibility());
        // Three digits are not a mobile number, so the format toast shows.
        type(bind, R.id.et_input_mobile, "123");
        bind.findViewById(R.id.tv_send_secure_code).performClick();
        assertEquals(app.getString(R.string.input_mobile_format_warn), WalletTestSupport.lastToast());
        type(bind, R.id.et_input_mobile, "13800000002");
        bind.findViewById(R.id.tv_send_secure_code).performClick();
        // The countdown starts at 30s with the send button disabled, then ticks to 29s.
        AppTestFixture.idleUntil(() -> "30s".equals(text(bind, R.id.tv_send_secure_code)));
        assertFalse(bind.findViewById(R.id.tv_send_secure_code).isEnabled());
        AppTestFixture.idleUntil(() -> "29s".equals(text(bind, R.id.tv_send_secure_code)));
        assertEquals("29s", text(bind, R.id.tv_send_secure_code));

        type(bind, R.id.et_input_secure_code, support.lastSecureCode("13800000002"));
        // Saving with a valid code finishes the bind screen and starts the forced set screen with
        // a capture code in its extras.
        bind.findViewById(R.id.title_bar_common_right_text).performClick();
        AppTestFixture.idleUntil(bind::isFinishing);
        Intent setIntent = shadowOf(bind).getNextStartedActivity();
        assertEquals(WalletForcedSetPayPasswordActivity.class.getName(), setIntent.getComponent().getClassName());
        assertNotNull(setIntent.getStringExtra(WalletForcedSetPayPasswordActivity.EXTRA_CAPTURE_CODE));

        FragmentActivity set = Robolectric.buildActivity(WalletForcedSetPayPasswordActivity.class, setIntent).setup().get();
        // With the code already verified, the mobile field is hidden.
        assertEquals(View.GONE, set.findViewById(R.id.et_input_mobile).getVisibility());
        type(set, R.id.et_input_password, "135790");
        type(set, R.id.et_input_password_again, "135790");
        set.findViewById(R.id.title_bar_common_right_text).performClick();
        AppTestFixture.idleUntil(set::isFinishing);
        assertTrue(set.isFinishing());
        // The phone is bound, and 135790 passes a reset as both the old and the new password.
        assertEquals("13800000002", queryAccount().phone);
        assertEquals(0, resetPassword("135790", "135790").responseJson.status);
    }

    /** The main screen's "me" tab (the last tab of the settings file) and its wallet row. */
    private static Intent walletFromMeTab() {
        // Taps the last bottom-bar tab and waits for the about-me list to hold a wallet row.
        Activity main = AppTestFixture.startMain().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_bottom_bar);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        AppTestFixture.idleUntil(() -> walletRow(main) >= 0);
        ListView functions = (ListView) main.findViewById(R.id.lv_about_me_functions);
        int row = walletRow(main);
        assertTrue("the me tab offers the wallet", row >= 0);
        // Clears the starts recorded before the click, so the intent read back comes from the
        // wallet row.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        // The click passes no view and id 0; only the position matters.
        functions.performItemClick(null, row, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    private static int walletRow(Activity main) {
        ListView functions = (ListView) main.findViewById(R.id.lv_about_me_functions);
        // The null check keeps the wait going while the list is missing; -1 means no wallet row
        // yet.
        for (int i = 0; null != functions && i < functions.getCount(); i++) {
            if (FunctionType.WALLET == ((AboutMeItem) functions.getItemAtPosition(i)).type) {
                return i;
            }
        }
        return -1;
    }

    private PointsAccount account() {
        PointsAccount account = new PointsAccount();
        account.fortunes = 50000;
        account.phone = "13800000001";
        return account;
    }

    private PointsAccount queryAccount() {
        // A direct server read, independent of the cached account.
        ApiResponse response = WalletApi.getWalletAccount(app);
        return ((com.selnotro.atwork.api.sdk.wallet.responseJson.QueryWalletAccountResponse) response.responseJson).account;
    }

    private ApiResponse resetPassword(String password, String newPassword) {
        // A server reset of the pay password; status 0 means the given password was accepted as
        // current.
        return WalletApi.resetPassword(app, ResetPasswordRequest.create().setPassword(password).setNewPassword(newPassword));
    }

    private static void idle(long ms) {
        // Waits on wall-clock time, not on any screen state.
        long end = System.currentTimeMillis() + ms;
        AppTestFixture.idleUntil(() -> System.currentTimeMillis() > end);
    }

    private static void clickFunction(Activity wallet, int index) {
        RecyclerView list = (RecyclerView) wallet.findViewById(R.id.rv_wallet_functions);
        // The list is laid out at 480 by 1600 pixels so that view holders exist to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // the header is row 0
        list.findViewHolderForAdapterPosition(index + 1).itemView.performClick();
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        AppTestFixture.idleUntil(() -> null != findDialog(activity, tag));
        DialogFragment dialog = findDialog(activity, tag);
        assertNotNull(tag + " shown", dialog);
        return dialog;
    }

    private static DialogFragment findDialog(FragmentActivity activity, String tag) {
        // Looks under each top-level fragment's child manager and returns the first tagged
        // DialogFragment that has a view, or null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            Fragment d = f.getChildFragmentManager().findFragmentByTag(tag);
            if (d instanceof DialogFragment && null != d.getView()) {
                return (DialogFragment) d;
            }
        }
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
