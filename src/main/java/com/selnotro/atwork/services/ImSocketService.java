/*
 * Keeps one IM socket link alive. Connect, handshake, writes, pings and close are queued one at a
 * time on a single io thread, received frames arrive on a separate reader thread, and chat-list
 * and UI work is posted to the main looper. The state these threads share lives in static volatile
 * fields. A link counts as usable only after the server answers the SignedRequest: that answer
 * sets sLoggedIn, resends the entries still marked Sending and starts the offline fetch. A failed
 * connect or write closes the link and queues a delayed retry, and the heartbeat alarm replaces a
 * link whose pongs stopped.
 */
package com.selnotro.atwork.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.helper.MessageFetchManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.AbstractMessage;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.newmessage.MapPayloadMessage;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.PingMessage;
import com.selnotro.atwork.infrastructure.newmessage.SignedRequest;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.MessageJsonUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.dispatch.ChatListManager;
import com.selnotro.atwork.modules.chat.listener.MessageReceiver;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.chat.receipt.PendingSendManager;
import com.selnotro.atwork.modules.main.home.NetworkErrorBanner;
import com.selnotro.atwork.services.support.AlarmScheduler;
import com.selnotro.atwork.socket.ConnectionManager;
import com.selnotro.atwork.socket.LinkConnection;
import com.selnotro.atwork.socket.MessageDigester;
import com.selnotro.atwork.socket.MessageListener;
import com.selnotro.atwork.socket.SocketConnection;
import com.selnotro.atwork.socket.decode.OutboundEncoder;
import com.selnotro.atwork.socket.encode.DigestEncodeStage;
import com.selnotro.atwork.socket.encode.HeaderEncodeStage;
import com.selnotro.atwork.socket.encode.MessageEncodeStage;
import com.selnotro.atwork.socket.encode.QosEncodeStage;
import com.selnotro.atwork.socket.encode.TypeEncodeStage;
import com.selnotro.atwork.socket.packet.Packet;
import com.selnotro.atwork.socket.pipeline.PacketStage;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The IM socket link: connects with ConnectionManager to the IM host and port of the settings
 * file, handshakes with a SignedRequest (secret = the access token), keeps the link with pings on
 * every heartbeat alarm, reconnects on ACTION_IM_RECONNECT, hands each received message to
 * ChatListManager and sends the app's messages. Messages given while the link is down stay
 * pending (PendingSendManager) and go out once the next handshake is answered; the messages the
 * server kept meanwhile are fetched then (MessageFetchManager).
 */
public class ImSocketService extends Service {

    private static final String TAG = "IM_SOCKET:";

    /**
     * This action is used both for the local broadcast caught by mReconnectReceiver and for the
     * service intent that onStartCommand treats as a forced reconnect.
     */
    public static final String ACTION_IM_RECONNECT = "ACTION_IM_RECONNECT";

    /**
     * The heartbeat broadcast is registered with the context itself, not with
     * LocalBroadcastManager.
     */
    public static final String ACTION_HEART_BEAT = "ACTION_HEART_BEAT";

    /**
     * Without a pong for this long the link counts as dead and is opened again.
     */
    private static final long PONG_TIMEOUT = 2L * AppConfig.HEART_BEAT_INTERVAL + 5000L;

    /**
     * Connects, writes and closes one at a time, in order.
     */
    private static final ExecutorService sIoExecutor = Executors.newSingleThreadExecutor();

    /**
     * Carries received chat messages, sent-message reports and the offline fetch to the main
     * thread, and delays the retries.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Held while close resets the link state and shuts the connection, so two closes cannot
     * interleave those steps.
     */
    private static final Object sLock = new Object();

    /**
     * The handshake was answered on the open link.
     */
    private static volatile boolean sLoggedIn = false;

    /**
     * Records the last sign of life: it is set on connect, on each pong and when the handshake is
     * answered, and heartBeat measures PONG_TIMEOUT from it.
     */
    private static volatile long sLastPongTime = 0;

    /**
     * Points at the reader thread of the current link. close resets it to null, so a reader of an
     * older link that fails later sees it is not current.
     */
    private static volatile Thread sReceiveThread;

