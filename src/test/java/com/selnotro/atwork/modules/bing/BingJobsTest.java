/*
 * End-to-end Robolectric tests of bings. The app runs as user u1001, logged in with its IM socket
 * service connected, and Peer is a second logged-in client that posts bings and uploads over HTTP
 * and sends and reads IM messages on its own socket. setUp resets static state that other test
 * classes can leave behind, starts the server, logs both users in, runs the app's post-login
 * initialisation and waits for the IM connection. tearDown closes the connections, clears
 * BingManager and stops the server. Because loading and delivery run in the background, each step
 * waits with AppTestFixture.waitUntil or Peer.read rather than asserting at once. Helper methods
 * lay out RecyclerViews so their rows exist and search adapters and reply lists for rows.
 */
package com.selnotro.atwork.modules.bing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.ChatTargetType;
import com.selnotro.atwork.infrastructure.model.bing.BingSourceInfo;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.utils.MessageJsonUtil;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.activity.BingListActivity;
import com.selnotro.atwork.modules.bing.activity.NewBingActivity;
import com.selnotro.atwork.modules.bing.adapter.BingListAdapter;
import com.selnotro.atwork.modules.bing.adapter.BingReplyListAdapter;
import com.selnotro.atwork.modules.bing.model.BingModel;
import com.selnotro.atwork.modules.bing.service.NewBingNoticeFloatPopService;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.testing.AppTestFixture;
import com.selnotro.atwork.testing.ImPeer;
import com.selnotro.atwork.utils.AppInitUtils;
import com.velbevan.cache.MessageSetCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Predicate;

import stubserver.StubServer;

/**
 * The bing jobs against the stand-in server: alice runs the app (logged in, IM connected), bob is
 * a second client (HTTP + IM socket) that receives, sends and replies.
 */
@RunWith(RobolectricTestRunner.class)
public class BingJobsTest {

    /**
     * User ids the server knows; the JSON checks compare "from", "operator" and receivers with
     * these.
     */
    private static final String ALICE = "u1001";
    private static final String BOB = "u1002";
    private static final String CAROL = "u1003";

