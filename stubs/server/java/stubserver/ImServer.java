package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The IM socket. A client first sends the handshake (type 1, SignedRequest: secret = its access
 * token, signature = base64(MD5(secret + timestamp + nonce))); a good one is answered with a
 * type 1 frame, a bad one closes the connection. Pings (type 4) are answered with a ping. Chat,
 * call and post messages (types 2, 5, 6; the message JSON of ChatMessage2) are passed to the
 * target user, or to each member of the target discussion, and to the sender's other
 * connections; a user with no connection gets them kept for the offline-messages endpoint.
 * Messages to a service account (to_type APP) are only kept in the history. Read
 * acks with ack_forward 1 go only to the sender's other connections. Bodies may be AES encrypted
 * as the app's AesCrypto does (key and IV = MD5 of the user's password): such a sender's
 * messages are decrypted, and a connection that sends encrypted gets encrypted bodies.
 */
final class ImServer {

    private final Store store;
    private final Map<String, List<Conn>> online = new ConcurrentHashMap<>();
    private final List<Conn> all = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;
    private volatile boolean running;

    ImServer(Store store) {
        this.store = store;
    }

    int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        running = true;
        Thread accept = new Thread(this::acceptLoop, "stub-im-accept");
        accept.setDaemon(true);
        accept.start();
        return serverSocket.getLocalPort();
    }

    void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Conn c : all) {
            c.close();
        }
    }

    /** Whether the user has an open, handshaken connection. */
    boolean isOnline(String userId) {
        List<Conn> conns = online.get(userId);
        return conns != null && !conns.isEmpty();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
                Conn conn = new Conn(socket);
                all.add(conn);
                Thread t = new Thread(conn, "stub-im-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passes the message to every connection of the user but the one it came from; with none
     * open it is kept for the offline endpoint (unless it only went back to the sender).
     * Callers hold the store's lock. Returns whether a connection got it.
     */
    boolean deliver(String userId, JsonObject message, Conn except) {
        boolean sent = false;
        List<Conn> conns = online.get(userId);
        if (conns != null) {
            for (Conn c : conns) {
                if (c != except) {
                    sent |= c.sendMessage(Frame.POST, message);
                }
            }
        }
        if (!sent && (except == null || !userId.equals(except.userId))) {
            Store.UserRec user = store.user(userId);
            if (user != null) {
                user.offline.add(message);
            }
        }
        return sent;
    }

    /**
     * A server notice (body_type NOTICE; the body's notice_type names its kind) from the system
     * account "from" to every connection of the user, or kept for the offline endpoint. Callers
     * hold the store's lock.
     */
    static void sendNotice(Store store, String from, String userId, JsonObject body) {
        JsonObject message = new JsonObject();
        message.addProperty("id", store.newId());
        message.addProperty("from", from);
        message.addProperty("from_type", "USER");
        message.addProperty("from_domain", store.domainId);
        message.addProperty("to", userId);
        message.addProperty("to_type", "USER");
        message.addProperty("to_domain", store.domainId);
        message.addProperty("body_type", "NOTICE");
        message.addProperty("delivery_time", System.currentTimeMillis());
        message.add("body", body.deepCopy());
        if (store.im != null) {
            store.im.deliver(userId, message, null);
        } else if (store.user(userId) != null) {
            store.user(userId).offline.add(message);
        }
    }

    /** A user as the notices name one: {user_id, domain_id, name, avatar}. */
    static JsonObject profile(Store.UserRec user) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", user.id());
        o.addProperty("domain_id", Json.str(user.json, "domain_id"));
        o.addProperty("name", Json.str(user.json, "name"));
        o.addProperty("avatar", Json.str(user.json, "avatar"));
        return o;
    }

    final class Conn implements Runnable {

        final Socket socket;
        final OutputStream out;
        volatile String userId;
        volatile boolean encrypts;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            this.encrypts = store.encryptImSocket;
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
                Frame frame;
                while ((frame = Frame.read(in)) != null) {
                    if (!handle(frame)) {
                        break;
                    }
                }
            } catch (IOException e) {
                // the connection went away
            } finally {
                close();
            }
        }

        /** False closes the connection. */
        private boolean handle(Frame frame) {
            switch (frame.type) {
                case Frame.HANDSHAKE:
                    return handshake(frame);
                case Frame.PING:
                    JsonObject pong = new JsonObject();
                    pong.addProperty("timestamp", System.currentTimeMillis());
                    return send(Frame.of(Frame.PING, pong.toString().getBytes(StandardCharsets.UTF_8)));
                case Frame.CHAT:
                case Frame.CALL:
                case Frame.POST:
                    if (userId == null) {
                        return false;
                    }
                    synchronized (store) {
                        route(frame);
                    }
                    return true;
                default:
                    // system and control frames only go from the server to clients
                    return true;
            }
        }

        private boolean handshake(Frame frame) {
            JsonObject request = parse(new String(frame.body, StandardCharsets.UTF_8));
            if (request == null) {
                return false;
            }
            String secret = Json.str(request, "secret");
            String expected = Base64.getEncoder().encodeToString(Frame.md5(
                    (secret + Json.str(request, "timestamp") + Json.str(request, "nonce")).getBytes(StandardCharsets.UTF_8)));
            Store.Token token;
            synchronized (store) {
                token = store.session(secret);
            }
            if (token == null || token.temporary || !expected.equals(Json.str(request, "signature"))) {
                return false;
            }
            if (userId != null) {
                unregister();
            }
            userId = token.userId;
            online.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(this);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 0);
            answer.addProperty("user_id", userId);
            answer.addProperty("client_id", token.clientId);
            answer.addProperty("timestamp", System.currentTimeMillis());
            return send(Frame.of(Frame.HANDSHAKE, answer.toString().getBytes(StandardCharsets.UTF_8)));
        }

        private void route(Frame frame) {
            JsonObject message = readBody(frame.body);
            if (message == null) {
                return;
            }
            String from = Json.str(message, "from");
            if (from != null && !from.equals(userId)) {
                return; // nobody sends as someone else
            }
            message.addProperty("from", userId);
            if (Json.lng(message, "delivery_time", 0) <= 0) {
                message.addProperty("delivery_time", System.currentTimeMillis());
            }
            if (Json.str(message, "id") == null) {
                message.addProperty("id", store.newId());
            }
            String to = Json.str(message, "to");
            String toType = Json.str(message, "to_type");
            boolean ack = "ACK".equalsIgnoreCase(Json.str(message, "body_type"));
            JsonObject body = Json.obj(message, "body");
            List<String> targets = new ArrayList<>();
            if (ack && Json.lng(body, "ack_forward", 0) == 1) {
                // read on this device: only the user's other devices hear of it
            } else if ("DISCUSSION".equalsIgnoreCase(toType)) {
                Store.DiscussionRec d = store.discussions.get(to);
                if (d == null || !d.isMember(userId)) {
                    return;
                }
                if (ack) {
                    d.states.put(userId, "READ");
                }
                for (String member : d.memberIds()) {
                    if (!member.equals(userId)) {
                        targets.add(member);
                    }
                }
            } else if ("BING".equalsIgnoreCase(toType)) {
                // a reply (or its withdrawal) goes to the bing's other participants
                List<String> participants = BingRoutes.participants(store, to);
                if (!participants.contains(userId)) {
                    return;
                }
                for (String participant : participants) {
                    if (!participant.equals(userId)) {
                        targets.add(participant);
                    }
                }
            } else if (store.user(to) != null) {
                targets.add(to);
            } else if (!"APP".equalsIgnoreCase(toType) || !store.apps.containsKey(to)) {
                return;
            }
            // a service account (APP) keeps what it is sent (menu events, texts) in the history
            store.messages.add(message);
            for (String target : targets) {
                boolean got = deliverTyped(frame.type, target, message);
                if (!ack && "DISCUSSION".equalsIgnoreCase(toType)) {
                    store.discussions.get(to).states.put(target, got ? "RECEIVED" : "UNRECEIVED");
                }
            }
            List<Conn> mine = online.get(userId);
            if (mine != null) {
                for (Conn c : mine) {
                    if (c != this) {
                        c.sendMessage(frame.type, message);
                    }
                }
            }
        }

        private boolean deliverTyped(int type, String target, JsonObject message) {
            if (type == Frame.POST) {
                return deliver(target, message, this);
            }
            boolean sent = false;
            List<Conn> conns = online.get(target);
            if (conns != null) {
                for (Conn c : conns) {
                    sent |= c.sendMessage(type, message);
                }
            }
            return sent;
        }

        private JsonObject readBody(byte[] bytes) {
            String text = new String(bytes, StandardCharsets.UTF_8).trim();
            if (!text.startsWith("{")) {
                Store.UserRec user = store.user(userId);
                byte[] plain = user == null ? null : aes(Cipher.DECRYPT_MODE, user.password, bytes);
                if (plain == null) {
                    return null;
                }
                encrypts = true;
                text = new String(plain, StandardCharsets.UTF_8);
            }
            return parse(text);
        }

        boolean sendMessage(int type, JsonObject message) {
            byte[] body = message.toString().getBytes(StandardCharsets.UTF_8);
            if (encrypts) {
                Store.UserRec user = store.user(userId);
                byte[] secret = user == null ? null : aes(Cipher.ENCRYPT_MODE, user.password, body);
                if (secret == null) {
                    return false;
                }
                body = secret;
            }
            return send(Frame.of(type, body));
        }

        /** The whole frame in one write, as the app's reader expects. */
        boolean send(Frame frame) {
            synchronized (this) {
                try {
                    out.write(frame.encode());
                    out.flush();
                    return true;
                } catch (IOException e) {
                    close();
                    return false;
                }
            }
        }

        void close() {
            unregister();
            all.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private void unregister() {
            String id = userId;
            if (id != null) {
                List<Conn> conns = online.get(id);
                if (conns != null) {
                    conns.remove(this);
                }
            }
        }
    }

    private static JsonObject parse(String text) {
        try {
            JsonElement e = new JsonParser().parse(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** AES/CBC/PKCS5Padding with key and IV = MD5(password), as the app's AesCrypto; null on failure. */
    static byte[] aes(int mode, String password, byte[] data) {
        if (password == null) {
            return null;
        }
        try {
            byte[] key = Frame.md5(password.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
