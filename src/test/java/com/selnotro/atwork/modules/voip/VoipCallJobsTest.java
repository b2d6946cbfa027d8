/*
 * Drives the app's voice and video call flows end to end under Robolectric: alice, the logged-in
 * user, acts through the app's screens, while bob acts through direct HTTP calls to the
 * StubServer's meeting, offline-message and room endpoints. setUp starts the server, logs alice
 * in, initializes the session, grants audio and camera permissions and allows overlay drawing.
 * tearDown ends any call left in the VoipCallController or VoipCallManager singletons and restores
 * ProductType.AGORA. Tests advance by polling with AppTestFixture.idleUntil until app or server
 * state matches, then assert that same condition.
 */
package com.selnotro.atwork.modules.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.cordova.plugin.UmeetingPlugin;
import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.VoipCallHelper;
import com.selnotro.atwork.helper.VoipCallManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.CallResult;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.PhoneState;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ProductType;
import com.selnotro.atwork.modules.voip.activity.VoipHistoryActivity;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.modules.voip.activity.agora.AgoraCallActivity;
import com.selnotro.atwork.modules.voip.activity.qsy.QsyCallActivity;
import com.selnotro.atwork.modules.voip.activity.qsy.SwitchVoiceActivity;
import com.selnotro.atwork.modules.voip.call.VoipCallController;
import com.selnotro.atwork.modules.voip.service.CallService;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.testing.AppTestFixture;
import com.selnotro.atwork.utils.AppInitUtils;
import com.velbevan.db.service.dao.MeetingRecordDao;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The call jobs from the history to the end of a call: alice runs the app, bob is a second user
 * talking to the stand-in server himself (its meetings and the engines' rooms).
 */
@RunWith(RobolectricTestRunner.class)
public class VoipCallJobsTest {

    /**
     * User ids of the two parties; BOB also names bob's room entry and, through its hash, gives
     * his numeric room uid.
     */
    private static final String ALICE = "u1001";
    private static final String BOB = "u1002";

    /**
     * Started anew in each setUp and stopped last in tearDown.
     */
    private StubServer server;
    private Application app;
    /**
     * Created in setUp and destroyed in tearDown, so the call service lives for one test only.
     */
    private ServiceController<CallService> callService;

    @Before
    public void setUp() throws Exception {
        server = AppTestFixture.startServer();
        AppTestFixture.login("alice", "alice123");
        app = RuntimeEnvironment.getApplication();
        // what the login screen sets up for the session (LoginFragment: AppInitUtils)
        AppInitUtils.initialize(app);
        // Both permissions are granted up front, so call screens started later already hold them.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Reports overlay drawing as allowed for the whole test.
        ShadowSettings.setCanDrawOverlays(true);
        callService = Robolectric.buildService(CallService.class).create();
        // the device clock starts anew in each test: an earlier test's tap must not count as a double tap
        java.lang.reflect.Field lastClick = com.selnotro.atwork.utils.KeyboardUtil.class.getDeclaredField("sLastClickTime");
        // sLastClickTime is a private static field, so it is opened through reflection; setLong
        // with a null target writes a static field.
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    @After
    public void tearDown() {
        // the call singletons outlive the test's app: the call ends and its session goes
        if (VoipCallController.getInstance().isInMeeting()) {
            VoipCallController.getInstance().hangUp();
        }
        if (VoipCallManager.getInstance().isInMeeting()) {
            // endMeeting comes before resetSession, so the meeting is closed before its session
            // state is cleared.
            VoipCallManager.getInstance().endMeeting();
            VoipCallManager.getInstance().resetSession();
        }
        // The QSY tests set this static; restoring it keeps every later test on the AGORA path.
        AppConfig.voipSdkType = ProductType.AGORA;
        callService.destroy();
        // Closed in every test, whether or not the test started the socket service.
        ImSocketService.closeConnection();
        // Stopped last, after the call and connection teardown above.
        server.stop();
    }

    @Test
    public void historyShowsTheCallsRedialsAndSearches() {
        // newer than the calls of other tests, so these two come first
        long now = System.currentTimeMillis() + 3600000L;
        // The older record is a successful call of 65000 ms.
        MeetingRecordDao.getInstance().saveMeetingRecord(record("m-old", CallResult.SUCCESS, 65000, now));
        // One second newer: a failed call with zero length.
        MeetingRecordDao.getInstance().saveMeetingRecord(record("m-new", CallResult.FAILED, 0, now + 1000));
        Activity history = Robolectric.buildActivity(VoipHistoryActivity.class, VoipHistoryActivity.newIntent(app)).setup().get();
        RecyclerView list = history.findViewById(R.id.rv_voip_history);
        // Waits for at least the two saved records; records from other tests may add more.
        AppTestFixture.idleUntil(() -> 2 <= list.getAdapter().getItemCount());
        // RecyclerView binds view holders only during layout, so it is measured and laid out at a
        // fixed 1080 by 1920 before findViewHolderForAdapterPosition can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // newest first; the connected one tells its length
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(app.getString(R.string.tip_voip_failed_self), ((TextView) newest.findViewById(R.id.tv_tip_status)).getText().toString());
        View older = list.findViewHolderForAdapterPosition(1).itemView;
        // 65000 ms is 65 s, which is 1 min 5 s, formatted as "01:05".
        assertEquals(app.getString(R.string.call_duration, "01:05"), ((TextView) older.findViewById(R.id.tv_tip_status)).getText().toString());

        // redial: the mode screen opens with the people of that call
        older.performClick();
        Intent redial = shadowOf(app).getNextStartedActivity();
        assertEquals(VoipSelectModeActivity.class.getName(), redial.getComponent().getClassName());
        // The two selected users are the record's two participants.
        assertEquals(2, redial.<ShowListItem>getParcelableArrayListExtra("DATA_USER_SELECTED").size());

        // search: the search dialog opens on the history
        ((com.selnotro.atwork.modules.search.component.SearchHeadView) history.findViewById(R.id.search_bar)).getEditTextSearch().requestFocus();
        // The dialog is added asynchronously, so its tag is polled for.
        AppTestFixture.idleUntil(() -> null != ((android.support.v4.app.FragmentActivity) history).getSupportFragmentManager().findFragmentByTag("SearchDialog"));
        assertNotNull(((android.support.v4.app.FragmentActivity) history).getSupportFragmentManager().findFragmentByTag("SearchDialog"));
    }

    @Test
    public void outgoingCallInvitesThePeerConnectsAndHangsUp() throws Exception {
        // Peer logs bob in on construction, so his token is ready before alice calls.
        Peer bob = new Peer(server, "bob", "bob123");
        Activity agora = startOutgoingCall(AgoraCallActivity.class);
        String meetingId = VoipCallManager.getInstance().getMeetingId();

        // the invitation went to bob over the IM link (kept for him while he is offline)
        assertTrue(bob.call("GET", "bings/messages/offline", null).toString().contains("\"operation\":\"CREATE\""));
        // alice is in the channel, ringing for bob
        AppTestFixture.idleUntil(() -> CallState.CallState_Waiting == VoipCallHelper.getInstance().getCallState());
        assertEquals(CallState.CallState_Waiting, VoipCallHelper.getInstance().getCallState());
        // Only alice is in the room so far.
        assertEquals(1, roomUsers(bob, meetingId));

        // bob answers: he joins the meeting and the channel
        bob.call("POST", "meetings/" + meetingId + "/join", "{}");
        // bob's room uid is his id's hash with the sign bit masked off, keeping it non-negative; a
        // hash of -5, for example, becomes 2147483643. The mute update below uses the same
        // expression.
        bob.call("POST", "rtc/rooms/" + meetingId + "/users", "{\"uid\":" + (BOB.hashCode() & 0x7fffffff) + "}");
        AppTestFixture.idleUntil(() -> CallState.CallState_Calling == VoipCallHelper.getInstance().getCallState());
        assertEquals(CallState.CallState_Calling, VoipCallHelper.getInstance().getCallState());

        // bob mutes himself: alice sees it
        bob.call("POST", "rtc/rooms/" + meetingId + "/users/" + (BOB.hashCode() & 0x7fffffff), "{\"audio_muted\":true}");
        // isMuted follows the room update of bob's audio_muted flag.
        AppTestFixture.idleUntil(() -> VoipCallManager.getInstance().getPeerMember().isMuted);
        assertTrue(VoipCallManager.getInstance().getPeerMember().isMuted);

        // alice hangs up: she leaves the meeting, and the history keeps a connected call
        agora.findViewById(R.id.iv_cancel).performClick();
        // The hang-up reaches the server asynchronously, so bob's view of the meeting is polled.
        AppTestFixture.idleUntil(() -> "LEFT".equals(memberStatus(bob, meetingId, ALICE)));
        assertEquals("LEFT", memberStatus(bob, meetingId, ALICE));
        // isConnected needs a SUCCESS record with a positive call time.
        AppTestFixture.idleUntil(() -> isConnected(meetingId));
        assertTrue(isConnected(meetingId));
    }

    @Test
    public void thePeerOfAOneToOneCallInvitesAThirdMember() throws Exception {
        // The IM socket is started and connected first, so bob's member change can reach alice.
        Robolectric.buildService(ImSocketService.class).create().startCommand(0, 1);
        AppTestFixture.idleUntil(ImSocketService::isConnected);
        Peer bob = new Peer(server, "bob", "bob123");
        startOutgoingCall(AgoraCallActivity.class);
        String meetingId = VoipCallManager.getInstance().getMeetingId();
        bob.call("POST", "meetings/" + meetingId + "/join", "{}");

        // bob adds carol: alice's call takes her in as a group call of three
        bob.call("POST", "meetings/" + meetingId + "/members", "{\"members\":[{\"user_id\":\"u1003\"}]}");
        // Three counts alice, bob and u1003, once the addition has reached alice's call.
        AppTestFixture.idleUntil(() -> null != VoipCallManager.getInstance().findMemberById("u1003"));
        assertEquals(3, VoipCallManager.getInstance().getAllMembers().size());
    }

    @Test
    public void unansweredCallEndsForTheCalleeAfterTheWait() throws Exception {
        Peer bob = new Peer(server, "bob", "bob123");
        Activity agora = startOutgoingCall(AgoraCallActivity.class);
        String meetingId = VoipCallManager.getInstance().getMeetingId();

        // the first wait runs out: the no-answer panel shows, then the call ends
        Object fragment = ((android.support.v4.app.FragmentActivity) agora).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        java.lang.reflect.Method onTimeout = fragment.getClass().getDeclaredMethod("onTimeout");
        onTimeout.setAccessible(true);
        onTimeout.invoke(fragment);
        // Runs the posted UI work, so the no-answer panel shows.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, agora.findViewById(R.id.rl_no_answer).getVisibility());
        // Advances the main looper's clock by 30 s, so the delayed end of the call runs.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // END lands in bob's offline queue once the call ends.
        AppTestFixture.idleUntil(() -> bob.call("GET", "bings/messages/offline", null).toString().contains("\"operation\":\"END\""));
        assertTrue(bob.call("GET", "bings/messages/offline", null).toString().contains("\"operation\":\"END\""));
        assertEquals(CallState.CallState_Ended, VoipCallHelper.getInstance().getCallState());
    }

    @Test
    public void incomingCallRingsAndIsDeclined() throws Exception {
        // Alice's socket is connected first, since it carries bob's incoming call.
        Robolectric.buildService(ImSocketService.class).create().startCommand(0, 1);
        AppTestFixture.idleUntil(ImSocketService::isConnected);
        Peer bob = new Peer(server, "bob", "bob123");

        // bob calls alice
        JsonObject created = bob.call("POST", "meetings", "{\"meeting_info\":{\"id\":\"" + ALICE + "\",\"type\":\"USER\"},"
                + "\"voip_type\":\"VOICE\",\"members\":[{\"user_id\":\"" + ALICE + "\"},{\"user_id\":\"" + BOB + "\"}]}");
        // The created meeting's id is read from result.id.
        String meetingId = created.getAsJsonObject("result").get("id").getAsString();
        // peekStarted drops other started activities until the call screen's intent comes up.
        AppTestFixture.idleUntil(() -> null != peekStarted(AgoraCallActivity.class));
        Intent ringing = nextStarted(AgoraCallActivity.class);
        assertNotNull("the call screen opens", ringing);
        // The recorded intent is replayed into a real AgoraCallActivity, since Robolectric only
        // records activity starts.
        Activity agora = Robolectric.buildActivity(AgoraCallActivity.class, ringing).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, agora.findViewById(R.id.rl_pickup_call).getVisibility());
        // On an incoming call, the hang-up button is labelled as reject.
        assertEquals(app.getString(R.string.reject), ((TextView) agora.findViewById(R.id.tv_hangup_call)).getText().toString());

        // alice declines: bob hears of it
        agora.findViewById(R.id.iv_hangup_call).performClick();
        AppTestFixture.idleUntil(() -> "REJECTED".equals(memberStatus(bob, meetingId, ALICE)));
        assertEquals("REJECTED", memberStatus(bob, meetingId, ALICE));
    }

    @Test
    public void aWebPageJoinsAMeetingThroughTheMeetingPlugin() throws Exception {
        Peer bob = new Peer(server, "bob", "bob123");
        String meetingId = bob.call("POST", "meetings", "{\"meeting_info\":{\"id\":\"" + ALICE + "\",\"type\":\"USER\"},\"voip_type\":\"VOICE\","
                + "\"members\":[{\"user_id\":\"" + ALICE + "\"},{\"user_id\":\"" + BOB + "\"}]}").getAsJsonObject("result").get("id").getAsString();
        UmeetingPlugin plugin = new UmeetingPlugin();
        // The plugin is bound to a blank activity wrapped in CordovaInterfaceImpl.
        plugin.privateInitialize("Umeeting", new CordovaInterfaceImpl(Robolectric.buildActivity(Activity.class).setup().get()), null);
        final List<PluginResult> results = new ArrayList<>();
        // The callback context collects every PluginResult instead of sending it to a page; the
        // arguments are a JSON array holding one object.
        plugin.execute("joinMeeting", "[{\"meeting_id\":\"" + meetingId + "\",\"display_name\":\"Alice\"}]", new CallbackContext("meet-1", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                results.add(pluginResult);
            }
        });
        // results.get(0) expects the plugin to answer inside execute; an empty list throws
        // IndexOutOfBoundsException.
        assertTrue("the plugin refused the meeting id " + meetingId, results.get(0).getMessage().contains("\"result\":0"));
        // Joining marks alice JOINED in bob's view of the meeting.
        AppTestFixture.idleUntil(() -> "JOINED".equals(memberStatus(bob, meetingId, ALICE)));
        assertEquals("JOINED", memberStatus(bob, meetingId, ALICE));
    }

    @Test
    public void tangIncomingCallIsAnsweredWithAQuickReply() throws Exception {
        // Set before anything starts, so the QsyCallActivity path is taken; tearDown restores it.
        AppConfig.voipSdkType = ProductType.QSY;
        Robolectric.buildService(ImSocketService.class).create().startCommand(0, 1);
        AppTestFixture.idleUntil(ImSocketService::isConnected);
        Peer bob = new Peer(server, "bob", "bob123");
        String meetingId = bob.call("POST", "meetings", "{\"meeting_info\":{\"id\":\"" + ALICE + "\",\"type\":\"USER\"},\"voip_type\":\"VOICE\","
                + "\"members\":[{\"user_id\":\"" + ALICE + "\"},{\"user_id\":\"" + BOB + "\"}]}").getAsJsonObject("result").get("id").getAsString();
        AppTestFixture.idleUntil(() -> null != peekStarted(QsyCallActivity.class));
        Intent ringing = nextStarted(QsyCallActivity.class);
        assertNotNull("the call screen opens", ringing);
        Activity qsy = Robolectric.buildActivity(QsyCallActivity.class, ringing).setup().get();
        ShadowLooper.idleMainLooper();

        // the first quick reply goes to bob as a message, and the call is refused
        qsy.findViewById(R.id.reply_msg_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Item 0 of the latest dialog's list is the first quick reply, the same entry the last
        // assertion looks for.
        shadowOf(((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        AppTestFixture.idleUntil(() -> "REJECTED".equals(memberStatus(bob, meetingId, ALICE)));
        assertEquals("REJECTED", memberStatus(bob, meetingId, ALICE));
        // The reply text is read from the voip_quick_replies array, so the check follows whatever
        // the resources hold.
        assertTrue(bob.call("GET", "bings/messages/offline", null).toString().contains(app.getResources().getStringArray(R.array.voip_quick_replies)[0]));
    }

    @Test
    public void tangCallMutesGoesToThePhoneAndMinimizes() throws Exception {
        AppConfig.voipSdkType = ProductType.QSY;
        Peer bob = new Peer(server, "bob", "bob123");
        Activity qsy = startOutgoingCall(QsyCallActivity.class);
        String meetingId = VoipCallController.getInstance().getMeetingId();
        // Waits until alice is alone in the room before bob joins.
        AppTestFixture.idleUntil(() -> roomUsers(bob, meetingId) == 1);

        bobJoins(bob, meetingId);
        assertEquals(CallState.CallState_Calling, VoipCallController.getInstance().getCallState());

        // bob speaks: alice's call lists him among the speakers
        bob.call("POST", "rtc/rooms/" + meetingId + "/users/" + roomUser(bob, meetingId, BOB).get("uid").getAsLong(), "{\"speaking\":1}");
        AppTestFixture.idleUntil(() -> !VoipCallController.getInstance().getSpeakerNames().isEmpty());
        // The name matches the mName that startOutgoingCall gives bob.
        assertEquals("Bob Li", VoipCallController.getInstance().getSpeakerNames());

        // video on Wi-Fi: alice's camera preview shares her video with the room
        turnVideoOnOverWifi(qsy, bob, meetingId);

        // mute: the conference has alice muted
        qsy.findViewById(R.id.btn_mute).performClick();
        // 2 is alice's muted audio_status; the value 1 is checked after the phone leg.
        AppTestFixture.idleUntil(() -> roomUser(bob, meetingId, ALICE).get("audio_status").getAsInt() == 2);
        assertEquals(2, roomUser(bob, meetingId, ALICE).get("audio_status").getAsInt());

        // the phone leg: a number dialed on the key pad joins the conference, alice talks on it
        Activity dial = Robolectric.buildActivity(SwitchVoiceActivity.class).setup().get();
        dial.findViewById(R.id.show_dailpad_btn).performClick();
        // Each key is looked up in the latest popup's content view.
        for (int key : new int[]{R.id.dialpad_one, R.id.dialpad_three, R.id.dialpad_eight}) {
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(key).performClick();
        }
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.start_call_btn).performClick();
        // Each poll also advances the looper clock by one second, so timed phone steps run while
        // waiting.
        AppTestFixture.idleUntil(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return PhoneState.PhoneState_Connected == phoneState();
        });
        assertEquals(PhoneState.PhoneState_Connected, phoneState());
        // and back to network voice: the phone hangs up
        Activity voice = Robolectric.buildActivity(SwitchVoiceActivity.class).setup().get();
        ((android.widget.ListView) voice.findViewById(R.id.phone_listview)).performItemClick(null, 0, 0);
        // Back on network voice, both users are in the room again and alice's audio_status is 1.
        AppTestFixture.idleUntil(() -> roomUsers(bob, meetingId) == 2 && roomUser(bob, meetingId, ALICE).get("audio_status").getAsInt() == 1);
        assertEquals(1, roomUser(bob, meetingId, ALICE).get("audio_status").getAsInt());

        // minimize: the float window holds the call, a tap opens the call screen again
        qsy.findViewById(R.id.btn_minimize_window).performClick();
        ShadowLooper.idleMainLooper();
        // Minimizing enables the float window config and finishes the call activity.
        assertTrue(VoipCallHelper.getInstance().getVoipConfig().isEnabled());
        assertTrue(qsy.isFinishing());
        // The window manager shadow lists every added view; the last BaseVoipFloatCallView found
        // is kept.
        java.util.List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
        View floatWindow = null;
        for (View window : windows) {
            if (window instanceof com.selnotro.atwork.modules.voip.component.BaseVoipFloatCallView) {
                floatWindow = window;
            }
        }
        assertNotNull("the float window shows", floatWindow);
        floatWindow.performClick();
        Intent back = nextStarted(QsyCallActivity.class);
        assertNotNull("the call screen opens again", back);
        // The float window reopens the call screen with extra_start_from_outside set.
        assertTrue(back.getBooleanExtra("extra_start_from_outside", false));

        // bob hangs up: the 1v1 call ends
        bob.call("DELETE", "rtc/rooms/" + meetingId + "/users/" + roomUser(bob, meetingId, BOB).get("uid").getAsLong(), null);
        // Either outcome is accepted: the controller has left the meeting or marks the call ended.
        AppTestFixture.idleUntil(() -> !VoipCallController.getInstance().isInMeeting()
                || CallState.CallState_Ended == VoipCallController.getInstance().getCallState());
        assertTrue(!VoipCallController.getInstance().isInMeeting()
                || CallState.CallState_Ended == VoipCallController.getInstance().getCallState());
    }

    @Test
    public void tangCallBackAfterThePeerHungUpKeepsRinging() throws Exception {
        AppConfig.voipSdkType = ProductType.QSY;
        // The socket carries bob's call back, so it is connected first.
        Robolectric.buildService(ImSocketService.class).create().startCommand(0, 1);
        AppTestFixture.idleUntil(ImSocketService::isConnected);
        Peer bob = new Peer(server, "bob", "bob123");
        startOutgoingCall(QsyCallActivity.class);
        String first = VoipCallController.getInstance().getMeetingId();
        AppTestFixture.idleUntil(() -> roomUsers(bob, first) == 1);

        // bob answers, then hangs up: his 1v1 call ends the conference
        bobJoins(bob, first);
        // Deleting the whole room, not just bob's entry, ends the first conference.
        bob.call("DELETE", "rtc/rooms/" + first, null);
        AppTestFixture.idleUntil(() -> !VoipCallController.getInstance().isInMeeting());

        // bob calls back: alice's phone rings
        bob.call("POST", "meetings", "{\"meeting_info\":{\"id\":\"" + ALICE + "\",\"type\":\"USER\"},\"voip_type\":\"VOICE\","
                + "\"members\":[{\"user_id\":\"" + ALICE + "\"},{\"user_id\":\"" + BOB + "\"}]}");
        AppTestFixture.idleUntil(() -> null != peekStarted(QsyCallActivity.class));
        Robolectric.buildActivity(QsyCallActivity.class, nextStarted(QsyCallActivity.class)).setup();
        ShadowLooper.idleMainLooper();
        // The new call rings in CallState_Init.
        assertEquals(CallState.CallState_Init, VoipCallController.getInstance().getCallState());

        // the first call's 60 s run out while it rings: no timer of that call is left to end this one
        java.lang.reflect.Field timeout = VoipCallController.class.getDeclaredField("timeoutTask");
        timeout.setAccessible(true);
        java.util.TimerTask stale = (java.util.TimerTask) timeout.get(VoipCallController.getInstance());
        // A null field means no timer is left; otherwise running it now stands for the first
        // call's 60 s running out. Either way the state must stay Init.
        if (null != stale) {
            stale.run();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(CallState.CallState_Init, VoipCallController.getInstance().getCallState());
    }

    @Test
    public void tangGroupVideoSharesAlicesCameraAndATapTogglesTheControls() throws Exception {
        AppConfig.voipSdkType = ProductType.QSY;
        Peer bob = new Peer(server, "bob", "bob123");
        // The extra id "u1003" adds a third member, making this a group call.
        Activity qsy = startOutgoingCall(QsyCallActivity.class, "u1003");
        String meetingId = VoipCallController.getInstance().getMeetingId();
        AppTestFixture.idleUntil(() -> CallState.CallState_Calling == VoipCallController.getInstance().getCallState());

        // group video on Wi-Fi: alice's page shows in the pager and her camera preview shares her video
        turnVideoOnOverWifi(qsy, bob, meetingId);

        // a swipe down the video, then two taps on it: each tap hides or shows the controls
        Object screen = ((android.support.v4.app.FragmentActivity) qsy).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // controlsHidden is private and is read through reflection before and after each gesture.
        java.lang.reflect.Field hidden = screen.getClass().getDeclaredField("controlsHidden");
        hidden.setAccessible(true);
        View video = qsy.findViewById(R.id.video_group_lay);
        // Touches start 200 dp down; the swipe moves to twice that.
        float y = com.selnotro.atwork.modules.voip.prompt.DisplayUtil.dpToPx(qsy, 200);
        // Each row holds a MotionEvent action and a y value; x is fixed at 100.
        float[][] swipe = {{android.view.MotionEvent.ACTION_DOWN, y}, {android.view.MotionEvent.ACTION_MOVE, 2 * y}, {android.view.MotionEvent.ACTION_UP, 2 * y}};
        float[][] tap = {{android.view.MotionEvent.ACTION_DOWN, y}, {android.view.MotionEvent.ACTION_UP, y}};
        for (float[][] gesture : new float[][][]{swipe, tap, tap}) {
            boolean before = hidden.getBoolean(screen);
            for (float[] event : gesture) {
                ((View.OnTouchListener) screen).onTouch(video, android.view.MotionEvent.obtain(0, 0, (int) event[0], 100, event[1], 0));
            }
            // gesture == tap compares array references: only a tap must flip the flag, and the
            // swipe must leave it as it was.
            assertEquals(gesture == tap, before != hidden.getBoolean(screen));
        }

        // alice hangs up: the call ends, and its leave timer (2 s) has run out before the next test calls
        qsy.findViewById(R.id.iv_hangup_call).performClick();
        Thread.sleep(2500);
        AppTestFixture.idleUntil(() -> !VoipCallController.getInstance().isInMeeting());
        assertTrue(!VoipCallController.getInstance().isInMeeting());
    }

    @Test
    public void tangCallScreenLetsTheScreenSleepOnceLeft() throws Exception {
        AppConfig.voipSdkType = ProductType.QSY;
        // bob is given only an id and a domain here, with no display name.
        User bobUser = new User();
        bobUser.mUserId = BOB;
        bobUser.mDomainId = "atwork";
        ArrayList<ShowListItem> users = new ArrayList<>();
        users.add(bobUser);
        users.add(AtworkApplication.getLoginUser());
        Robolectric.buildActivity(VoipSelectModeActivity.class, VoipSelectModeActivity.newIntent(app, users)).setup().get()
                .findViewById(R.id.iv_select_audio).performClick();
        AppTestFixture.idleUntil(() -> null != peekStarted(QsyCallActivity.class));
        org.robolectric.android.controller.ActivityController<QsyCallActivity> call =
                Robolectric.buildActivity(QsyCallActivity.class, nextStarted(QsyCallActivity.class)).create().start();

        // the call screen keeps the screen on while it shows, and lets it sleep once it is left
        android.os.PowerManager.WakeLock screenOn = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
        // The wake lock is already held after create and start.
        assertTrue(screenOn.isHeld());
        // Resuming and then pausing stands for leaving the screen, which releases the lock.
        call.resume().pause();
        assertTrue(!screenOn.isHeld());

        call.get().findViewById(R.id.iv_hangup_call).performClick();
        // Same wait as in the group video test, so the leave timer runs out.
        Thread.sleep(2500);
        AppTestFixture.idleUntil(() -> !VoipCallController.getInstance().isInMeeting());
    }

    // ---------------------------------------------------------------- helpers

    /** bob joins the room with the join string the meeting gives him: alice's call connects. */
    private void bobJoins(Peer bob, String meetingId) {
        // The join response's result.token is itself a JSON string; its inner "token" field is
        // parsed out next.
        String join = bob.call("POST", "meetings/" + meetingId + "/join", "{}").getAsJsonObject("result").get("token").getAsString();
        String token = new JsonParser().parse(join).getAsJsonObject().get("token").getAsString();
        // bob enters the room under his id as name, with type 0 and audio_status 1, carrying that
        // token.
        bob.call("POST", "rtc/rooms/" + meetingId + "/users", "{\"name\":\"" + BOB + "\",\"type\":0,\"audio_status\":1,\"token\":\"" + token + "\"}");
        // Returns only once alice's controller reports the call as connected.
        AppTestFixture.idleUntil(() -> CallState.CallState_Calling == VoipCallController.getInstance().getCallState());
    }

    /** On Wi-Fi with two cameras, alice presses the video button: the room sees her video. */
    private void turnVideoOnOverWifi(Activity qsy, Peer bob, String meetingId) throws Exception {
        // Until alice's room entry exists, roomUser returns an empty object without a "video" key,
        // so this waits for her to be in the room.
        AppTestFixture.idleUntil(() -> roomUser(bob, meetingId, ALICE).has("video"));
        // Network and cameras are set before the press, which comes next.
        wifiAndTwoCameras();
        qsy.findViewById(R.id.video_button).performClick();
        AppTestFixture.idleUntil(() -> roomUser(bob, meetingId, ALICE).get("video").getAsInt() == 1);
        assertTrue(qsy.findViewById(R.id.video_button).isSelected());
        assertEquals(1, roomUser(bob, meetingId, ALICE).get("video").getAsInt());
    }

    private void wifiAndTwoCameras() {
        // Registers a connected Wi-Fi network with the connectivity shadow.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI,
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // Adds a back and a front camera, each stored under its facing constant as the camera id.
        for (int facing : new int[]{android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK, android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            info.facing = facing;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(facing, info);
        }
    }

    private Activity startOutgoingCall(Class<? extends Activity> screen, String... others) {
        // Only bob gets a display name, which the speaker check compares against.
        User bobUser = new User();
        bobUser.mUserId = BOB;
        bobUser.mDomainId = "atwork";
        bobUser.mName = "Bob Li";
        ArrayList<ShowListItem> users = new ArrayList<>();
        users.add(bobUser);
        // Each extra id becomes a nameless member, turning the call into a group call.
        for (String other : others) {
            User user = new User();
            user.mUserId = other;
            user.mDomainId = "atwork";
            users.add(user);
        }
        // The logged-in user goes last in the selection list.
        users.add(AtworkApplication.getLoginUser());
        Activity mode = Robolectric.buildActivity(VoipSelectModeActivity.class, VoipSelectModeActivity.newIntent(app, users)).setup().get();
        mode.findViewById(R.id.iv_select_audio).performClick();
        AppTestFixture.idleUntil(() -> null != peekStarted(screen));
        Intent intent = nextStarted(screen);
        assertNotNull("the call screen opens", intent);
        // The recorded intent is replayed into a real activity of the requested class.
        Activity call = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return call;
    }

    private Intent peekStarted(Class<? extends Activity> screen) {
        // Discards every queued start intent that is not for the given class, so other starts are
        // lost; returns null once the queue runs dry.
        Intent intent = shadowOf(app).peekNextStartedActivity();
        while (null != intent && !screen.getName().equals(intent.getComponent().getClassName())) {
            shadowOf(app).getNextStartedActivity();
            intent = shadowOf(app).peekNextStartedActivity();
        }
        return intent;
    }

    private Intent nextStarted(Class<? extends Activity> screen) {
        // Pops the intent that peekStarted left at the head, or returns null if there is none.
        return null == peekStarted(screen) ? null : shadowOf(app).getNextStartedActivity();
    }

    private static PhoneState phoneState() {
        // ReflectiveOperationException becomes an AssertionError, so callers, lambdas included,
        // need not handle a checked exception.
        try {
            java.lang.reflect.Field field = VoipCallController.class.getDeclaredField("phoneState");
            field.setAccessible(true);
            return (PhoneState) field.get(VoipCallController.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean isConnected(String meetingId) {
        VoipMeetingGroup stored = MeetingRecordDao.getInstance().queryMeetingRecord(meetingId);
        // False when there is no record, when its status is not SUCCESS, or when its call time is
        // zero.
        return null != stored && CallResult.SUCCESS == stored.mStatus && stored.mCallTime > 0;
    }

    private static int roomUsers(Peer peer, String room) {
        // Counts the users array in the room's result, fetched afresh on each call.
        return peer.call("GET", "rtc/rooms/" + room, null).getAsJsonObject("result").getAsJsonArray("users").size();
    }

    private static JsonObject roomUser(Peer peer, String room, String name) {
        for (com.google.gson.JsonElement e : peer.call("GET", "rtc/rooms/" + room, null).getAsJsonObject("result").getAsJsonArray("users")) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // Returning an empty object rather than null lets pollers call has() for a user who is not
        // there yet.
        return new JsonObject();
    }

    private static String memberStatus(Peer peer, String meetingId, String userId) {
        for (com.google.gson.JsonElement e : peer.call("GET", "meetings/" + meetingId, null).getAsJsonObject("result").getAsJsonArray("members")) {
            JsonObject member = e.getAsJsonObject();
            if (userId.equals(member.getAsJsonObject("user").get("user_id").getAsString())) {
                return member.get("status").getAsString();
            }
        }
        // Null for a missing member; callers compare with a literal's equals, which accepts null.
        return null;
    }

    /**
     * Builds a one-to-one voice record between alice and bob, with alice as creator and the same
     * call and create time.
     */
    private static VoipMeetingGroup record(String id, CallResult result, long duration, long time) {
        VoipMeetingGroup group = new VoipMeetingGroup();
        group.mMeetingId = id;
        group.mStatus = result;
        group.mDuration = duration;
        group.mCallTime = time;
        group.mCreateTime = time;
        group.mVoipType = VoipType.VOICE;
        group.mMeetingInfo = new MeetingInfo();
        group.mMeetingInfo.mType = MeetingInfo.MeetingType.USER;
        group.mMeetingInfo.mId = BOB;
        group.mCreator = new VoipMeetingMember(ALICE, "atwork", null, "Alice Chen", null, null);
        group.mParticipantList.add(new VoipMeetingMember(ALICE, "atwork", null, "Alice Chen", null, null));
        group.mParticipantList.add(new VoipMeetingMember(BOB, "atwork", null, "Bob Li", null, null));
        // Each participant carries the record's meeting id.
        for (VoipMeetingMember member : group.mParticipantList) {
            member.mMeetingId = id;
        }
        return group;
    }

    /** bob: a user of the stand-in server, with his own login. */
    private static final class Peer {
        private final String base;
        private final String token;

        Peer(StubServer server, String user, String password) throws Exception {
            base = server.baseUrl();
            // Logs in at the token endpoint with a client id and secret; the result's access_token
            // is kept for every later call.
            JsonObject login = request("POST", base + "token", "{\"client_id\":\"" + user + "\",\"client_secret\":\"" + password + "\"}");
            token = login.getAsJsonObject("result").get("access_token").getAsString();
        }

        JsonObject call(String method, String path, String body) {
            try {
                // The token goes on as a query parameter: "meetings/x" becomes
                // "meetings/x?access_token=…", and a path that already holds "?" gets "&" instead.
                return request(method, base + path + (path.contains("?") ? "&" : "?") + "access_token=" + token, body);
            } catch (Exception e) {
                // Failures become an AssertionError naming the method and path, so lambdas given
                // to idleUntil can call this.
                throw new AssertionError(method + " " + path, e);
            }
        }

        private static JsonObject request(String method, String url, String body) throws Exception {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setRequestMethod(method);
            // A body is written only when one is given; GET and DELETE pass null.
            if (null != body) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // The "\\A" delimiter makes scanner.next() return the whole response as one token, and
            // an empty response throws NoSuchElementException. getInputStream throws IOException
            // on an error status, which call turns into an AssertionError.
            try (InputStream in = http.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return new JsonParser().parse(scanner.next()).getAsJsonObject();
            }
        }
    }
}
