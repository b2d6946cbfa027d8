/*
 * Drives the wallet's red-envelope screens end to end under Robolectric against a local test
 * server that AppTestFixture starts, while WalletTestSupport makes the other users' server calls
 * (tokens, sends, grabs, expiry). Each test logs one user in and usually opens the IM link through
 * ImSocketService. It then waits with AppTestFixture.idleUntil until envelopes and tips land in
 * ChatDataStore and BaseMessageStore, which lastMessage, lastEnvelope and stored read back.
 * Amounts are whole hundredths: a balance of 50000 shows as 500.00, and typing 1.5 costs 150.
 * setUp empties the shared singletons before each test, and tearDown closes the link before it
 * stops the server.
 */
package com.selnotro.atwork.modules.wallet;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.wallet.WalletApi;
import com.selnotro.atwork.api.sdk.wallet.responseJson.QueryWalletAccountResponse;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.ChatTargetType;
import com.selnotro.atwork.infrastructure.model.SourceInfo;
import com.selnotro.atwork.infrastructure.model.envelope.RedEnvelopeGrabbedMessage;
import com.selnotro.atwork.infrastructure.model.envelope.RedEnvelopeRollbackMessage;
import com.selnotro.atwork.infrastructure.model.reward.RewardMode;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeMessage;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.detail.ChatDetailFragment;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.chat.receipt.PendingSendManager;
import com.selnotro.atwork.modules.wallet.activity.GiveRedEnvelopeActivity;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.component.PayPsdInputView;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.testing.AppTestFixture;
import com.velbevan.cache.MessageListCache;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.dao.BaseMessageStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Red envelopes between the app's user and a second user (over HTTP): giving one in a 1:1 and a
 * group chat, opening one (grab, already grabbed, expired, none left), the detail screen and the
 * chat tips the server's MONEY notices turn into. The envelopes reach the app over the IM link.
 */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeJobsTest {

    /**
     * The one-to-one session with a user is keyed by that user's id, so when alice is logged in,
     * lastEnvelope(BOB) reads her chat with bob.
     */
    private static final String ALICE = "u1001";
    private static final String BOB = "u1002";
    private static final String GROUP = "d-phoenix";

    /**
     * Made new in setUp for each test; support wraps it and is closed before the server stops.
     */
    private StubServer server;
    private WalletTestSupport support;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // earlier test classes in this JVM leave a link, a database and sessions behind
        ImSocketService.closeConnection();
        // The database and the three caches are emptied so that lastMessage cannot find a session
        // or message from an earlier test.
        BaseDao.deleteDatabase();
        ChatDataStore.getInstance().clear();
        MessageListCache.getInstance().clear();
        PendingSendManager.getInstance().clear();
        // Started after the clean-up, because support needs the running server.
        server = AppTestFixture.startServer();
        support = new WalletTestSupport(server);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The link is closed first so that it does not keep talking to a server that is being
        // stopped.
        ImSocketService.closeConnection();
        support.close();
        server.stop();
    }

    @Test
    public void givingInAOneToOneAndAGroupChatChecksBalanceAndPayPassword() {
        // Logging in and connecting first lets the chat screen check the pay password and lets the
        // envelope the server posts arrive over the link.
        loginAndConnect("alice", "alice123");
        // the chat with bob: its more panel checks the pay password (and caches the balance)
        FragmentActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.getIntent(app, BOB)).setup().get();
        ViewGroup more = (ViewGroup) chat.findViewById(R.id.chat_detail_chat_more_view);
        View envelopeItem = findCell(more, app.getString(R.string.user_red_envelope));
        assertTrue("the more panel offers red envelopes", null != envelopeItem);
        envelopeItem.performClick();
        // The start does not happen at once, so the test waits until one is recorded. Reaching
        // GiveRedEnvelopeActivity rather than another screen shows that the pay password is set.
        AppTestFixture.idleUntil(() -> null != shadowOf(chat).peekNextStartedActivity());
        Intent giveIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals("alice's pay password is set", GiveRedEnvelopeActivity.class.getName(), giveIntent.getComponent().getClassName());

        // the domain's currency (Points) names the balance
        FragmentActivity give = Robolectric.buildActivity(GiveRedEnvelopeActivity.class, giveIntent).setup().get();
        assertTrue(text(give, R.id.tv_balance_area).startsWith("Paid from your Points balance"));
        // In a one-to-one chat the count row is hidden, so there is only one share.
        assertEquals(View.GONE, give.findViewById(R.id.rl_input_give_count).getVisibility());
        // 600 is more than the 500.00 balance (50000 hundredths), which raises the not-enough
        // toast naming the currency.
        type(give, R.id.et_input_envelope_money, "600");
        assertEquals(app.getString(R.string.wallet_balance_not_enough, "Points"), WalletTestSupport.lastToast());
        type(give, R.id.et_input_envelope_money, "1.5");
        type(give, R.id.et_input_congratulations, "Lunch");
        // 1.5 shows as 1.50. With one share the total equals the amount, and 150 hundredths leave
        // the balance: 50000 - 150 = 49850.
        assertEquals("1.50", text(give, R.id.tv_give_money));
        assertTrue(give.findViewById(R.id.tv_give).isEnabled());

        give.findViewById(R.id.tv_give).performClick();
        // A wrong password comes first. The test waits for the error dialog and clicks its bright
        // button before the second entry, which needs the pay-password dialog shown again.
        enterPayPassword(give, "000000");
        AppTestFixture.idleUntil(() -> null != ShadowDialog.getLatestDialog() && ShadowDialog.getLatestDialog().isShowing()
                && null != ShadowDialog.getLatestDialog().findViewById(R.id.tv_bright_color));
        assertEquals(app.getString(R.string.input_password_wrong),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bright_color).performClick();
        enterPayPassword(give, "123456");
        // The give screen finishing marks the payment as done.
        AppTestFixture.idleUntil(give::isFinishing);
        assertEquals(app.getString(R.string.send_success), WalletTestSupport.lastToast());
        assertEquals(50000 - 150, balance());
        // the server posts the envelope in the chat, the giver's device shows it too
        RedEnvelopeMessage sent = lastEnvelope(BOB);
        assertEquals("Lunch", sent.mRemark);

        // a lucky envelope in the group: 2 shares of 3.00
        FragmentActivity group = Robolectric.buildActivity(GiveRedEnvelopeActivity.class,
                GiveRedEnvelopeActivity.newIntent(app, source(ChatTargetType.DISCUSSION, GROUP))).setup().get();
        assertEquals(View.VISIBLE, group.findViewById(R.id.ll_select_red_envelope_type).getVisibility());
        group.findViewById(R.id.tv_lucky_red_envelope_type).performClick();
        assertEquals(app.getString(R.string.give_lucky_red_envelope_tip), text(group, R.id.tv_red_envelope_rule_tip));
        type(group, R.id.et_input_envelope_count, "2");
        type(group, R.id.et_input_envelope_money, "3");
        group.findViewById(R.id.tv_give).performClick();
        enterPayPassword(group, "123456");
        AppTestFixture.idleUntil(group::isFinishing);
        // 3.00 for the whole lucky envelope costs 300 on top of the earlier 150: 50000 - 150 - 300
        // = 49550.
        assertEquals(50000 - 150 - 300, balance());
        assertEquals(RewardMode.RANDOM, lastEnvelope(GROUP).mRedEnvelopeRule);
    }

    @Test
    public void aNormalGroupEnvelopeTakesTheAmountBeforeTheCountAndPaysEveryCent() {
        // No IM link here, only the server. The account is fetched and saved as the cached Points
        // account before the screen opens.
        WalletTestSupport.login(app, "alice", "alice123");
        OrgManager.getInstance().savePointsAccount(app, ((QueryWalletAccountResponse) WalletApi.getWalletAccount(app).responseJson).account);
        FragmentActivity group = Robolectric.buildActivity(GiveRedEnvelopeActivity.class,
                GiveRedEnvelopeActivity.newIntent(app, source(ChatTargetType.DISCUSSION, GROUP))).setup().get();
        // With the normal type, the typed amount is per share.
        group.findViewById(R.id.tv_normal_red_envelope_type).performClick();
        type(group, R.id.et_input_envelope_money, "1.15");
        // With no count typed yet, the total is the amount itself, 1.15.
        assertEquals("1.15", text(group, R.id.tv_give_money));
        type(group, R.id.et_input_envelope_count, "2");
        // The amount is typed again after the count. The total then reads 2.30 = 1.15 × 2, and 230
        // hundredths leave the balance: 50000 - 230 = 49770.
        type(group, R.id.et_input_envelope_money, "1.15");
        assertEquals("2.30", text(group, R.id.tv_give_money));
        group.findViewById(R.id.tv_give).performClick();
        enterPayPassword(group, "123456");
        AppTestFixture.idleUntil(group::isFinishing);
        assertEquals(50000 - 230, balance());
    }

    @Test
    public void openingAnEnvelopeGrabsItAndHandlesGrabbedExpiredAndEmptyOnes() throws Exception {
        // Bob receives here; the other two users act only through server calls made with their
        // tokens.
        loginAndConnect("bob", "bob123");
        String alice = support.token("alice", "alice123");
        String carol = support.token("carol", "carol123");
        // bob's chat with alice, where her envelopes show
        FragmentActivity host = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.getIntent(app, ALICE)).setup().get();
        // The host's first fragment is the chat screen, and its openRedEnvelope is called directly
        // instead of tapping the bubble.
        ChatDetailFragment chat = (ChatDetailFragment) host.getSupportFragmentManager().getFragments().get(0);

        // One equal share of 1.00 (100 hundredths) goes to bob, paid with alice's pay password.
        support.sendEnvelope(alice, "EQUIVALENT", 1, 100, "USER", BOB, "123456");
        RedEnvelopeMessage envelope = lastEnvelope(ALICE);
        chat.openRedEnvelope(envelope);
        // The open dialog sits in the chat fragment's child manager under the tag grabRedEnvelope.
        // The amount appears only after the grab returns, hence the wait for 1.00.
        DialogFragment opened = dialog(chat, "grabRedEnvelope");
        AppTestFixture.idleUntil(() -> "1.00".equals(((TextView) opened.getView().findViewById(R.id.tv_money_info)).getText().toString()));
        assertEquals("1.00", ((TextView) opened.getView().findViewById(R.id.tv_money_info)).getText().toString());
        // The grabbed 100 hundredths are written to the stored message, which is read back from
        // BaseMessageStore rather than from the in-memory object.
        assertEquals(100, stored(ALICE, envelope).mGrabbedMoney);
        opened.dismiss();

        // grabbed already (207043): marked as all taken, the result shows again; then the detail
        chat.openRedEnvelope(envelope);
        // The wait is on the in-memory envelope's flag, which this second open sets; the stored
        // copy is checked next.
        AppTestFixture.idleUntil(() -> envelope.mSnappedUp);
        assertTrue(stored(ALICE, envelope).mSnappedUp);
        dialog(chat, "grabRedEnvelope").dismiss();
        // A third open of an envelope marked all taken starts the detail screen, with no wait in
        // between.
        chat.openRedEnvelope(envelope);
        assertEquals(RedEnvelopeDetailActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // expired (207040)
        String late = support.sendEnvelope(alice, "EQUIVALENT", 1, 100, "USER", BOB, "123456");
        RedEnvelopeMessage lateEnvelope = lastEnvelope(ALICE);
        // The server treats the envelope as past its time before bob opens it.
        support.expire(late);
        chat.openRedEnvelope(lateEnvelope);
        // The toast and the stored flag are checked only after the in-memory flag is set.
        AppTestFixture.idleUntil(() -> lateEnvelope.mRedEnvelopeExpired);
        assertEquals(app.getString(R.string.red_envelope_expired), WalletTestSupport.lastToast());
        assertTrue(stored(ALICE, lateEnvelope).mRedEnvelopeExpired);

        // none left (207042): carol took the group's only share, the detail opens
        String gone = support.sendEnvelope(alice, "RANDOM", 1, 100, "DISCUSSION", GROUP, "123456");
        RedEnvelopeMessage goneEnvelope = lastEnvelope(GROUP);
        // Carol's grab answers status 0 and takes the only share before bob tries.
        assertEquals(0, support.grab(carol, gone).get("status").getAsInt());
        chat.openRedEnvelope(goneEnvelope);
        // Here the detail start has to be waited for, unlike the all-taken case above.
        AppTestFixture.idleUntil(() -> null != shadowOf(host).peekNextStartedActivity());
        assertEquals(RedEnvelopeDetailActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDetailListsWhoGrabbedWhatCrownsTheBestAndOffersToResend() throws Exception {
        loginAndConnect("alice", "alice123");
        // Alice gives here, so her own token from AccountManager drives the server sends.
        String alice = AccountManager.getInstance().getAccessToken(app);
        String bob = support.token("bob", "bob123");
        String carol = support.token("carol", "carol123");

        // Two lucky shares worth 3.00 in total; bob and carol take both, so nothing is left.
        String full = support.sendEnvelope(alice, "RANDOM", 2, 300, "DISCUSSION", GROUP, "123456");
        RedEnvelopeMessage fullEnvelope = lastEnvelope(GROUP);
        assertEquals(0, support.grab(bob, full).get("status").getAsInt());
        assertEquals(0, support.grab(carol, full).get("status").getAsInt());
        FragmentActivity detail = Robolectric.buildActivity(RedEnvelopeDetailActivity.class,
                RedEnvelopeDetailActivity.newIntent(app, fullEnvelope)).setup().get();
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.rv_grabbed_info);
        // The list loads from the server and holds a header plus one row per grab, so 3 means both
        // grabs arrived.
        AppTestFixture.idleUntil(() -> 3 == list.getAdapter().getItemCount());
        assertEquals("header and two grabs", 3, list.getAdapter().getItemCount());
        // Without a layout, findViewHolderForAdapterPosition has no holders for positions 1 and 2.
        layout(list);
        int crowns = 0;
        // Position 0 is the header, so only the two grab rows are checked, and exactly one of them
        // must show the crown.
        for (int i = 1; i < 3; i++) {
            if (View.VISIBLE == list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_the_crown).getVisibility()) {
                crowns++;
            }
        }
        assertEquals("one best luck", 1, crowns);
        assertEquals(app.getString(R.string.red_envelope_grabbed_out_status, "3.00", "Points"), text(detail, R.id.tv_grabbed_status));
        // With all shares taken, the resend area is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.fl_notify_red_envelope).getVisibility());
        assertTrue("all taken is kept", stored(GROUP, fullEnvelope).mSnappedUp);

        // not all taken: the giver may send it again
        String open = support.sendEnvelope(alice, "EQUIVALENT", 3, 300, "DISCUSSION", GROUP, "123456");
        RedEnvelopeMessage openEnvelope = lastEnvelope(GROUP);
        assertEquals(0, support.grab(bob, open).get("status").getAsInt());
        FragmentActivity partly = Robolectric.buildActivity(RedEnvelopeDetailActivity.class,
                RedEnvelopeDetailActivity.newIntent(app, openEnvelope)).setup().get();
        AppTestFixture.idleUntil(() -> View.VISIBLE == partly.findViewById(R.id.tv_grabbed_status).getVisibility());
        assertEquals(app.getString(R.string.discussion_red_envelope_grabbed_status, "1/3", "3.00", "Points"), text(partly, R.id.tv_grabbed_status));
        assertEquals(View.VISIBLE, partly.findViewById(R.id.fl_notify_red_envelope).getVisibility());
        // The resend goes through the server, and the success toast is the only sign of it that
        // the test checks.
        partly.findViewById(R.id.tv_notify_red_envelope).performClick();
        AppTestFixture.idleUntil(() -> app.getString(R.string.send_success).equals(WalletTestSupport.lastToast()));
        assertEquals(app.getString(R.string.send_success), WalletTestSupport.lastToast());
    }

    @Test
    public void grabsAndRefundsBecomeChatTips() throws Exception {
        loginAndConnect("alice", "alice123");
        String alice = AccountManager.getInstance().getAccessToken(app);
        String bob = support.token("bob", "bob123");

        // Bob grabs on the server, and the grab then appears in alice's chat with bob as a
        // RedEnvelopeGrabbedMessage tip.
        String id = support.sendEnvelope(alice, "EQUIVALENT", 1, 100, "USER", BOB, "123456");
        // Called only to wait for the envelope and record its id before the grab.
        lastEnvelope(BOB);
        assertEquals(0, support.grab(bob, id).get("status").getAsInt());
        AppTestFixture.idleUntil(() -> lastMessage(BOB) instanceof RedEnvelopeGrabbedMessage);
        PostMessage tip = lastMessage(BOB);
        assertTrue("grab tip", tip instanceof RedEnvelopeGrabbedMessage);
        assertTrue(tip.getContent(), tip.getContent().endsWith("opened a red envelope from You"));
        // The tip's text also becomes the session's last-message text.
        assertEquals(tip.getContent(), ChatDataStore.getInstance().getSession(BOB, null).lastMessageText);

        // expired: what was left goes back to alice
        String late = support.sendEnvelope(alice, "EQUIVALENT", 1, 200, "USER", BOB, "123456");
        lastEnvelope(BOB);
        support.expire(late);
        // The grab on the expired envelope fails with 207040. The 200 left in it then comes back
        // to the giver as a RedEnvelopeRollbackMessage tip carrying that amount.
        assertEquals(207040, support.grab(bob, late).get("status").getAsInt());
        AppTestFixture.idleUntil(() -> lastMessage(BOB) instanceof RedEnvelopeRollbackMessage);
        PostMessage refund = lastMessage(BOB);
        assertTrue("refund tip", refund instanceof RedEnvelopeRollbackMessage);
        assertEquals(200, ((RedEnvelopeRollbackMessage) refund).mTransactionAmount);
    }

    private void loginAndConnect(String user, String password) {
        WalletTestSupport.login(app, user, password);
        // Creates and starts the service with flags 0 and start id 1, then waits until its static
        // flag reports the link up.
        Robolectric.buildService(ImSocketService.class).create().startCommand(0, 1);
        AppTestFixture.idleUntil(ImSocketService::isConnected);
        assertTrue("IM link", ImSocketService.isConnected());
    }

    private long balance() {
        // Reads the balance straight from the server, in hundredths, not from the cached account.
        return ((QueryWalletAccountResponse) WalletApi.getWalletAccount(app).responseJson).account.fortunes;
    }

    /**
     * Builds the chat source a give screen is opened for; the domain id is fixed to atwork for
     * every source.
     */
    private static SourceInfo source(ChatTargetType type, String id) {
        SourceInfo info = new SourceInfo();
        info.mType = type;
        info.mSourceId = id;
        info.mDomainId = "atwork";
        return info;
    }

    /** The newest envelope message of the session, once the IM link delivered it. */
    private RedEnvelopeMessage lastEnvelope(String session) {
        // Remembers the id returned last time, so that an envelope already seen and still last in
        // the session is not returned again; the wait ends only on a newer one.
        String before = lastEnvelopeId;
        AppTestFixture.idleUntil(() -> lastMessage(session) instanceof RedEnvelopeMessage
                && !lastMessage(session).deliveryId.equals(before));
        PostMessage message = lastMessage(session);
        assertTrue("an envelope arrived in " + session, message instanceof RedEnvelopeMessage && !message.deliveryId.equals(before));
        // Kept for the next call.
        lastEnvelopeId = message.deliveryId;
        return (RedEnvelopeMessage) message;
    }

    /**
     * JUnit makes a new instance for each test, so no envelope id carries over between tests.
     */
    private String lastEnvelopeId = "";

    private PostMessage lastMessage(String sessionId) {
        ChatSession session = ChatDataStore.getInstance().getSession(sessionId, null);
        // Returns null while the session or its last message id is missing; the instanceof checks
        // in the waits read that as not arrived yet.
        if (null == session || null == session.lastMessageId) {
            return null;
        }
        return BaseMessageStore.getInstance().queryMessage(app, sessionId, session.lastMessageId);
    }

    private RedEnvelopeMessage stored(String sessionId, RedEnvelopeMessage message) {
        // Reloads the message by delivery id to check what was persisted, apart from flags set on
        // the in-memory object.
        return (RedEnvelopeMessage) BaseMessageStore.getInstance().queryMessage(app, sessionId, message.deliveryId);
    }

    /** The more panel's cell with the label. */
    private static View findCell(ViewGroup panel, String label) {
        // Searches depth-first and returns the ViewGroup that directly holds a TextView with the
        // label, or null when none matches.
        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            if (child instanceof TextView && label.equals(((TextView) child).getText().toString())) {
                return panel;
            }
            if (child instanceof ViewGroup) {
                View cell = findCell((ViewGroup) child, label);
                if (null != cell) {
                    return cell;
                }
            }
        }
        return null;
    }

    private static void enterPayPassword(FragmentActivity activity, String password) {
        Fragment screen = activity.getSupportFragmentManager().getFragments().get(0);
        // The dialog is looked up by the tag inputPayPassword in the first fragment's child
        // manager. Setting the digits is all the tests do: nothing is clicked afterwards before
        // they wait for the result.
        DialogFragment pay = dialog(screen, "inputPayPassword");
        ((PayPsdInputView) pay.getView().findViewById(R.id.v_input_pay)).setText(password);
    }

    private static DialogFragment dialog(Fragment parent, String tag) {
        // Waits until the tagged dialog has a view and is not being removed, so a dialog dismissed
        // earlier under the same tag is not returned.
        AppTestFixture.idleUntil(() -> isShown(parent.getChildFragmentManager().findFragmentByTag(tag)));
        Fragment dialog = parent.getChildFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " shown", isShown(dialog));
        return (DialogFragment) dialog;
    }

    private static boolean isShown(Fragment fragment) {
        return fragment instanceof DialogFragment && null != fragment.getView() && !fragment.isRemoving();
    }

    private static void layout(RecyclerView list) {
        // Exact 480 by 2400 pixel specs make the RecyclerView bind holders for the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2400);
    }

    /**
     * setText fires the field's text watchers just as typing would, which is what updates totals
     * and buttons.
     */
    private static void type(FragmentActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
