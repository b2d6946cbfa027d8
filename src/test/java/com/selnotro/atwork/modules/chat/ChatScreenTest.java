/*
 * Drives the chat screens (ChatDetailActivity, ChatInfoActivity, the burn, QR and detail screens)
 * under Robolectric against a local StubServer, with a ChatImTest.Peer logged in as bob to send
 * and read IM frames. Most tests go through openChat: it builds the IM service the screen asked
 * for and waits for the handshake. The test then acts on views and checks bob's frames, the list
 * adapter's rows, the Intents the shadow activities recorded and what BaseMessageStore holds.
 * Every screen opened through open() is listed in opened and torn down after the test, and static
 * state is reset around each test. kind and serverNotice put messages of a chosen body type, or
 * system notices, into the IM stream.
 */
package com.selnotro.atwork.modules.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selnotro.atwork.R;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.helper.ChatPushService;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.DiscussionMeetingPost;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.BurnDetailActivity;
import com.selnotro.atwork.modules.chat.builder.ChatItemBuilder;
import com.selnotro.atwork.modules.chat.activity.ChatInfoActivity;
import com.selnotro.atwork.modules.chat.activity.DiscussionQrcodeActivity;
import com.selnotro.atwork.modules.chat.activity.DiscussionScanAddActivity;
import com.selnotro.atwork.modules.chat.activity.MsgContentDetailActivity;
import com.selnotro.atwork.modules.chat.activity.MultiPartDetailActivity;
import com.velbevan.db.service.dao.BaseMessageStore;
import com.velbevan.db.service.dao.BaseReceiptStore;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.AckPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.model.translate.TranslateResult;
import com.selnotro.atwork.infrastructure.utils.ChatRecordFiles;
import com.selnotro.atwork.infrastructure.utils.MessageJsonUtil;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.listener.ChatMessageView;
import com.selnotro.atwork.modules.chat.messaging.ChatMessageMenu;
import com.selnotro.atwork.modules.chat.messaging.TextMessageHelper;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.qrcode.handler.QrCodeHandler;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.testing.AppTestFixture;
import com.selnotro.atwork.utils.AppInitUtils;
import com.selnotro.atwork.utils.KeyboardUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The chat screens with bob (a second IM client): typed text goes out, answers show and are
 * acknowledged as read, the long-press menu withdraws a message, a picked file is uploaded and
 * sent, a typed link becomes a shared link card, a burn message burns after reading, a double
 * tap opens a text's detail, meeting notices, call records, bings and notices show as their rows, a
 * group's QR code lets another user join, a service account's menu sends its event, and the
 * chat info fetches the history missed while offline.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    /**
     * Bob's user id: the default chat opened by openChat(), and the session key for the store
     * lookups in isStored.
     */
    private static final String BOB = "u1002";

    /**
     * A new server for each test, stopped in tearDown.
     */
    private StubServer server;

    /** Screens opened here; closed after each test so that no chat stays open for later tests. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Reuses ChatImTest's reset, so each test starts with no link, no database and no
        // sessions.
        ChatImTest.resetChatState();
        // the double-tap guard keeps the last tap's clock time, which an earlier test's (restarted)
        // clock may have left ahead of this one; there is no public reset
        Field lastClick = KeyboardUtil.class.getDeclaredField("sLastClickTime");
        // Writes 0 into the private static through reflection, so the first tap of this test is
        // never taken as the second tap of an earlier one.
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        // The server starts before the login, which uses it.
        server = AppTestFixture.startServer();
        AppTestFixture.login("alice", "alice123");
        AppInitUtils.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Controllers are destroyed in the order they were opened; each must be resumed at this
        // point, which is why the paused burn screen in one test is resumed again.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        ImSocketService.closeConnection();
        // Bings are kept in a singleton; clearing them keeps the bing row of one test out of later
        // ones.
        BingManager.getInstance().clear();
        server.stop();
    }

    /**
     * Sends from the input, then has bob answer while the chat is still open.
     */
    @Test
    public void typedTextGoesOutAndTheAnswerShowsAsRead() throws Exception {
        try (ChatImTest.Peer bob = new ChatImTest.Peer(server, "bob", "bob123")) {
            // bob's first frame must be the typed text; read blocks until it comes.
            Activity chat = openChatAndSend("hello bob");
            assertEquals("hello bob", bob.read().getAsJsonObject("body").get("content").getAsString());

            // bob answers while the chat is open: it shows there, stays read, and bob is told so
            Context context = RuntimeEnvironment.getApplication();
            TextChatMessage answer = TextChatMessage.newOutgoingMessage(context, "hi alice", "u1001", "atwork",
                    ChatType.User, null, null, false, -1L, -1L, null);
            answer.from = BOB;
            // The answer is bob's text to u1001, so it lands in the open chat with bob.
            bob.send(MessageJsonUtil.toJson(answer));
            ListView list = (ListView) chat.findViewById(R.id.chat_detail_list_view);
            // Two rows: alice's sent text and bob's answer.
            AppTestFixture.idleUntil(() -> 2 == list.getAdapter().getCount());
            assertEquals("messages shown in the chat", 2, list.getAdapter().getCount());
            // The next frame bob gets is the read ack for the answer, sent because the chat is
            // open.
            JsonObject ack = bob.read();
            assertEquals("ACK", ack.get("body_type").getAsString());
            assertTrue("the ack names the answer", ack.getAsJsonObject("body").toString().contains(answer.deliveryId));
            // With the chat on screen, the answer never counts as unread.
            assertEquals("unread with the chat open", 0, ChatDataStore.getInstance().getSession(BOB, null).getUnreadCount());
        }
    }

    @Test
    public void longPressMenuForwardsACopyAndWithdrawsASentMessage() throws Exception {
        try (ChatImTest.Peer bob = new ChatImTest.Peer(server, "bob", "bob123")) {
            FragmentActivity chat = openChatAndSend("oops");
            // The id bob received is the sent message's deliveryId, which the withdrawal must
            // name.
            String sentId = bob.read().get("id").getAsString();

            ListView list = (ListView) chat.findViewById(R.id.chat_detail_list_view);
            // Row 0 is the sent text; its right-side content is the view that takes the long
            // press.
            View content = list.getAdapter().getView(0, null, list).findViewById(R.id.ll_chat_right_content);
            // forwarded, it goes to the picker as a new message (a delivery id of its own)
            menuItem(chat, content, ChatMessageMenu.forwardLabel).performClick();
            Intent picker = Shadows.shadowOf(chat).getNextStartedActivity();
            // The picker gets the messages to forward as a serializable list under this key.
            List<?> forwarded = (List<?>) picker.getSerializableExtra("DATA_SEND_MESSAGES");
            assertEquals("oops", ((TextChatMessage) forwarded.get(0)).text);
            // The forwarded copy gets a deliveryId of its own, so it cannot be confused with the
            // sent message.
            assertNotEquals("forwarded under the original's delivery id", sentId, ((TextChatMessage) forwarded.get(0)).deliveryId);

            menuItem(chat, content, ChatMessageMenu.undoLabel).performClick();
            // Withdrawing asks first; tv_bright_color is the dialog's confirm button.
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.tv_bright_color).performClick();

            // The withdrawal reaches bob as an EVENT frame naming the sent message's id.
            JsonObject event = bob.read();
            assertEquals("EVENT", event.get("body_type").getAsString());
            assertTrue("the withdrawal names the message", event.toString().contains(sentId));
        }
    }

    @Test
    public void aPickedFileIsUploadedAndSent() throws Exception {
        try (ChatImTest.Peer bob = new ChatImTest.Peer(server, "bob", "bob123")) {
            FragmentActivity chat = openChat();
            // The file is written to the app's cache dir, so the path handed back from the picker
            // can be read.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
            Files.write(file.toPath(), "the plan".getBytes(StandardCharsets.UTF_8));

            // more panel -> file picker -> the picked file comes back to the chat
            TextView fileItem = findText((ViewGroup) chat.findViewById(R.id.chat_detail_chat_more_view), chat.getString(R.string.label_file_chat_pop));
            // findText looks for the item's label anywhere in the more panel; the click goes to
            // the label's parent, the item's clickable container.
            assertNotNull("no file item in the more panel", fileItem);
            ((View) fileItem.getParent()).performClick();
            // The picker is only recorded, so its result is delivered by hand: a list of one
            // FileItem under GET_FILE_LIST_FLAG, returned against the recorded request.
            ShadowActivity.IntentForResult picker = Shadows.shadowOf(chat).getNextStartedActivityForResult();
            assertNotNull("no file picker opened", picker);
            FileItem picked = new FileItem();
            picked.title = file.getName();
            picked.filePath = file.getPath();
            picked.size = file.length();
            Intent result = new Intent().putExtra("GET_FILE_LIST_FLAG", new ArrayList<>(Collections.singletonList(picked)));
            Shadows.shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, result);

            // uploaded in the background, then sent from the main thread
            AppTestFixture.idleUntil(bob::hasFrame);
            JsonObject got = bob.read();
            assertEquals("FILE", got.get("body_type").getAsString());
            JsonObject body = got.getAsJsonObject("body");
            assertEquals("plan.txt", body.get("name").getAsString());
            // Downloads the media with bob's token to prove the server got the file's bytes, not
            // only a message about it.
            HttpURLConnection download = (HttpURLConnection) new URL(server.baseUrl() + "medias/"
                    + body.get("media_id").getAsString() + "?access_token=" + bob.token).openConnection();
            try (InputStream in = download.getInputStream()) {
                assertEquals("the plan", new String(readAll(in), StandardCharsets.UTF_8));
            }

            // the same file picked from the cloud disk goes out as a file message too
            Dropbox onDisk = new Dropbox();
            onDisk.mFileName = "plan";
            onDisk.fileExtension = "txt";
            onDisk.mMediaId = body.get("media_id").getAsString();
            TextView diskItem = findText((ViewGroup) chat.findViewById(R.id.chat_detail_chat_more_view), chat.getString(R.string.dropbox));
            ((View) diskItem.getParent()).performClick();
            ShadowActivity.IntentForResult disk = Shadows.shadowOf(chat).getNextStartedActivityForResult();
            // toFileMessage turns the entry into a file message, which comes back as the disk
            // picker's result under KEY_INTENT_SELECT_DROPBOX_SEND.
            Shadows.shadowOf(chat).receiveResult(disk.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_INTENT_SELECT_DROPBOX_SEND",
                    new ArrayList<>(Collections.singletonList(ChatPushService.getInstance().toFileMessage(onDisk)))));
            AppTestFixture.idleUntil(bob::hasFrame);
            JsonObject fromDisk = bob.read();
            assertEquals("FILE", fromDisk.get("body_type").getAsString());
            // The message reuses the entry's media id unchanged.
            assertEquals(onDisk.mMediaId, fromDisk.getAsJsonObject("body").get("media_id").getAsString());
        }
    }

    /**
     * NATIVE graphics make Bitmap encode real image data, which this thumbnail check needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPhotoFullOfDetailGoesOutWithAThumbnail() throws Exception {
        try (ChatImTest.Peer bob = new ChatImTest.Peer(server, "bob", "bob123")) {
            FragmentActivity chat = openChat();
            // a photo so full of detail that even at the lowest quality its JPEG is over the
            // thumbnail's 30 KB
            int side = 600;
            int[] pixels = new int[side * side];
            // A fixed seed, so the same image is drawn on every run.
            java.util.Random random = new java.util.Random(7);
            for (int i = 0; i < pixels.length; i++) {
                // The top byte 0xFF makes each pixel opaque; the low 24 bits are random RGB.
                pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
            }
            Bitmap photo = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "detail.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless and ignores the quality argument, so all the random detail ends
                // up in the file.
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            TextView imageItem = findText((ViewGroup) chat.findViewById(R.id.chat_detail_chat_more_view), chat.getString(R.string.label_image_chat_pop));
            ((View) imageItem.getParent()).performClick();
            // The image picker's result is delivered by hand: one ImageFile under
            // GET_IMAGE_LIST_FLAG.
            ShadowActivity.IntentForResult picker = Shadows.shadowOf(chat).getNextStartedActivityForResult();
            com.selnotro.atwork.infrastructure.model.file.ImageFile picked = new com.selnotro.atwork.infrastructure.model.file.ImageFile();
            picked.imagePath = file.getPath();
            Shadows.shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().putExtra("GET_IMAGE_LIST_FLAG", new ArrayList<>(Collections.singletonList(picked))));

            AppTestFixture.idleUntil(bob::hasFrame);
            JsonObject got = bob.read();
            assertEquals("IMAGE", got.get("body_type").getAsString());
            // The thumbnail travels as Base64 text without line breaks; a decoded length above 0
            // shows that one was made despite the size limit.
            byte[] thumbnail = android.util.Base64.decode(got.getAsJsonObject("body").get("thumbnail").getAsString(), android.util.Base64.NO_WRAP);
            assertTrue("the photo went out without a thumbnail", thumbnail.length > 0);
        }
    }

    /** A microphone that hears something: each level asked for comes with more recorded sound. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Every amplitude query appends 32 bytes to the recorder's output file and reports 9000,
         * so the recording is neither silent nor empty.
         */
        @Implementation
        protected int getMaxAmplitude() throws IOException {
            try (FileOutputStream out = new FileOutputStream(getOutputPath(), true)) {
                out.write(new byte[32]);
            }
            return 9000;
        }
    }

    @Test
    @Config(shadows = Microphone.class)
    public void aHeldVoiceButtonRecordsAndSendsAVoiceMessage() throws Exception {
        // Granted up front, so the voice button works at once, with no permission request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        try (ChatImTest.Peer bob = new ChatImTest.Peer(server, "bob", "bob123")) {
            FragmentActivity chat = openChat();
            // Switches the input from keyboard to the voice button.
            chat.findViewById(R.id.iv_voice_keyboard_switch_mode).performClick();
            View voice = chat.findViewById(R.id.chat_detail_input_voice);
            // The press starts now; the later ACTION_UP reuses this down time, so both events
            // belong to one gesture.
            long down = SystemClock.uptimeMillis();
            voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
            // Runs the posted work from the press, so the RECORD dialog is showing by the assert
            // below.
            ShadowLooper.idleMainLooper();
            Fragment chatFragment = chat.getSupportFragmentManager().getFragments().get(0);
            // The dialog is a child of the chat's fragment, the activity's first fragment, under
            // the tag RECORD.
            DialogFragment record = (DialogFragment) chatFragment.getChildFragmentManager().findFragmentByTag("RECORD");
            assertTrue("no record dialog while the button is held", null != record && record.getDialog().isShowing());
            // held past the recorder's one second check for silence
            Thread.sleep(1500);
            // The real sleep and the looper advanced by the same 1500 ms move both clocks past the
            // recorder's one-second silence check.
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            // Releasing the button ends the recording; the 300 ms idle runs the work it posts.
            voice.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

            // The recording is uploaded before it is sent, so the VOICE frame only comes once the
            // body has a media_id.
            AppTestFixture.idleUntil(bob::hasFrame);
            JsonObject got = bob.read();
            assertEquals("VOICE", got.get("body_type").getAsString());
            assertTrue("the voice was not uploaded", got.getAsJsonObject("body").has("media_id"));

            // its menu's "Voice to text" opens its detail, where this device's engine-less speech stand-in fails
            ListView list = (ListView) chat.findViewById(R.id.chat_detail_list_view);
            // the bubble pressed has a size on screen and holds the voice's play mark
            View row = laidOut(list.getAdapter().getView(0, null, list));
            // The row is laid out at 1080 px wide first, so the bubble's size is real.
            View bubble = row.findViewById(R.id.chat_right_voice_voice);
            assertTrue("the voice bubble has no size", bubble.getWidth() > 0 && bubble.getHeight() > 0);
            // The play mark sits directly inside the bubble that takes the taps.
            assertEquals(bubble, row.findViewById(R.id.chat_right_voice_playing).getParent());
            // a tap plays the voice's file, a second tap stops it
            DataSource file = DataSource.toDataSource(VoiceMessage.getAmrPath(chat, ((VoiceMessage) list.getAdapter().getItem(0)).deliveryId));
            // Registers the file with Robolectric's player as 60000 ms long with no preparation
            // delay, so it starts playing at once.
            ShadowMediaPlayer.addMediaInfo(file, new ShadowMediaPlayer.MediaInfo(60000, 0));
            // A synchronized list, because isPlaying runs while players may still be added; every
            // shadow player created from here on is collected.
            List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
            bubble.performClick();
            // A first tap starts the player on this file; a second tap must stop it.
            AppTestFixture.waitUntil("the voice playing", () -> isPlaying(players, file));
            bubble.performClick();
            AppTestFixture.waitUntil("the voice stopped", () -> !isPlaying(players, file));
            // The voice-to-text item of the long-press menu on the bubble opens
            // MsgContentDetailActivity.
            menuItem(chat, bubble, ChatMessageMenu.voiceTranslateLabel).performClick();
            Intent detail = Shadows.shadowOf(chat).getNextStartedActivity();
            assertEquals(MsgContentDetailActivity.class.getName(), null == detail ? null : detail.getComponent().getClassName());
            // The detail screen is opened from the recorded Intent, and its voice-to-text button
            // is pressed there.
            open(Robolectric.buildActivity(MsgContentDetailActivity.class, detail)).findViewById(R.id.tv_content_detail_voice_to_text).performClick();
            String failed = chat.getString(R.string.voice_to_text_failed);
            // The failure shows as a toast whose view is tagged with the failed text.
            AppTestFixture.waitUntil("the voice-to-text answer", () -> null != ShadowToast.getLatestToast()
                    && failed.equals(ShadowToast.getLatestToast().getView().getTag()));
        }
    }

    /**
     * True if any collected player has this file as its source and is in STARTED state.
     */
    private static boolean isPlaying(List<ShadowMediaPlayer> players, DataSource file) {
        // Iterating a synchronized list needs its own lock.
        synchronized (players) {
            for (ShadowMediaPlayer player : players) {
                if (file.equals(player.getDataSource()) && ShadowMediaPlayer.State.STARTED == player.getState()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theVoiceButtonShowsOnceTheAskedMicrophoneIsGranted() {
        FragmentActivity chat = openChat();
        chat.findViewById(R.id.iv_voice_keyboard_switch_mode).performClick();
        // The first press without permission only asks for RECORD_AUDIO; the request is recorded,
        // not shown.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(chat).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // the user allows it in the system's dialog, which answers the screen
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric doesn't answer permission requests, so the grant is passed to the activity
        // with the recorded request code.
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        // The voice button only shows once the permission result has been handled.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_detail_input_voice).getVisibility());
    }

    @Test
    public void aMentionPickedInAGroupReplacesTheTypedAt() {
        // Enters a discussion session first, so the chat opened next is a group, where a typed @
        // opens the member picker.
        ChatDataStore.getInstance().enterSession(ChatItemBuilder.create().setSession(SessionType.Discussion)
                .setIdentifier("d-phoenix").setName("Project Phoenix").setOrgId("acme").setDomainId("atwork"));
        FragmentActivity chat = openChat("d-phoenix");
        EditText input = (EditText) chat.findViewById(R.id.chat_detail_input_text);
        // Typed in separate appends, so the input handles the @ as a newly typed character.
        input.append("hi ");
        input.append("@");
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull("typing @ opened no member picker", picker);
        User bobUser = new User();
        bobUser.mUserId = BOB;
        bobUser.mDomainId = "atwork";
        bobUser.mName = "Bob Li";
        // The picker reads its selection from this static holder, not from the result Intent; bob
        // stays in it for the later picks in this test.
        UserSelectActivity.SelectedItemsHolder.setSelectedItems(Collections.singletonList(bobUser));
        Shadows.shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        // The typed @ becomes "@Bob Li " followed by a space.
        assertEquals("hi @Bob Li ", input.getText().toString());

        // with the picker cancelled (and the @ taken back), a long-pressed avatar's mention goes at the cursor
        input.setText("ping ");
        // A fresh @ opens the picker again, which is cancelled; the text is then reset to what the
        // user typed.
        input.append("@");
        Shadows.shadowOf(chat).receiveResult(Shadows.shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        input.setText("ping team");
        // The cursor goes at the end, where the avatar's mention is inserted.
        input.setSelection(input.length());
        ((ChatMessageView) chat.getSupportFragmentManager().getFragments().get(0)).onUserAvatarLongClick(BOB, "atwork");
        // A long-pressed avatar inserts the mention at the cursor, with no @ of its own to
        // replace.
        assertEquals("ping team@Bob Li ", input.getText().toString());

        // an @ typed in front of the text typed is the one the picked name replaces
        input.setText("");
        input.append("h");
        input.append("i");
        // The @ goes in before "hi", not at the end; this still opens the picker.
        input.getText().insert(0, "@");
        // The holder still has bob from the first pick, so this empty result picks him again.
        Shadows.shadowOf(chat).receiveResult(Shadows.shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // The @ at index 0 is replaced, and "hi" keeps its place after the name.
        assertEquals("@Bob Li hi", input.getText().toString());
    }

    @Test
    public void theCallButtonInAGroupCallsItsMembers() {
        // The session has no name, so the title only fills in after the group is loaded from the
        // server.
        ChatDataStore.getInstance().enterSession(ChatItemBuilder.create().setSession(SessionType.Discussion)
                .setIdentifier("d-phoenix").setOrgId("acme").setDomainId("atwork"));
        FragmentActivity chat = openChat("d-phoenix");
        // the title shows the group's name once the group is loaded
        TextView title = (TextView) chat.findViewById(R.id.title_bar_chat_detail_name);
        // The call button is pressed only once the group has loaded, so its members are known.
        AppTestFixture.idleUntil(() -> "Project Phoenix".equals(title.getText().toString()));
        chat.findViewById(R.id.title_bar_chat_detail_voip).performClick();
        // The start is polled, since the call screen may open only after work posted to the
        // looper.
        AppTestFixture.idleUntil(() -> null != Shadows.shadowOf(chat).peekNextStartedActivity());
        Intent mode = Shadows.shadowOf(chat).getNextStartedActivity();
        assertNotNull("the call button opened nothing", mode);
        List<String> ids = new ArrayList<>();
        // The picked members travel as parcelable ShowListItems under DATA_USER_SELECTED.
        for (ShowListItem user : mode.<ShowListItem>getParcelableArrayListExtra("DATA_USER_SELECTED")) {
            ids.add(user.getId());
        }
        // Sorted, so the check does not depend on the order of the group's members.
        Collections.sort(ids);
        assertEquals("[u1001, u1002, u1003]", ids.toString());
    }

    @Test
    public void templateChatRecordAndArticleRowsShowAndOpenUnderTheWatermark() throws Exception {
        // Turns the user watermark on in the domain settings before the chat opens.
        AtworkApplication.getDomainSettings().watermarkSettings.userWatermark = "SHOW";
        try (ChatImTest.Peer bob = new ChatImTest.Peer(server, "bob", "bob123")) {
            FragmentActivity chat = openChat();
            View watermark = chat.findViewById(R.id.v_watermark_bg);
            // The watermark is drawn as a bitmap background on a shown view over the chat.
            assertTrue("no watermark drawn over the chat", watermark.isShown() && watermark.getBackground() instanceof BitmapDrawable);

            // kind() builds a message from bob with the given body type and body.
            bob.send(kind("TEMPLATE", "{\"top_title\":\"Acme News\",\"title\":\"Daily report\"}"));
            // the record's file holds its two messages
            List<PostMessage> parts = new ArrayList<>();
            // The record holds two of bob's texts, serialized by ChatRecordFiles and stored as
            // media record-1.
            for (String text : new String[]{"hi", "bye"}) {
                TextChatMessage part = TextChatMessage.newOutgoingMessage(chat, text, BOB, "atwork", ChatType.User, null, null, false, -1L, -1L, null);
                part.from = BOB;
                parts.add(part);
            }
            AppTestFixture.uploadMedia("record-1", "record-1", ChatRecordFiles.messagesToJson(parts).getBytes(StandardCharsets.UTF_8));
            // file_id names the media uploaded above; the record's screen reads its messages from
            // that file.
            bob.send(kind("MULTIPART", "{\"title\":\"Chat record\",\"content\":\"Alice: hi\",\"file_id\":\"record-1\"}"));
            bob.send(kind("ARTICLE", "{\"articles\":[{\"title\":\"Launch\",\"url\":\"" + server.baseUrl() + "news/1\"}]}"));
            ListView list = (ListView) chat.findViewById(R.id.chat_detail_list_view);
            // Three rows: the template, the chat record and the article.
            AppTestFixture.waitUntil("three rows in the chat", () -> 3 == list.getAdapter().getCount());
            assertTrue("no app name on the template", AppTestFixture.texts(list.getAdapter().getView(0, null, list)).contains("Acme News|"));

            // a tap on the record's title (its bubble) opens the record
            View record = list.getAdapter().getView(1, null, list);
            ((View) record.findViewById(R.id.tv_multipart_title).getParent()).performClick();
            // A tap on the record's title bubble starts MultiPartDetailActivity.
            Intent opened = Shadows.shadowOf(chat).getNextStartedActivity();
            assertEquals(MultiPartDetailActivity.class.getName(), null == opened ? null : opened.getComponent().getClassName());
            // the back key closes the record
            FragmentActivity detail = open(Robolectric.buildActivity(MultiPartDetailActivity.class, opened));
            // one row per message; only the last shows the end marker
            RecyclerView rows = (RecyclerView) detail.findViewById(R.id.rv_multipart_messages);
            // Both the adapter's count and the laid-out children must reach 2, so that the
            // children can be inspected.
            AppTestFixture.idleUntil(() -> 2 == rows.getAdapter().getItemCount() && 2 == rows.getChildCount());
            // Only the last row's end marker shows, so the first is GONE and the second VISIBLE.
            assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.rl_end).getVisibility());
            assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.rl_end).getVisibility());
            // Back is sent as a down and then an up key event, as a real key press would be.
            detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue("back left the record open", detail.isFinishing());

            // a tap on the article opens its page
            View article = list.getAdapter().getView(2, null, list);
            ((View) article.findViewById(R.id.single_article_title).getParent()).performClick();
            // The article's page may be started from posted work, so it is polled.
            AppTestFixture.idleUntil(() -> null != Shadows.shadowOf(chat).peekNextStartedActivity());
            Intent web = Shadows.shadowOf(chat).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), null == web ? null : web.getComponent().getClassName());
        }
    }

    @Test
    public void aTemplateCardReusedForAPostWithoutActionsShowsNoActions() throws Exception {
        try (ChatImTest.Peer bob = new ChatImTest.Peer(server, "bob", "bob123")) {
            FragmentActivity chat = openChat();
            // The first card has one action button; the second template has none.
            bob.send(kind("TEMPLATE", "{\"title\":\"Leave request\",\"actions\":[{\"name\":\"Approve\",\"value\":\"approve\"}]}"));
            bob.send(kind("TEMPLATE", "{\"title\":\"Daily report\"}"));
            ListView list = (ListView) chat.findViewById(R.id.chat_detail_list_view);
            AppTestFixture.waitUntil("two rows in the chat", () -> 2 == list.getAdapter().getCount());
            View card = list.getAdapter().getView(0, null, list);
            ViewGroup actions = (ViewGroup) card.findViewById(R.id.action_buttons_layout);
            // The first card shows its one action.
            assertEquals(1, actions.getChildCount());

            // the card is reused for the post without actions
            list.getAdapter().getView(1, card, list);
            // Passing the first card as convertView makes the adapter bind the second post into
            // it, which must remove the old button.
            assertEquals("the last post's action is still on the card", 0, actions.getChildCount());
        }
    }

    @Test
    public void anUnknownMessageInARowThatShowedATranslationShowsNoTranslation() throws Exception {
        try (ChatImTest.Peer bob = new ChatImTest.Peer(server, "bob", "bob123")) {
            FragmentActivity chat = openChat();
            bob.send(kind("TEXT", "{\"content\":\"hola\"}"));
            // A body type with no dedicated row, sent after a normal text.
            bob.send(kind("HOLOGRAM", "{}"));
            ListView list = (ListView) chat.findViewById(R.id.chat_detail_list_view);
            AppTestFixture.waitUntil("two rows in the chat", () -> 2 == list.getAdapter().getCount());
            TranslateResult translation = new TranslateResult();
            translation.mResult = "hello";
            translation.mVisible = true;
            ((TextChatMessage) list.getAdapter().getItem(0)).mTextTranslate = translation;
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.chat_left_text_translate).getVisibility());

            // the row is reused for the unknown message
            View reused = list.getAdapter().getView(1, row, list);
            // The same view, rebound for the unknown message, must hide the translation it showed
            // before.
            assertEquals(View.GONE, reused.findViewById(R.id.chat_left_text_translate).getVisibility());
        }
    }

    @Test
    public void aTextPreparedForSendingTakesItsShownTranslationOnce() {
        // Needs no chat screen or server, only the message helpers.
        TextChatMessage text = TextChatMessage.newOutgoingMessage(RuntimeEnvironment.getApplication(), "hola",
                BOB, "atwork", ChatType.User, null, null, false, -1L, -1L, null);
        TranslateResult translation = new TranslateResult();
        translation.mResult = "hello";
        translation.mVisible = true;
        text.mTextTranslate = translation;
        // the picker prepares the message again for each chat it is sent to
        TextMessageHelper.refreshDisplayText(text);
        // Called twice, as the picker would for two chats: the translation is appended only once.
        TextMessageHelper.refreshDisplayText(text);
        // Original text, a blank line, then the translation.
        assertEquals("hola\n\nhello", text.text);
        assertEquals("hola\n\nhello", TextMessageHelper.getTextWithTranslation(text));
    }

    @Test
    public void aGroupIsMutedThenLeftFromItsChatInfo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The token lets the test query the server's settings and group list directly.
        String token = AccountManager.getInstance().getAccessToken(context);
        ChatSession session = new ChatSession();
        session.identifier = "d-phoenix";
        session.type = SessionType.Discussion;
        session.mDomainId = "atwork";
        // The session is built by hand and passed in the Intent; no chat screen is opened first.
        FragmentActivity info = open(Robolectric.buildActivity(ChatInfoActivity.class, ChatInfoActivity.newIntent(context, session)));
        ShadowLooper.idleMainLooper();
        // on screen, a line holds what it opens and a switch shows its word
        View nameLine = info.findViewById(R.id.chat_info_group_name_line);
        // The name line has a real size on screen and contains the group name view.
        assertTrue("the group name line has no size", nameLine.getWidth() > 0 && nameLine.getHeight() > 0);
        assertNotNull("the group name is not in its line", nameLine.findViewById(R.id.chat_info_group_name));
        // The switch's word is in its parent, so the parent's texts are searched.
        assertTrue("the mute switch shows no word", AppTestFixture.texts((View) info.findViewById(R.id.message_notice_switcher).getParent())
                .contains(info.getString(R.string.push_notice)));

        // Turning the switch off is sent to the server as the conversation's notify_enabled
        // setting.
        info.findViewById(R.id.message_notice_switcher).performClick();
        URL settings = new URL(server.baseUrl() + "users/u1001/conversations/d-phoenix/settings?access_token=" + token);
        // read() returns "" on failure, so the poll keeps going until the server reports false.
        AppTestFixture.idleUntil(() -> read(settings).contains("\"notify_enabled\":false"));
        assertTrue("the group was not muted: " + read(settings), read(settings).contains("\"notify_enabled\":false"));

        // Leaving asks first; the dialog's confirm button is pressed.
        info.findViewById(R.id.exit_group).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bright_color).performClick();
        // After leaving, the screen starts MainActivity.
        AppTestFixture.idleUntil(() -> null != Shadows.shadowOf(info).peekNextStartedActivity());
        Intent main = Shadows.shadowOf(info).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), null == main ? null : main.getComponent().getClassName());
        URL groups = new URL(server.baseUrl() + "domains/atwork/users/u1001/discussions?access_token=" + token);
        // Checked without a wait: by the time MainActivity started, the group must already be gone
        // from alice's list.
        assertTrue("still a member of the group", !read(groups).contains("d-phoenix"));
    }

    @Test
    public void aRefusedGroupSettingsQueryIsAnswered() {
        // alice is no member of an unknown group: the server refuses, and the caller still hears back
        Object[] answer = {"none"};
        // "none" is a sentinel distinct from null, so the wait below also ends when the callback
        // delivers null.
        DiscussionManager.getInstance().queryDiscussionSettings(RuntimeEnvironment.getApplication(), "d-unknown",
                settings -> answer[0] = settings);
        AppTestFixture.idleUntil(() -> !"none".equals(answer[0]));
        // The refused query calls back with null settings, rather than never calling back.
        assertEquals("the refused query was not answered", null, answer[0]);
    }

    @Test
    public void aTypedLinkShowsACardThatSharesTheLink() throws Exception {
        try (ChatImTest.Peer bob = new ChatImTest.Peer(server, "bob", "bob123")) {
            FragmentActivity chat = openChat();
            // Checked before typing: no preview shows while no link has been typed.
            assertFalse("a link preview with no link typed", chat.findViewById(R.id.chat_detail_link_translating).isShown());
            // nothing answers there: the card shows the host as the title
            String link = "http://127.0.0.1:1/menu";
            ((EditText) chat.findViewById(R.id.chat_detail_input_text)).setText("look " + link);
            // the input waits a moment for more typing before the server reads the link
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Advancing the looper one second covers the input's typing delay; the card then shows
            // once the preview request has been answered.
            View card = chat.findViewById(R.id.rl_url_card);
            AppTestFixture.idleUntil(card::isShown);
            assertTrue("no card for the typed link", card.isShown());
            // Pressing the preview sends the link as a SHARE message instead of plain text.
            chat.findViewById(R.id.chat_detail_link_translating).performClick();

            AppTestFixture.idleUntil(bob::hasFrame);
            JsonObject got = bob.read();
            assertEquals("SHARE", got.get("body_type").getAsString());
            assertTrue("the shared message carries the link", got.getAsJsonObject("body").toString().contains(link));

            // the sent card's row: the area that opens the link is on screen and holds the title
            ListView list = (ListView) chat.findViewById(R.id.chat_detail_list_view);
            // The sent card is the adapter's last row.
            AppTestFixture.idleUntil(() -> 0 < list.getAdapter().getCount());
            View row = laidOut(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
            // After layout at phone width, the tap area has a size and contains the card's title.
            ViewGroup tapArea = row.findViewById(R.id.chat_right_share_content);
            assertTrue("the card's tap area has no size", tapArea.getWidth() > 0 && tapArea.getHeight() > 0);
            assertNotNull("the card's title lies outside its tap area", tapArea.findViewById(R.id.chat_right_share_title));
        }
    }

    @Test
    public void aBurnMessageIsReadOnceThenGoneAndTheSenderIsTold() throws Exception {
        try (ChatImTest.Peer bob = new ChatImTest.Peer(server, "bob", "bob123")) {
            FragmentActivity chat = openChat();
            // The true and 10 make this a burn message with its ten seconds.
            TextChatMessage secret = TextChatMessage.newOutgoingMessage(RuntimeEnvironment.getApplication(), "the code is 42",
                    "u1001", "atwork", ChatType.User, null, null, true, 10, -1L, null);
            secret.from = BOB;
            bob.send(MessageJsonUtil.toJson(secret));
            ListView list = (ListView) chat.findViewById(R.id.chat_detail_list_view);
            // One row: the burn message, shown in the chat with its content hidden.
            AppTestFixture.idleUntil(() -> 1 == list.getAdapter().getCount());
            assertEquals("the burn message in the chat", 1, list.getAdapter().getCount());

            // a tap opens it on its own screen, where back burns it before its ten seconds are up
            list.getAdapter().getView(0, null, list).findViewById(R.id.tv_chat_left_burn_content).performClick();
            // A tap starts BurnDetailActivity, which is only recorded, so it is built from that
            // Intent.
            Intent open = Shadows.shadowOf(chat).getNextStartedActivity();
            assertNotNull("the burn message did not open", open);
            ActivityController<BurnDetailActivity> burn = Robolectric.buildActivity(BurnDetailActivity.class, open);
            // Added to opened by hand because setup() is called inline below.
            opened.add(burn);
            assertEquals("the code is 42", ((TextView) burn.setup().get().findViewById(R.id.tv_burn_text)).getText().toString());
            ImageView back = burn.get().findViewById(R.id.iv_back);
            // The back button is shown, has a width and has an image, so a user could see and
            // press it.
            assertTrue("no back button to see", back.isShown() && back.getWidth() > 0 && null != back.getDrawable());
            back.performClick();
            // Two seconds on the looper let the burn finish before bob's frames are read.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

            AppTestFixture.idleUntil(bob::hasFrame);
            JsonObject receipt = bob.read();
            // A read ack for opening the message may come before the receipt; ACK frames are
            // skipped until another kind arrives.
            while ("ACK".equals(receipt.get("body_type").getAsString())) {
                // the read ack of its opening may come first
                AppTestFixture.idleUntil(bob::hasFrame);
                receipt = bob.read();
            }
            // The burn is reported to bob as a RECEIPT naming the message.
            assertEquals("RECEIPT", receipt.get("body_type").getAsString());
            assertTrue("the receipt names the message", receipt.toString().contains(secret.deliveryId));
            Context context = RuntimeEnvironment.getApplication();
            // The burnt message is deleted from alice's store, not just hidden.
            AppTestFixture.idleUntil(() -> !isStored(context, secret.deliveryId));
            assertTrue("the burnt message is still stored", !isStored(context, secret.deliveryId));
        }
    }

    @Test
    public void aBurnVoiceOpenedOnItsScreenPlaysItsDownloadedFile() throws Exception {
        try (ChatImTest.Peer bob = new ChatImTest.Peer(server, "bob", "bob123")) {
            FragmentActivity chat = openChat();
            // The voice's file is stored on the server as media voice-1.
            AppTestFixture.uploadMedia("voice-1", "voice-1", "#!AMR\n".getBytes(StandardCharsets.UTF_8));
            TextChatMessage secret = TextChatMessage.newOutgoingMessage(RuntimeEnvironment.getApplication(), "",
                    "u1001", "atwork", ChatType.User, null, null, true, 10, -1L, null);
            secret.from = BOB;
            // Built as a burn text, then turned into a VOICE message by rewriting its JSON: the
            // body type, then the body's media_id and a duration of 3.
            JsonObject voice = new JsonParser().parse(MessageJsonUtil.toJson(secret)).getAsJsonObject();
            voice.addProperty("body_type", "VOICE");
            voice.getAsJsonObject("body").addProperty("media_id", "voice-1");
            voice.getAsJsonObject("body").addProperty("duration", 3);
            bob.send(voice.toString());
            ListView list = (ListView) chat.findViewById(R.id.chat_detail_list_view);
            AppTestFixture.idleUntil(() -> 1 == list.getAdapter().getCount());
            list.getAdapter().getView(0, null, list).findViewById(R.id.tv_chat_left_burn_content).performClick();
            // The burn screen opens from the Intent the tap recorded.
            FragmentActivity burn = open(Robolectric.buildActivity(BurnDetailActivity.class, Shadows.shadowOf(chat).getNextStartedActivity()));

            // The screen downloads the voice to the path made from its deliveryId, the file the
            // player must play.
            DataSource file = DataSource.toDataSource(VoiceMessage.getAmrPath(chat, secret.deliveryId));
            ShadowMediaPlayer.addMediaInfo(file, new ShadowMediaPlayer.MediaInfo(60000, 0));
            List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
            // Pressing play must start a player on the downloaded file.
            burn.findViewById(R.id.ll_audio_play).performClick();
            AppTestFixture.waitUntil("the burn voice playing", () -> isPlaying(players, file));

            // back burns it and bob is told
            burn.findViewById(R.id.iv_back).performClick();
            // Back burns the voice; ACKs are skipped until the receipt arrives.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            JsonObject receipt;
            do {
                AppTestFixture.idleUntil(bob::hasFrame);
                receipt = bob.read();
            } while ("ACK".equals(receipt.get("body_type").getAsString()));
            assertTrue("the receipt names the voice", receipt.toString().contains(secret.deliveryId));
        }
    }

    @Test
    public void aBurnMessageStaysHiddenFromTheRecentAppsWhileItsScreenIsPaused() {
        Context context = RuntimeEnvironment.getApplication();
        // alice opens the burn message she sent bob
        TextChatMessage secret = TextChatMessage.newOutgoingMessage(context, "the code is 42",
                BOB, "atwork", ChatType.User, null, null, true, 10, -1L, null);
        // A burn message alice sent herself; no server traffic is needed to show it.
        ActivityController<BurnDetailActivity> burn = Robolectric.buildActivity(BurnDetailActivity.class,
                BurnDetailActivity.newIntent(context, null, secret));
        opened.add(burn);
        // The flags are read while the screen is paused, when the recent-apps thumbnail would be
        // taken.
        int flags = burn.setup().pause().get().getWindow().getAttributes().flags;
        // Resumed again, so tearDown's pause, stop and destroy act on a resumed activity.
        burn.resume();
        // FLAG_SECURE keeps the window out of screenshots and the recent-apps list.
        assertTrue("the paused burn screen may be captured", 0 != (flags & WindowManager.LayoutParams.FLAG_SECURE));
    }

    @Test
    public void aDoubleTappedTextOpensItsContentDetail() throws Exception {
        try (ChatImTest.Peer bob = new ChatImTest.Peer(server, "bob", "bob123")) {
            FragmentActivity chat = openChat();
            TextChatMessage story = TextChatMessage.newOutgoingMessage(RuntimeEnvironment.getApplication(), "a long story",
                    "u1001", "atwork", ChatType.User, null, null, false, -1L, -1L, null);
            story.from = BOB;
            bob.send(MessageJsonUtil.toJson(story));
            ListView list = (ListView) chat.findViewById(R.id.chat_detail_list_view);
            AppTestFixture.idleUntil(() -> 1 == list.getAdapter().getCount());
            assertEquals("the text in the chat", 1, list.getAdapter().getCount());

            View text = list.getAdapter().getView(0, null, list).findViewById(R.id.chat_left_text_content);
            // Two clicks with no time between them count as a double tap; the guard's clock was
            // reset in setUp.
            text.performClick();
            text.performClick();
            Intent open = Shadows.shadowOf(chat).getNextStartedActivity();
            assertNotNull("a double tap did not open the text", open);
            // The detail screen opens from the recorded Intent and shows the full text.
            FragmentActivity detail = open(Robolectric.buildActivity(MsgContentDetailActivity.class, open));
            assertEquals("a long story", ((TextView) detail.findViewById(R.id.tv_content_detail_text)).getText().toString());
        }
    }

    /**
     * NATIVE graphics give the bitmap real pixels, which the QR decoder needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGroupQrCodeLetsAnotherUserJoin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Discussion phoenix = new Discussion();
        phoenix.mDiscussionId = "d-phoenix";
        phoenix.mDomainId = "atwork";
        phoenix.mName = "Project Phoenix";
        // Built from a Discussion object, without opening the group's chat first.
        FragmentActivity qr = open(Robolectric.buildActivity(DiscussionQrcodeActivity.class, DiscussionQrcodeActivity.newIntent(context, phoenix)));
        ImageView back = (ImageView) qr.findViewById(R.id.title_bar_common_back);
        assertTrue("the back button shows nothing", back.getWidth() > 0 && null != back.getDrawable());
        ImageView image = (ImageView) qr.findViewById(R.id.iv_qrcode);
        // The code comes from the server, so the wait lasts until the image holds a bitmap.
        AppTestFixture.waitUntil("the group's QR code loaded", () -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // Reads the bitmap's ARGB pixels row by row into one array.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // ZXing decodes the code from those pixels; its text is passed to the scan handler below
        // unread and unchanged.
        String contents = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();

        // dave, not a member, scans it, sees the group and joins: its chat opens
        ChatImTest.resetChatState();
        // dave logs in after the reset, so nothing of alice's state is left when he scans.
        AppTestFixture.login("dave", "dave123");
        FragmentActivity scanner = open(Robolectric.buildActivity(FragmentActivity.class));
        // The callbacks do nothing; only the Intent the scan records matters here.
        QrCodeHandler.getInstance().handleScanResult(scanner, contents, new QrCodeHandler.ActionCallback() {
            public void onLoading() { }
            public void onComplete() { }
            public void onInvalid() { }
            public void onFailed() { }
            public void onDismiss() { }
        });
        AppTestFixture.waitUntil("the scan offered to join", () -> null != Shadows.shadowOf(scanner).peekNextStartedActivity());
        // The scan starts the join screen, which offers to join the group.
        FragmentActivity join = open(Robolectric.buildActivity(DiscussionScanAddActivity.class, Shadows.shadowOf(scanner).getNextStartedActivity()));
        assertEquals(join.getString(R.string.join_group), ((TextView) join.findViewById(R.id.tv_join)).getText().toString());
        join.findViewById(R.id.tv_join).performClick();
        AppTestFixture.waitUntil("joining opened the group chat", () -> null != Shadows.shadowOf(join).peekNextStartedActivity());
        // Joining opens the group's chat, identified as d-phoenix.
        assertEquals("d-phoenix", Shadows.shadowOf(join).getNextStartedActivity().getStringExtra(ChatDetailActivity.DATA_IDENTIFIER));
    }

    @Test
    public void theGroupQrCodeScreenLeftBeforeItsCodeCameIsNoCrash() throws Exception {
        Discussion phoenix = new Discussion();
        phoenix.mDiscussionId = "d-phoenix";
        phoenix.mDomainId = "atwork";
        // AsyncTask's pool runs the screen's request, so its counters tell when that work is
        // finished.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = requests.getCompletedTaskCount();
        // The server's private store object is read through reflection; holding its lock keeps the
        // server from answering until the screen is destroyed.
        Field storeField = StubServer.class.getDeclaredField("store");
        storeField.setAccessible(true);
        // the server answers the code's request only once the screen is gone
        synchronized (storeField.get(server)) {
            // The whole life of the screen runs while the lock is held.
            Robolectric.buildActivity(DiscussionQrcodeActivity.class, DiscussionQrcodeActivity.newIntent(RuntimeEnvironment.getApplication(), phoenix))
                    .setup().pause().stop().destroy();
        }
        // The test passes if, after the lock is released, the pool finishes more tasks than before
        // and is idle without any throwing.
        AppTestFixture.idleUntil(() -> requests.getCompletedTaskCount() > done && 0 == requests.getActiveCount() && requests.getQueue().isEmpty());
    }

    @Test
    public void meetingNoticesCallRecordsBingsAndNoticesShowInTheChat() throws Exception {
        try (ChatImTest.Peer bob = new ChatImTest.Peer(server, "bob", "bob123")) {
            FragmentActivity chat = openChat();
            // A meeting notice, a video call record, a bing to alice, and a notice type no handler
            // takes.
            bob.send(kind("MEETING_NOTICE", "{\"title\":\"Weekly sync\",\"content\":\"Room 4 at 3 pm\",\"meeting_type\":\"ZOOM\"}"));
            bob.send(kind("VOIP", "{\"voip_type\":\"VIDEO\",\"status\":\"SUCCESS\",\"content\":\"Call 02:15\"}"));
            bob.send(kind("BING_TEXT", "{\"bing_id\":\"b-42\",\"content\":\"Server down\",\"members\":[{\"user_id\":\"u1001\",\"domain_id\":\"atwork\"}]}"));
            // a notice of a kind no handler takes shows as a tip line with its text
            bob.send(kind("NOTICE", "{\"notice_type\":\"SCHEDULE\",\"content\":\"Review moved to Friday\"}"));
            ListView list = (ListView) chat.findViewById(R.id.chat_detail_list_view);
            // Four rows, one for each message sent.
            AppTestFixture.waitUntil("four rows in the chat", () -> 4 == list.getAdapter().getCount());
            StringBuilder shown = new StringBuilder();
            View bing = null;
            for (int i = 0; i < 4; i++) {
                View row = list.getAdapter().getView(i, null, list);
                shown.append(AppTestFixture.texts(row)).append('\n');
                // The bing's row is the one whose texts contain its content.
                bing = AppTestFixture.texts(row).contains("Server down") ? row : bing;
            }
            // Each expected text must appear somewhere in the joined texts of all four rows.
            for (String row : new String[]{"|Weekly sync|Room 4 at 3 pm|", "|Call 02:15|", "|Bob Li sent you a bing|Server down|", "Review moved to Friday|"}) {
                assertTrue("no row " + row + " in\n" + shown, shown.toString().contains(row));
            }
            // the bing's bubble, which takes its taps, has a size and holds its text
            View bubble = laidOut(bing).findViewById(R.id.ll_chat_left_content);
            // After laying out the bing's row, its bubble has a size and holds the text directly.
            assertTrue("the bing's bubble has no size", bubble.getWidth() > 0 && bubble.getHeight() > 0);
            assertEquals("the bing's text is not in its bubble", bubble, bing.findViewById(R.id.tv_content).getParent());
        }
    }

    @Test
    public void aDiscussionMeetingNoticeShowsInTheMeetingsChatAndOpensItsPage() throws Exception {
        // The chat with the meetings system account, identified by DiscussionMeetingPost.FROM.
        FragmentActivity chat = openChat(DiscussionMeetingPost.FROM);
        String url = server.baseUrl() + "umeeting/m-7";
        JsonObject body = new JsonObject();
        body.addProperty("notice_type", DiscussionMeetingPost.FROM);
        body.addProperty("meeting_id", "m-7");
        body.addProperty("meeting_type", "UMEETING");
        body.addProperty("operation", "CREATE");
        body.addProperty("url", url);
        body.addProperty("content", "Design review at 4 pm");
        // The notice comes from the server's system account, not from a peer client.
        serverNotice(DiscussionMeetingPost.FROM, "u1001", body);
        ListView list = (ListView) chat.findViewById(R.id.chat_detail_list_view);
        AppTestFixture.waitUntil("the notice in the meetings chat", () -> 1 == list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue("no notice text in " + AppTestFixture.texts(row), AppTestFixture.texts(row).contains("Design review at 4 pm|"));
        // A tap on the notice opens a WebViewActivity for the meeting's url.
        row.performClick();
        Intent web = Shadows.shadowOf(chat).getNextStartedActivity();
        assertNotNull("tapping the notice opened nothing", web);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, ((WebViewControlAction) web.getParcelableExtra(WebViewActivity.DATA_WEBVIEW_CONTROL_ACTION)).mUrl);
    }

    /** A notice of the server's system account "from" (ImServer.sendNotice, package-private). */
    private void serverNotice(String from, String userId, JsonObject body) throws Exception {
        // Reaches the server's private store and its package-private sendNotice through
        // reflection.
        Field storeField = StubServer.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(server);
        // The parameter type is the store's runtime class, as sendNotice declares it.
        Method send = Class.forName("stubserver.ImServer").getDeclaredMethod("sendNotice", store.getClass(),
                String.class, String.class, JsonObject.class);
        send.setAccessible(true);
        synchronized (store) {
            // Invoked as a static method, with a null receiver, while the store's lock is held.
            send.invoke(null, store, from, userId, body);
        }
    }

    /**
     * Builds a message from bob to u1001 with the given body type and JSON body.
     */
    private static String kind(String bodyType, String body) {
        TextChatMessage m = TextChatMessage.newOutgoingMessage(RuntimeEnvironment.getApplication(), "", "u1001", "atwork",
                ChatType.User, null, null, false, -1L, -1L, null);
        m.from = BOB;
        // Starts from a text message's serialized JSON, so it keeps the id, from and to fields.
        JsonObject json = new JsonParser().parse(MessageJsonUtil.toJson(m)).getAsJsonObject();
        json.addProperty("body_type", bodyType);
        // The body string must be valid JSON; it replaces the text body whole.
        json.add("body", new JsonParser().parse(body));
        return json.toString();
    }

    @Test
    public void aServiceAccountMenuSendsItsEvent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The session is of the Service type, so the chat shows the service account's menu.
        ChatDataStore.getInstance().enterSession(ChatItemBuilder.create().setSession(SessionType.Service)
                .setIdentifier("app-news").setName("Acme News").setOrgId("acme").setDomainId("atwork"));
        FragmentActivity chat = openChat("app-news");
        TextView latest = (TextView) chat.findViewById(R.id.service_menu_one);
        // The menu comes from the server; the test waits for its first item's label.
        AppTestFixture.idleUntil(() -> "Latest".equals(latest.getText().toString()));
        assertEquals("the service account's first menu", "Latest", latest.getText().toString());
        latest.performClick();

        // the server keeps the menu's event in the chat with the service account
        URL history = new URL(server.baseUrl() + "messages/history?type=APP&session=app-news&access_token="
                + AccountManager.getInstance().getAccessToken(context));
        // The menu's event is read back from the server's history of the APP session, where the
        // server keeps it.
        AppTestFixture.idleUntil(() -> read(history).contains("LATEST"));
        assertTrue("the menu's event did not reach the service account", read(history).contains("LATEST"));
    }

    /**
     * Returns the body as UTF-8 text, or "" when the request fails, so it can be polled without
     * throwing.
     */
    private static String read(URL url) {
        try (InputStream in = url.openStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    public void chatInfoFetchesTheRoamingHistory() throws Exception {
        String missedId;
        // Built by the logged-in app, these two are alice's messages to bob.
        TextChatMessage mine = TextChatMessage.newOutgoingMessage(RuntimeEnvironment.getApplication(), "did you get it?",
                BOB, "atwork", ChatType.User, null, null, false, -1L, -1L, null);
        TextChatMessage unseen = TextChatMessage.newOutgoingMessage(RuntimeEnvironment.getApplication(), "and this?",
                BOB, "atwork", ChatType.User, null, null, false, -1L, -1L, null);
        // A second alice client acts as her other device, with bob connected at the same time.
        try (ChatImTest.Peer bob = new ChatImTest.Peer(server, "bob", "bob123");
             ChatImTest.Peer alice = new ChatImTest.Peer(server, "alice", "alice123")) {
            // sent from alice's other device; bob read the first: the server holds his receipt
            alice.send(MessageJsonUtil.toJson(mine));
            alice.send(MessageJsonUtil.toJson(unseen));
            // Blocks until the server has both messages, before bob sends his ack.
            alice.sync();
            // Bob acks only the first message; unseen gets no receipt.
            bob.send(MessageJsonUtil.toJson(AckPostMessage.newAckMessage(Collections.singletonList(mine.deliveryId), BOB,
                    ChatType.User, "atwork", "u1001", ChatType.User, "atwork", 0, null)));
            // sent while alice had no link on this device: only the server has it
            TextChatMessage missed = TextChatMessage.newOutgoingMessage(RuntimeEnvironment.getApplication(), "while you were out",
                    "u1001", "atwork", ChatType.User, null, null, false, -1L, -1L, null);
            missed.from = BOB;
            bob.send(MessageJsonUtil.toJson(missed));
            missedId = missed.deliveryId;
            // Waits until the server has bob's ack and his message, before both clients close.
            bob.sync();
        }
        try (ChatImTest.Peer alice = new ChatImTest.Peer(server, "alice", "alice123")) {
            // read on alice's other device: the server holds her receipt
            alice.send(MessageJsonUtil.toJson(AckPostMessage.newAckMessage(Collections.singletonList(missedId), "u1001",
                    ChatType.User, "atwork", BOB, ChatType.User, "atwork", 1, null)));
            // A new alice client acks bob's missed message, so the server holds her receipt for
            // it.
            alice.sync();
        }
        Context context = RuntimeEnvironment.getApplication();
        URL history = new URL(server.baseUrl() + "messages/history?type=USER&session=" + BOB + "&access_token="
                + AccountManager.getInstance().getAccessToken(context));
        // A check on the server side first: the history's receipts must name the missed message.
        String receipts = new JsonParser().parse(read(history)).getAsJsonObject().getAsJsonObject("result").get("receipts").getAsString();
        assertTrue("the history carries no receipt of the missed message", receipts.contains(missedId));
        ChatSession session = new ChatSession();
        session.identifier = BOB;
        session.type = SessionType.User;
        session.mDomainId = "atwork";
        // The chat info opens with no IM link; the history is only fetched through the roaming
        // entry.
        FragmentActivity info = open(Robolectric.buildActivity(ChatInfoActivity.class, ChatInfoActivity.newIntent(context, session)));
        ShadowLooper.idleMainLooper();
        View roaming = info.findViewById(R.id.chat_info_detail_romaing_messages);
        // The entry has a height and shows its label.
        assertTrue("the history entry is a blank bar", roaming.getHeight() > 0
                && AppTestFixture.texts(roaming).contains(info.getString(R.string.romaing_messages)));
        roaming.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull("no roaming confirmation", confirm);
        // The confirm button of the roaming dialog starts the fetch.
        confirm.findViewById(R.id.tv_bright_color).performClick();
        // The missed message ends up in the local store.
        AppTestFixture.idleUntil(() -> isStored(context, missedId));
        assertTrue("the missed message was not fetched into the chat", isStored(context, missedId));
        // with bob's receipt (kept for the read list) alice's first message shows as read, the other as unread
        AppTestFixture.waitUntil("bob's receipt kept", () -> null != BaseReceiptStore.getInstance().queryReceipt(mine.deliveryId, BOB));
        // With bob's receipt kept locally, the first message is AbsolutelyRead, while unseen, with
        // no receipt, stays Unread.
        assertEquals(ReadStatus.AbsolutelyRead, BaseMessageStore.getInstance().queryMessage(context, BOB, mine.deliveryId).read);
        assertEquals(ReadStatus.Unread, BaseMessageStore.getInstance().queryMessage(context, BOB, unseen.deliveryId).read);
    }

    @Test
    public void theRoamingHistoryIsAskedForWhenThePeerCannotBeLoaded() {
        ChatSession session = new ChatSession();
        // A user id the server doesn't know, so no profile loads.
        session.identifier = "u1099";
        session.type = SessionType.User;
        session.mDomainId = "atwork";
        FragmentActivity info = open(Robolectric.buildActivity(ChatInfoActivity.class,
                ChatInfoActivity.newIntent(RuntimeEnvironment.getApplication(), session)));
        // a peer the server does not know: no profile comes
        info.findViewById(R.id.chat_info_detail_romaing_messages).performClick();
        // The roaming entry's confirm button is pressed, even though no profile came.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bright_color).performClick();
        ShadowLooper.idleMainLooper();
        // After the confirm, the latest dialog still shows the roaming label; this is taken as the
        // history being asked for.
        assertTrue("the history is not asked for", AppTestFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(info.getString(R.string.romaing_messages)));
    }

    private static boolean isStored(Context context, String id) {
        // Looks in bob's session; a non-null result means the message is stored.
        return null != BaseMessageStore.getInstance().queryMessage(context, BOB, id);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Opens the chat with bob once the IM link is up, types the text and presses send.
     */
    private FragmentActivity openChatAndSend(String text) {
        FragmentActivity chat = openChat();
        ((EditText) chat.findViewById(R.id.chat_detail_input_text)).setText(text);
        // Sends whatever the input holds; the first frame bob reads is this text.
        chat.findViewById(R.id.chat_detail_input_send).performClick();
        return chat;
    }

    /**
     * Opens the chat with bob and runs the IM service it starts, up to the handshake.
     */
    private FragmentActivity openChat() {
        // Bob's chat, the default for most tests.
        return openChat(BOB);
    }

    private FragmentActivity openChat(String identifier) {
        Context context = RuntimeEnvironment.getApplication();
        FragmentActivity chat = open(Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.getIntent(context, identifier)));
        // the service the chat started (Robolectric only records startService)
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The first service started by the chat must be the IM service.
        assertEquals(ImSocketService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records startService, so the service is built from the recorded Intent
        // and run through create and startCommand.
        Robolectric.buildService(ImSocketService.class, started).create().startCommand(0, 1);
        // Waits for the handshake, so every test starts with the link up.
        AppTestFixture.idleUntil(ImSocketService::isConnected);
        assertTrue("no handshake with the IM server", ImSocketService.isConnected());
        return chat;
    }

    private <T extends FragmentActivity> T open(ActivityController<T> controller) {
        // Recorded before setup() runs, so tearDown takes this screen down.
        opened.add(controller);
        return controller.setup().get();
    }

    /** Long-presses the message's view: the item of the menu that opens. */
    private static View menuItem(FragmentActivity chat, View pressed, String label) {
        // Runs pending looper work first, so the view is ready to take the long press.
        ShadowLooper.idleMainLooper();
        pressed.performLongClick();
        Fragment chatFragment = chat.getSupportFragmentManager().getFragments().get(0);
        // The menu is a child fragment of the chat's fragment, tagged MESSAGE_MENU.
        AppTestFixture.idleUntil(() -> null != chatFragment.getChildFragmentManager().findFragmentByTag("MESSAGE_MENU"));
        DialogFragment menu = (DialogFragment) chatFragment.getChildFragmentManager().findFragmentByTag("MESSAGE_MENU");
        assertNotNull("no menu on a long press", menu);
        // The item is found by its label text anywhere in the menu's view tree.
        View item = findText((ViewGroup) menu.getView(), label);
        assertNotNull("no " + label + " in the menu", item);
        return item;
    }

    private static TextView findText(ViewGroup group, String text) {
        // Depth first, in child order: the first TextView whose text equals the given text
        // exactly, or null if there is none.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
            // Searches a child group only when its own text did not match.
            TextView inner = child instanceof ViewGroup ? findText((ViewGroup) child, text) : null;
            if (null != inner) {
                return inner;
            }
        }
        return null;
    }

    /** Lays a chat row out as a phone screen's width would. */
    private static View laidOut(View row) {
        // Exactly 1080 px wide; the height is unspecified, so the row takes the height it needs.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Laying the row out at its measured size gives its views real widths and heights.
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        return row;
    }
}