    private StubServer server;
    /**
     * Logged in after the app, so it holds the newer session.
     */
    private Peer bob;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Sends Robolectric's log output to stdout, where a failed wait can be traced.
        ShadowLog.stream = System.out;
        // statics earlier test classes may have left: screens never stopped count as foreground
        BaseApplication.sIsInForeground = false;
        // Reset together with the foreground flag, so no test begins as if a bing detail were
        // open.
        BingDetailActivity.sCurrentBingId = null;
        // Empties the bing cache so bings from an earlier test cannot satisfy a wait.
        BingManager.getInstance().clear();
        // Started before either login, because both logins go to it.
        server = AppTestFixture.startServer();
        AppTestFixture.login("alice", "alice123");
        // bob's session is the newer one: the app's bing calls are alice's by her token
        bob = new Peer(server, "bob", "bob123");
        context = RuntimeEnvironment.getApplication();
        // what the login screen does after a login (LoginFragment)
        AppInitUtils.initialize(context);
        // Starts the IM service the way the system would, with flags 0 and start id 1.
        Robolectric.buildService(ImSocketService.class).create().startCommand(0, 1);
        // Every test needs the connection, since bings and replies reach the app over IM.
        AppTestFixture.waitUntil("IM connected", ImSocketService::isConnected);
    }

    @After
    public void tearDown() throws Exception {
        // Closes the peer first; its reader thread ends when its read throws an IOException.
        bob.close();
        ImSocketService.closeConnection();
        BingManager.getInstance().clear();
        server.stop();
    }

    @Test
    public void composeSendsTheBingAndTheListShowsItOnItsTabs() throws Exception {
        // the chats tab's floating menu opens the compose screen
        ActivityController<? extends Activity> mainController = AppTestFixture.startMain();
        Activity main = mainController.get();
        // Opens the floating menu; its rows exist only after the layout below.
        main.findViewById(R.id.main_fab).performClick();
        RecyclerView menu = main.findViewById(R.id.rv_main_fab);
        // A RecyclerView creates its row views only when measured and laid out, so the layout
        // comes before the rows are read.
        layOut(menu);
        // Finds the entry by its label rather than its position; every row with that label is
        // clicked.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (context.getString(R.string.new_bing).equals(((TextView) menu.getChildAt(i).findViewById(R.id.tv_fab_item)).getText().toString())) {
                menu.getChildAt(i).performClick();
            }
        }
        // getNextStartedActivity takes the intent off the queue, so later calls see only newer
        // starts.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewBingActivity.class.getName(), intent.getComponent().getClassName());
        // The main screen is shut down before the compose screen is built from its intent.
        mainController.pause().stop().destroy();
        // the receivers picked there: bob and carol
        intent.putParcelableArrayListExtra("DATA_BING_SELECT_MEMBERS", new ArrayList<>(Arrays.asList(member(BOB, "Bob Li"), member("u1003", "Carol Wang"))));
        Activity compose = Robolectric.buildActivity(NewBingActivity.class, intent).setup().get();
        // The label gives the first receiver's name and the total count, here 2.
        assertEquals("Bob Li and others (2 in all)", ((TextView) compose.findViewById(R.id.tv_receiver_label)).getText().toString());
        ((EditText) compose.findViewById(R.id.et_input)).setText("Server room is too hot");
        // The title bar's right text is the send action.
        compose.findViewById(R.id.title_bar_common_right_text).performClick();

        // Skips every message to the peer until one has body_type BING_TEXT.
        JsonObject got = bob.read(m -> "BING_TEXT".equals(str(m, "body_type")));
        assertEquals(ALICE, str(got, "from"));
        assertEquals("Server room is too hot", got.getAsJsonObject("body").get("content").getAsString());
        // the sender's own copy comes back over IM and joins the list; the list screen opens
        AppTestFixture.waitUntil("own bing listed and the list screen opened",
                () -> BingManager.getInstance().hasBings() && null != shadowOf(compose).peekNextStartedActivity());
        // peekNextStartedActivity in the wait leaves the intent queued, so this call can still
        // take it.
        Intent next = shadowOf(compose).getNextStartedActivity();
        assertEquals(BingListActivity.class.getName(), next.getComponent().getClassName());

        // The id comes from the message the peer received, so the list is checked for that same
        // bing.
        String bingId = got.getAsJsonObject("body").get("bing_id").getAsString();
        ActivityController<BingListActivity> listController = Robolectric.buildActivity(BingListActivity.class, next).setup();
        Activity list = listController.get();
        RecyclerView rows = list.findViewById(R.id.rv_bing_list);
        BingListAdapter adapter = (BingListAdapter) rows.getAdapter();
        AppTestFixture.waitUntil("All tab shows the bing", () -> shows(adapter, bingId));
        // each tab's list loads in the background: every step waits for a change it makes
        list.findViewById(R.id.tv_select_new_bing).performClick();
        // Only the All tab shows the sender's own bing; the New tab drops it.
        AppTestFixture.waitUntil("my own bing is not new to me", () -> !shows(adapter, bingId));
        list.findViewById(R.id.tv_select_all).performClick();
        AppTestFixture.waitUntil("All tab again", () -> shows(adapter, bingId));
        list.findViewById(R.id.tv_select_star).performClick();
        // Nothing starred it, so the Starred tab must not show it.
        AppTestFixture.waitUntil("not starred", () -> !shows(adapter, bingId));
        listController.pause().stop().destroy();
    }

    private static BingMember member(String userId, String name) {
        // Builds a picked receiver the way the compose intent carries it, with domain "atwork",
        // the domain used throughout these tests.
        BingMember member = new BingMember();
        member.mUserId = userId;
        member.mDomainId = "atwork";
        member.mDisplayName = name;
        return member;
    }

    private static boolean shows(BingListAdapter adapter, String bingId) {
        // Linear scan of the adapter's data by mBingId; false when the list is empty.
        for (BingModel bing : adapter.getData()) {
            if (bingId.equals(bing.mBingId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aReceivedBingIsConfirmedOnOpenAndTheReplyThreadRuns() throws Exception {
        // Sent to the app user only and with no attachment; the returned id is the server's.
        String bingId = bob.postBing(ALICE, "Deploy now?", null);
        // The wait ends on arrival over IM, when BingManager can find the bing.
        AppTestFixture.waitUntil("the bing arrived over IM", () -> null != BingManager.getInstance().findBing(context, bingId));
        BingModel bing = BingManager.getInstance().findBing(context, bingId);
        assertEquals(BingModel.ConfirmState.NOT_CONFIRMED, bing.getConfirmState(context));
        // a reply that comes before the detail opens
        TextChatMessage early = bobsReply(bingId, "Seen it");
        // Sent before the detail screen exists, so the app can only store it.
        bob.send(MessageJsonUtil.toJson(early));
        // MessageSetCache keeps replies under the bing id until the thread opens.
        AppTestFixture.waitUntil("the early reply kept", () -> null != MessageSetCache.getInstance().getMessages(bingId));

        ActivityController<BingDetailActivity> controller = Robolectric.buildActivity(BingDetailActivity.class,
                BingDetailActivity.newIntent(context, bingId)).setup();
        FragmentActivity detail = controller.get();
        // opening confirms it: bob hears of it, and here every receiver has confirmed
        JsonObject operation = bob.read(m -> "BING_OPERATION".equals(str(m, "body_type")));
        assertEquals(ALICE, operation.getAsJsonObject("body").get("operator").getAsString());
        // There is one receiver, so its confirmation makes the bing confirmed by all.
        AppTestFixture.waitUntil("all receivers confirmed", bing::isAllConfirmed);
        // the early reply shows once and is acked once
        RecyclerView replies = detail.findViewById(R.id.rv_reply);
        BingReplyListAdapter adapter = (BingReplyListAdapter) replies.getAdapter();
        AppTestFixture.waitUntil("the early reply shown", () -> containsText(adapter, "Seen it"));
        // Exactly one row: the stored early reply must not appear twice in the thread.
        assertEquals(1, countText(adapter, "Seen it"));
        // Only acks whose body names this bing in bing_from are taken.
        JsonObject earlyAck = bob.read(m -> "ACK".equals(str(m, "body_type"))
                && bingId.equals(str(m.getAsJsonObject("body"), "bing_from")));
        // Counts occurrences of the delivery id: split with limit -1 keeps trailing empty pieces,
        // so pieces minus one is the count; e.g. "aXbX" split on X gives ["a","b",""], so 2. The
        // expected value is 1.
        assertEquals(1, earlyAck.getAsJsonObject("body").toString().split(early.deliveryId, -1).length - 1);

        // star
        detail.findViewById(R.id.iv_star).performClick();
        // mStick is the local model's star flag, set once the star request has finished.
        AppTestFixture.waitUntil("starred", () -> bing.mStick);
        // starred asks the server with the peer's own token.
        assertFalse("alice's star is not filed under bob, whose session is newer", bob.starred(bingId));

        // my reply goes to bob
        ((EditText) detail.findViewById(R.id.chat_detail_input_text)).setText("On it");
        detail.findViewById(R.id.chat_detail_input_send).performClick();
        // The reply is a TEXT message addressed to the bing id with to_type BING.
        JsonObject reply = bob.read(m -> "TEXT".equals(str(m, "body_type")));
        assertEquals(bingId, str(reply, "to"));
        assertEquals("BING", str(reply, "to_type"));

        // bob's reply shows in the thread, counts as unread, and is acked to bob as read
        TextChatMessage answer = bobsReply(bingId, "Thanks");
        bob.send(MessageJsonUtil.toJson(answer));
        AppTestFixture.waitUntil("bob's reply shown", () -> containsText(adapter, "Thanks"));
        JsonObject ack = bob.read(m -> "ACK".equals(str(m, "body_type"))
                && bingId.equals(str(m.getAsJsonObject("body"), "bing_from")));
        // The ack must carry the delivery id of the reply the peer just sent.
        assertTrue(ack.getAsJsonObject("body").toString().contains(answer.deliveryId));

        // delete my own reply: bob gets the withdrawal, the thread drops it
        int mine = indexOfText(adapter, "On it");
        // Kept so the later wait can check that this exact message has left the list.
        PostMessage own = adapter.messages.get(mine);
        // Laid out so the view holders exist before one is looked up.
        layOut(replies);
        // the header row (the bing itself) comes first
        replies.findViewHolderForAdapterPosition(mine + 1).itemView.performLongClick();
        TextView delete = ShadowDialog.getLatestDialog().findViewById(R.id.tv_bright_color);
        delete.performClick();
        // The deletion reaches the peer as an EVENT addressed to the bing.
        JsonObject undo = bob.read(m -> "EVENT".equals(str(m, "body_type")));
        assertEquals(bingId, str(undo, "to"));
        AppTestFixture.waitUntil("withdrawn reply gone", () -> !adapter.messages.contains(own));
        controller.pause().stop().destroy();
    }

    @Test
    public void anAttachmentDownloadsFromItsSheetAndANoticeFloatsInTheBackground() throws Exception {
        // The file id is made by Peer.upload and stored by the server under that id.
        String mediaId = bob.upload("plan.txt", "step 1: breathe".getBytes(StandardCharsets.UTF_8));
        JsonObject attachment = new JsonObject();
        attachment.addProperty("media_id", mediaId);
        attachment.addProperty("name", "plan.txt");
        // 15 is the UTF-8 byte length of "step 1: breathe", all single-byte characters.
        attachment.addProperty("size", 15);
        attachment.addProperty("file_type", "text");
        String bingId = bob.postBing(ALICE, "Read the plan", attachment);
        AppTestFixture.waitUntil("the bing arrived over IM", () -> null != BingManager.getInstance().findBing(context, bingId));

        // the app is in the background: a notification and the floating notice
        Application app = RuntimeEnvironment.getApplication();
        // setUp cleared the foreground flag, so the arriving bing made the app start the notice
        // service.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the notice service was asked to show", started);
        assertEquals(NewBingNoticeFloatPopService.class.getName(), started.getComponent().getClassName());
        // Grants the overlay permission the floating notice needs before the service runs.
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<NewBingNoticeFloatPopService> notice = Robolectric.buildService(NewBingNoticeFloatPopService.class, started)
                .create().startCommand(0, 1);
        assertTrue("floating notice shown", NewBingNoticeFloatPopService.isShowing());
        // BingManager records which bing the notice is showing.
        assertEquals(bingId, BingManager.getInstance().getNoticeBingId());
        notice.destroy();

        // the detail's attachment opens its status sheet, which downloads the file
        ActivityController<BingDetailActivity> controller = Robolectric.buildActivity(BingDetailActivity.class,
                BingDetailActivity.newIntent(context, bingId)).setup();
        FragmentActivity detail = controller.get();
        // Lays out the detail's list so that the attachment's row views are created.
        layOut(detail.findViewById(R.id.rv_reply));
        RecyclerView media = detail.findViewById(R.id.rv_media);
        // The first row of the media list is the one attachment.
        media.getChildAt(0).performClick();
        AppTestFixture.waitUntil("the file status sheet opened", () -> null != ShadowDialog.getLatestDialog());
        // This button of the status sheet starts the download.
        ShadowDialog.getLatestDialog().findViewById(R.id.file_transfer_re_send).performClick();
        // Read through BingManager, whose model receives the download status and path.
        BingAttachment file = BingManager.getInstance().findBing(context, bingId).mAttachList.get(0);
        AppTestFixture.waitUntil("the attachment downloaded", () -> FileStatus.DOWNLOADED == file.mDownloadStatus);
        // The downloaded file must exist at the recorded path.
        assertTrue(new java.io.File(file.mPath).exists());
        controller.pause().stop().destroy();
    }

    @Test
    public void eachBingNotificationOpensItsOwnBing() throws Exception {
        // Two bings from the same sender, so each one must get its own notification.
        String first = bob.postBing(ALICE, "First plan", null);
        String second = bob.postBing(ALICE, "Second plan", null);
        AppTestFixture.waitUntil("both bings arrived over IM", () -> null != BingManager.getInstance().findBing(context, first)
                && null != BingManager.getInstance().findBing(context, second));

        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications use the bing id's hashCode as their id; the test waits for the second,
        // then checks that the first is still there.
        AppTestFixture.waitUntil("both notifications shown", () -> null != shadowOf(manager).getNotification(second.hashCode()));
        android.app.Notification older = shadowOf(manager).getNotification(first.hashCode());
        // The first notification's intent still opens the first bing; the second did not replace
        // it.
        assertEquals(first, shadowOf(older.contentIntent).getSavedIntent().getStringExtra("DATA_BING_ROOM_ID"));
    }

    @Test
    public void theOpenListTakesNewBingsAndItsSearchFindsThemBySenderAndText() throws Exception {
        // CAROL is a second receiver, so she can answer in the thread.
        String bingId = bob.postBing(ALICE, "Generator fuel is low", null, CAROL);
        AppTestFixture.waitUntil("the bing arrived over IM", () -> null != BingManager.getInstance().findBing(context, bingId));
        // carol, the other receiver, answers it
        TextChatMessage toner = bobsReply(bingId, "Toner ordered, arrives Monday");
        // Built as the peer's reply, then its sender and name are set to CAROL's.
        toner.from = CAROL;
        toner.mMyName = "Carol Wang";
        // Her connection closes when the block ends, after the app has stored the reply.
        try (ImPeer carol = new ImPeer(server, "carol", "carol123")) {
            carol.send(MessageJsonUtil.toJson(toner));
            AppTestFixture.waitUntil("carol's reply kept", () -> null != MessageSetCache.getInstance().getMessages(bingId));
        }
        // read in the bing's thread, where carol's name shows
        ActivityController<BingDetailActivity> detail = Robolectric.buildActivity(BingDetailActivity.class,
                BingDetailActivity.newIntent(context, bingId)).setup();
        RecyclerView thread = detail.get().findViewById(R.id.rv_reply);
        // Laid out on each try, because the thread's rows can appear only after it has loaded.
        AppTestFixture.waitUntil("carol's name shown", () -> {
            layOut(thread);
            return AppTestFixture.texts(thread).contains("Carol Wang");
        });
        detail.pause().stop().destroy();
        ActivityController<BingListActivity> controller = Robolectric.buildActivity(BingListActivity.class,
                BingListActivity.createIntent(context, false)).setup();
        BingListAdapter list = (BingListAdapter) ((RecyclerView) controller.get().findViewById(R.id.rv_bing_list)).getAdapter();
        AppTestFixture.waitUntil("the list shows the bing", () -> shows(list, bingId));
        // a bing that arrives while the list is open joins it
        String later = bob.postBing(ALICE, "Fuel truck is late", null);
        // A bing posted while the list is open must join it without a reload.
        AppTestFixture.waitUntil("the open list shows the new bing", () -> shows(list, later));

        controller.get().findViewById(R.id.iv_bing_search).performClick();
        // Runs the looper so the search dialog is showing before it is read.
        ShadowLooper.idleMainLooper();
        Dialog search = ShadowDialog.getLatestDialog();
        ListView results = search.findViewById(R.id.lv_search_result);
        // by sender
        ((EditText) search.findViewById(R.id.et_search)).setText("Bob");
        // One-element array, so the lambda can store the row index it found.
        int[] bobRow = {-1};
        // The assignment inside the condition keeps the last index seen, -1 until the contact row
        // appears.
        AppTestFixture.waitUntil("the search lists bob as a sender", () -> -1 != (bobRow[0] = indexOfContact(results.getAdapter(), BOB)));
        // tapping him lists his bings
        results.performItemClick(null, bobRow[0], 0);
        AppTestFixture.waitUntil("bob's bings listed", () -> -1 != indexOf(results.getAdapter(), bingId) && -1 != indexOf(results.getAdapter(), later));
        // carol's list shows her reply by its text
        ((EditText) search.findViewById(R.id.et_search)).setText("Carol");
        int[] carolRow = {-1};
        AppTestFixture.waitUntil("the search lists carol as a sender", () -> -1 != (carolRow[0] = indexOfContact(results.getAdapter(), CAROL)));
        results.performItemClick(null, carolRow[0], 0);
        AppTestFixture.waitUntil("carol's reply listed", () -> -1 != indexOf(results.getAdapter(), bingId));
        // Builds the row view from the adapter directly to read its title text.
        View reply = results.getAdapter().getView(indexOf(results.getAdapter(), bingId), null, results);
        assertEquals("Toner ordered, arrives Monday", ((TextView) reply.findViewById(R.id.contact_list_item_title)).getText().toString());
        ((EditText) search.findViewById(R.id.et_search)).setText("fuel");
        int[] found = {-1};
        AppTestFixture.waitUntil("the search lists the bing", () -> -1 != (found[0] = indexOf(results.getAdapter(), bingId)));
        // Tapping a bing result opens its detail screen, checked through the next started
        // activity.
        results.performItemClick(null, found[0], 0);
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(BingDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(bingId, open.getStringExtra("DATA_BING_ROOM_ID"));
        controller.pause().stop().destroy();
    }

    private static int indexOfContact(Adapter adapter, String userId) {
        // Contact rows are BingWithContactSearch items matched by getId; other rows are skipped,
        // and -1 means no match.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof BingWithContactSearch && userId.equals(((BingWithContactSearch) adapter.getItem(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOf(Adapter adapter, String bingId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Bing rows are SearchBingItem items matched by getToId, the bing id; -1 when none
            // matches.
            if (adapter.getItem(i) instanceof SearchBingItem && bingId.equals(((SearchBingItem) adapter.getItem(i)).getToId())) {
                return i;
            }
        }
        return -1;
    }

    private static void layOut(RecyclerView list) {
        // Exact 1080 × 4000 specs give the list room for its rows, so the RecyclerView creates and
        // binds them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    private static boolean containsText(BingReplyListAdapter adapter, String text) {
        return -1 != indexOfText(adapter, text);
    }

    private static int countText(BingReplyListAdapter adapter, String text) {
        // Counts every match, where indexOfText stops at the first.
        int count = 0;
        for (PostMessage message : adapter.messages) {
            if (message instanceof TextChatMessage && text.equals(((TextChatMessage) message).text)) {
                count++;
            }
        }
        return count;
    }

    private TextChatMessage bobsReply(String bingId, String text) {
        // Built as an outgoing chat message addressed to the bing in domain "atwork" with
        // ChatType.Bing, then given the peer's id and name so the app receives it as another
        // user's reply.
        TextChatMessage reply = TextChatMessage.newOutgoingMessage(context, text, bingId, "atwork",
                ChatType.Bing, null, null, false, -1L, -1L, BOB);
        reply.from = BOB;
        reply.mMyName = "Bob Li";
        return reply;
    }

    private static int indexOfText(BingReplyListAdapter adapter, String text) {
        // Index in adapter.messages, which holds no header row, so a view position is this plus
        // one.
        for (int i = 0; i < adapter.messages.size(); i++) {
            PostMessage message = adapter.messages.get(i);
            if (message instanceof TextChatMessage && text.equals(((TextChatMessage) message).text)) {
                return i;
            }
        }
        return -1;
    }

    private static String str(JsonObject o, String key) {
        // Null when the key is absent or JSON null, so the filters can call equals on the literal
        // without a check.
        return null == o.get(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    /** The second user: an IM client that reads in the background, plus bing and file HTTP calls. */
    private static final class Peer extends ImPeer {
        /**
         * Filled by the reader thread and drained by read on the test thread, so it must be a
         * concurrent queue.
         */
        private final java.util.concurrent.ConcurrentLinkedQueue<JsonObject> received = new java.util.concurrent.ConcurrentLinkedQueue<>();

        Peer(StubServer server, String user, String password) throws Exception {
            super(server, user, password);
            // Timeout 0 makes a read block until a message arrives or the socket closes.
            socket.setSoTimeout(0);
            Thread reader = new Thread(this::readLoop, "bob-im");
            // Daemon, so a reader blocked on the socket cannot keep the JVM running.
            reader.setDaemon(true);
            reader.start();
        }

        /** Posts a bing from this user to its receivers; returns its bing id. */
        String postBing(String to, String content, JsonObject attachment, String... others) throws IOException {
            // Body of the bing as the server's bings endpoint takes it: sender, receivers,
            // attachments and text.
            JsonObject body = new JsonObject();
            body.addProperty("type", "BING_TEXT");
            body.addProperty("from", BOB);
            body.addProperty("from_domain", "atwork");
            body.addProperty("from_type", "USER");
            body.addProperty("to_type", "USER");
            JsonObject member = new JsonObject();
            member.addProperty("user_id", to);
            member.addProperty("domain_id", "atwork");
            com.google.gson.JsonArray members = new com.google.gson.JsonArray();
            members.add(member);
            for (String other : others) {
                // Each extra receiver copies the first member and replaces only its user_id.
                JsonObject more = member.deepCopy();
                more.addProperty("user_id", other);
                members.add(more);
            }
            body.add("members", members);
            // An empty array when there is no attachment.
            com.google.gson.JsonArray attachments = new com.google.gson.JsonArray();
            if (null != attachment) {
                attachments.add(attachment);
            }
            body.add("attachments", attachments);
            JsonObject bingBody = new JsonObject();
            bingBody.addProperty("content", content);
            bingBody.addProperty("my_name", "Bob Li");
            body.add("body", bingBody);
            // Posted with this peer's token; the answer's result holds the new bing id.
            JsonObject answer = new JsonParser().parse(http("POST", "bings?domain_id=atwork&access_token=" + token,
                    "application/json", null, body.toString().getBytes(StandardCharsets.UTF_8))).getAsJsonObject();
            return answer.getAsJsonObject("result").get("bing_id").getAsString();
        }

        /** Whether the server has the bing starred for this user (its page of this user's bings). */
        boolean starred(String bingId) throws IOException {
            // Reads only the first page (cursor -1, limit 20), so the bing must be among those 20.
            java.net.URL page = new java.net.URL(server.baseUrl() + "bings?cursor=-1&limit=20&domain_id=atwork&access_token=" + token);
            try (java.util.Scanner scanner = new java.util.Scanner(page.openStream(), "UTF-8").useDelimiter("\\A")) {
                // extras is a string that holds JSON keyed by bing id; each value is again a JSON
                // string holding "sticky", so three parses.
                String extras = new JsonParser().parse(scanner.next()).getAsJsonObject().getAsJsonObject("result").get("extras").getAsString();
                String state = new JsonParser().parse(extras).getAsJsonObject().get(bingId).getAsString();
                return new JsonParser().parse(state).getAsJsonObject().get("sticky").getAsBoolean();
            }
        }

        String upload(String name, byte[] bytes) throws IOException {
            // The id is made here from nanoTime, so each upload gets its own id.
            String id = "m-" + System.nanoTime();
            http("POST", "medias?file_id=" + id + "&type=file&access_token=" + token, "application/octet-stream", name, bytes);
            return id;
        }

        /**
         * The next message whose JSON passes the test (others are skipped). The main looper runs
         * meanwhile, since the app sends from there.
         */
        JsonObject read(Predicate<JsonObject> test) {
            // Gives up after 20 seconds with an AssertionError.
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                JsonObject m = received.poll();
                if (null == m) {
                    // Runs the main looper while nothing has arrived, because the app sends from
                    // there.
                    ShadowLooper.idleMainLooper();
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early and leads to the AssertionError.
                        break;
                    }
                } else if (test.test(m)) {
                    return m;
                }
            }
            throw new AssertionError("bob got no such message");
        }

        private void readLoop() {
            try {
                while (true) {
                    // ImPeer.read blocks for the next message; the loop ends only when it throws
                    // an IOException, as it does once the socket closes.
                    received.add(read());
                }
            } catch (IOException e) {
                // closed
            }
        }
    }
}