    /**
     * Non-null while the service exists; scheduleReconnect checks it so that no retry starts after
     * onDestroy.
     */
    private static volatile ImSocketService sInstance;

    /**
     * A local ACTION_IM_RECONNECT broadcast becomes a forced reconnect through onStartCommand.
     */
    private final BroadcastReceiver mReconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reconnect(context);
        }
    };

    /**
     * Each heartbeat alarm broadcast runs one heartBeat check.
     */
    private final BroadcastReceiver mHeartBeatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            heartBeat(context);
        }
    };

    /**
     * Starts the service, which opens the link if none is open.
     */
    public static void startService(Context context) {
        // The intent carries no action, so onStartCommand connects without force and leaves an
        // open link alone.
        context.startService(new Intent(context, ImSocketService.class));
    }

    /**
     * Closes the link and opens it again.
     */
    public static void reconnect(Context context) {
        Intent intent = new Intent(context, ImSocketService.class);
        intent.setAction(ACTION_IM_RECONNECT);
        context.startService(intent);
    }

    /**
     * Closes the link (logout); nothing reconnects until the service is started again.
     */
    public static void closeConnection() {
        // Queued on the io thread, so it runs only after any connect or write queued before it.
        sIoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                close();
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }

    public static boolean isConnected() {
        // True only when the handshake was answered and the connection manager reports a
        // connected, unclosed link.
        return sLoggedIn && ConnectionManager.getInstance().isConnected() && !ConnectionManager.getInstance().isClosed();
    }

    /**
     * Sends the message over the link. A message that cannot go out now stays pending and the link
     * is opened again; pending messages are sent after the next handshake.
     */
    public static void sendMessage(final ChatMessage2 message) {
        sIoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                // The choice is made on the io thread, so any connect or close queued earlier has
                // already taken effect.
                if (sLoggedIn) {
                    write(message);
                } else {
                    LogUtil.e(TAG, "not connected, message kept pending: " + message.deliveryId);
                    // Runs inline because this is already the io thread; without force it returns
                    // at once if a socket is open.
                    connect(AtworkApplication.appContext, false);
                }
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        LocalBroadcastManager.getInstance(this).registerReceiver(mReconnectReceiver, new IntentFilter(ACTION_IM_RECONNECT));
        registerReceiver(mHeartBeatReceiver, new IntentFilter(ACTION_HEART_BEAT));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system may pass when it restarts this sticky service, counts as
        // a plain start rather than a forced reconnect.
        final boolean force = null != intent && ACTION_IM_RECONNECT.equals(intent.getAction());
        final Context context = getApplicationContext();
        sIoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                connect(context, force);
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart runs a new connect.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReconnectReceiver);
        unregisterReceiver(mHeartBeatReceiver);
        // Cleared before the close is queued, so a retry still posted on the main handler finds no
        // instance and does nothing.
        sInstance = null;
        closeConnection();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Gets each received message, on its frame's own receiver thread.
     */
    private static final MessageListener sReceiver = new MessageListener() {
        @Override
        public void onMessageReceived(AbstractMessage message) {
            dispatchReceived(message);
        }
    };

    /**
     * Runs on the reader thread. Message types other than these three are ignored, and only chat
     * messages are passed on, on the main thread.
     */
    private static void dispatchReceived(final AbstractMessage message) {
        if (message instanceof SignedRequest) {
            onHandshakeAnswered();

        } else if (message instanceof PingMessage) {
            // A PingMessage from the server counts as the pong for our ping.
            sLastPongTime = System.currentTimeMillis();

        } else if (message instanceof ChatMessage2) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MobileDispatcher.IxnodorThreadStart();
                    ChatListManager.receiveMessage((ChatMessage2) message);
                    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                }
            });
        }
    }

    /**
     * Runs on the io thread. With force an open link is closed first.
     */
    private static void connect(Context context, boolean force) {
        // When the user is signed out, no link is opened and nothing is rescheduled.
        if (!AccountManager.getInstance().isLogin(context)) {
            return;
        }
        ConnectionManager manager = ConnectionManager.getInstance();
        // Without force, an open link is kept even if its handshake is still unanswered.
        if (!force && manager.isConnected() && !manager.isClosed()) {
            return;
        }
        // Closing first also resets sLoggedIn and drops the old reader thread as current.
        close();

        String accessToken = AccountManager.getInstance().getAccessToken(context);
        // With no token the link stays closed and no retry is scheduled.
        if (StringUtils.isEmpty(accessToken)) {
            return;
        }
        try {
            manager.setConnection(AppConfig.isIesEnabled ? new LinkConnection() : new SocketConnection());
            manager.connect(context, sMainHandler, new InetSocketAddress(AppConfig.IM_HOST, AppConfig.IM_PORT), false);
            // Counts the fresh link as alive, so the pong timeout is measured from now rather than
            // from an older link.
            sLastPongTime = System.currentTimeMillis();
            // The reader starts before the handshake is sent, so the server's answer is read as
            // soon as it arrives.
            startReceiving();

            SignedRequest request = SignedRequest.create()
                    .setSecret(accessToken)
                    .setClientId(AccountManager.getInstance().getLoginToken(context).clientId)
                    .setDeviceId(AccountManager.getInstance().getDeviceId(context))
                    .setTenantId(AccountManager.getInstance().getLoginUserDomainId(context))
                    .signRequest();
            // sLoggedIn stays false here; it becomes true only when the answer comes back through
            // dispatchReceived.
            manager.send(encode(request));

            // Arms the heartbeat alarm, and heartBeat re-arms it after each run.
            AlarmScheduler.startHeartBeat(context);
            LogUtil.e(TAG, "connected to " + AppConfig.IM_HOST + ":" + AppConfig.IM_PORT);
        } catch (Exception e) {
            // A failure in connecting, starting the reader or sending the handshake undoes the
            // partial link and retries after the delay.
            LogUtil.e(TAG, "connect failed", e);
            close();
            scheduleReconnect();
        }
    }

    private static void startReceiving() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                try {
                    ConnectionManager.getInstance().startReceiving(sReceiver);
                } catch (Exception e) {
                    LogUtil.e(TAG, "receiving stopped: " + e.getMessage());
                    // Only the current reader decides that the link is lost.
                    if (Thread.currentThread() == sReceiveThread) {
                        sLoggedIn = false;
                        scheduleReconnect();
                    }
                }
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        }, "im-socket-receive");
        // As a daemon thread, a blocked reader does not keep the process from exiting.
        thread.setDaemon(true);
        // Recorded before start, so the thread's own identity check already sees itself as
        // current.
        sReceiveThread = thread;
        thread.start();
    }

    /**
     * The server answered the handshake: the pending messages go out now.
     */
    private static void onHandshakeAnswered() {
        // Called from the reader thread; moving to the io thread orders the login flag and the
        // resends with other queued connects and writes.
        sIoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                sLoggedIn = true;
                sLastPongTime = System.currentTimeMillis();
                NetworkErrorBanner.broadcastImRecovered(AtworkApplication.appContext);
                // Entries are collected first and written after the walk, so no write runs inside
                // forEachPending.
                final List<PostMessage> pending = new ArrayList<>();
                PendingSendManager.getInstance().forEachPending(new PendingSendManager.EntryConsumer<PostMessage>() {
                    @Override
                    public void accept(PostMessage value) {
                        // Only entries still marked Sending are resent; the others stay in the
                        // pending store untouched.
                        if (MessageStatus.Sending.equals(value.chatStatus)) {
                            pending.add(value);
                        }
                    }
                });
                for (PostMessage message : pending) {
                    write(message);
                }
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MobileDispatcher.IxnodorThreadStart();
                        fetchOfflineMessages();
                        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                    }
                });
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }

    /**
     * Runs on the main thread once the link is up: the messages the server kept while no link was
     * open, newer than the last message the sessions show, are received as if they came over it.
     */
    private static void fetchOfflineMessages() {
        // Stays -1 when no session has a last message. Example: sessions at 1000 and 2500 with a
        // last message id and one at 9000 without give 2500.
        long lastSeen = -1;
        for (ChatSession session : ChatDataStore.getInstance().getSessions()) {
            if (null != session.lastMessageId) {
                lastSeen = Math.max(lastSeen, session.lastTimestamp);
            }
        }
        MessageFetchManager.getInstance().fetchOfflineMessages(AtworkApplication.appContext, lastSeen, new MessageReceiver() {
            @Override
            public void onMessageReceived(ChatMessage2 message) {
                ChatListManager.receiveMessage(message);
            }
        });
    }

    /**
     * Runs on the io thread.
     */
    private static void write(final ChatMessage2 message) {
        // A failed send closes the link and retries later, and ChatListManager is not told about
        // that message.
        try {
            ConnectionManager.getInstance().send(encode(message));
        } catch (Exception e) {
            LogUtil.e(TAG, "send failed: " + message.deliveryId, e);
            close();
            scheduleReconnect();
            return;
        }
        // A successful send is reported on the main thread.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                ChatListManager.onMessageSent(message);
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }

    private static void heartBeat(final Context context) {
        sIoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                // When the user is signed out, the alarm is not re-armed, so the heartbeats stop.
                if (!AccountManager.getInstance().isLogin(context)) {
                    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                    return;
                }
                // No answered handshake, or no pong for longer than PONG_TIMEOUT, forces a new
                // link. Example: a 30000 ms interval gives a 65000 ms timeout, so a last pong at
                // t=0 forces a reconnect at the first check after t=65000.
                if (!sLoggedIn || System.currentTimeMillis() - sLastPongTime > PONG_TIMEOUT) {
                    connect(context, true);
                } else {
                    try {
                        ConnectionManager.getInstance().send(encode(new PingMessage()));
                    } catch (Exception e) {
                        LogUtil.e(TAG, "ping failed", e);
                        // A failed ping forces a new link as well.
                        connect(context, true);
                    }
                }
                // Re-armed after every check while the user is signed in, whichever branch ran.
                AlarmScheduler.startHeartBeat(context);
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }

    private static void scheduleReconnect() {
        // The IM error for the banner is broadcast at once, while the retry itself waits 5000 ms.
        NetworkErrorBanner.broadcastImError(AtworkApplication.appContext);
        sMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                // The retry is skipped when the service was destroyed or the link came back in the
                // meantime.
                if (null != sInstance && !isConnected()) {
                    reconnect(AtworkApplication.appContext);
                }
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        }, 5000);
    }

    /**
     * Runs on the io thread.
     */
    private static void close() {
        synchronized (sLock) {
            // The state is reset before the close attempt, so even a failing close leaves the link
            // marked down.
            sLoggedIn = false;
            sReceiveThread = null;
            try {
                if (ConnectionManager.getInstance().isConnected() || !ConnectionManager.getInstance().isClosed()) {
                    ConnectionManager.getInstance().close();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "close failed", e);
            }
        }
    }

    /**
     * The frame of the message: type, qos, body, digest of the body, then the header.
     */
    static Packet encode(AbstractMessage message) {
        // New stage objects are built per call, and each stage gets the packet returned by the one
        // before it.
        PacketStage[] stages = {
                new TypeEncodeStage(),
                new QosEncodeStage(),
                new MessageEncodeStage(new OutboundEncoder()),
                new DigestEncodeStage(new BodyDigester()),
                new HeaderEncodeStage()
        };
        Packet packet = Packet.fromMessage(message);
        for (PacketStage stage : stages) {
            packet = stage.process(packet);
        }
        return packet;
    }

    /**
     * MD5 of the message JSON, the digest the server's frames carry too; messages without a JSON
     * body carry none.
     */
    static final class BodyDigester implements MessageDigester {
        @Override
        public byte[] digest(AbstractMessage message) {
            // Such messages get an empty digest of length 0.
            if (!(message instanceof MapPayloadMessage)) {
                return new byte[0];
            }
            try {
                // MD5 yields 16 bytes, well within the one-byte digest length.
                return MessageDigest.getInstance("MD5").digest(MessageJsonUtil.toJson((MapPayloadMessage) message).getBytes(Charset.forName("UTF-8")));
            } catch (NoSuchAlgorithmException e) {
                // Falls back to an empty digest instead of failing the encoding.
                return new byte[0];
            }
        }
    }
}
