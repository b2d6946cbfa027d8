package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The wallet: account, mobile binding by secure code, the pay password, and red envelopes (sent
 * from the balance, grabbed by the receivers, refunded when they expire). Amounts are in cents.
 * The secure code goes to the phone: here it is printed on the server's console. A sent envelope
 * reaches the conversation as a RED_ENVELOPE chat message from the giver; grabs and refunds are
 * told to the giver (and the grabber) by MONEY notices, which the app turns into chat tips.
 */
final class WalletRoutes {

    static final int WRONG_PAY_PASSWORD = 207006;
    static final int INSUFFICIENT_BALANCE = 207007;
    static final int WRONG_SECURE_CODE = 207010;
    static final int INVALID_CAPTCHA_KEY = 207011;
    static final int NOT_RECEIVER = 207012;
    static final int NOT_BOUND_PHONE = 207013;
    static final int ENVELOPE_EXPIRED = 207040;
    static final int ENVELOPE_EMPTY = 207042;
    static final int ENVELOPE_GRABBED = 207043;

    static final long CODE_TTL = 10 * 60 * 1000L;
    static final long ENVELOPE_TTL = 24 * 3600 * 1000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    private WalletRoutes() {
    }

    static void register(Router r) {
        // QueryWalletAccountResponse{result: PointsAccount{fortunes,integration,phone}}
        r.get("wallet/account", req -> {
            Store.UserRec me = req.store.requireUser(req.auth().userId);
            JsonObject account = new JsonObject();
            account.addProperty("fortunes", Json.lng(me.wallet, "fortunes", 0));
            account.addProperty("integration", Json.lng(me.wallet, "integration", 0));
            account.addProperty("phone", Json.str(me.wallet, "phone") == null ? "" : Json.str(me.wallet, "phone"));
            return Res.ok(account);
        });

        r.post("wallet/users/{u}/secure-codes", req -> {
            Store.UserRec me = UserRoutes.self(req, req.p("u"));
            String phone = Json.str(req.json(), "phone");
            if (phone == null || !phone.matches("\\+?[0-9]{5,15}")) {
                throw ApiError.fail(400, "Invalid phone number");
            }
            JsonObject code = new JsonObject();
            code.addProperty("phone", phone);
            code.addProperty("code", req.store.digits(6));
            code.addProperty("expire_time", System.currentTimeMillis() + CODE_TTL);
            req.store.secureCodes.put(me.id(), code);
            System.out.println("[stub server] secure code for " + phone + ": " + Json.str(code, "code"));
            return Res.ok();
        });

        // PhoneCodeRequest{phone,code} -> result{captcha_key}
        r.post("wallet/users/{u}/secure-codes/verify", req -> {
            Store.UserRec me = UserRoutes.self(req, req.p("u"));
            JsonObject body = req.json();
            JsonObject code = req.store.secureCodes.get(me.id());
            if (code == null || Json.lng(code, "expire_time", 0) < System.currentTimeMillis()
                    || !Json.str(code, "phone").equals(Json.str(body, "phone"))
                    || !Json.str(code, "code").equals(Json.str(body, "code"))) {
                throw ApiError.fail(WRONG_SECURE_CODE, "The verification code is wrong or expired");
            }
            req.store.secureCodes.remove(me.id());
            String key = req.store.newId();
            JsonObject entry = new JsonObject();
            entry.addProperty("user_id", me.id());
            entry.addProperty("phone", Json.str(code, "phone"));
            entry.addProperty("expire_time", System.currentTimeMillis() + CODE_TTL);
            req.store.captchaKeys.put(key, entry);
            JsonObject result = new JsonObject();
            result.addProperty("captcha_key", key);
            return Res.ok(result);
        });

        // PasswordCaptchaRequest{password,captcha_key}: changes the bound phone. The app's change-mobile
        // screen sends the SMS code it got on the new phone as captcha_key (a verified key also works);
        // the pay password confirms it.
        r.post("wallet/users/{u}/mobile", req -> {
            Store.UserRec me = UserRoutes.self(req, req.p("u"));
            JsonObject body = req.json();
            checkPayPassword(me, Json.str(body, "password"));
            String given = Json.str(body, "captcha_key");
            String phone;
            JsonObject code = req.store.secureCodes.get(me.id());
            if (given != null && code != null && given.equals(Json.str(code, "code"))
                    && Json.lng(code, "expire_time", 0) >= System.currentTimeMillis()) {
                req.store.secureCodes.remove(me.id());
                phone = Json.str(code, "phone");
            } else if (given != null && req.store.captchaKeys.containsKey(given)) {
                phone = Json.str(captchaKey(req.store, me, given), "phone");
            } else {
                throw ApiError.fail(WRONG_SECURE_CODE, "The verification code is wrong or expired");
            }
            me.wallet.addProperty("phone", phone);
            return Res.ok();
        });

        // CaptchaPasswordRequest{captcha_key,new_password}: the verified phone sets the pay password
        // (binding it when none is bound: the bind-mobile flow; it must be the bound one otherwise:
        // the find-password flow).
        r.post("wallet/users/{u}/password/captcha", req -> {
            Store.UserRec me = UserRoutes.self(req, req.p("u"));
            JsonObject body = req.json();
            JsonObject key = captchaKey(req.store, me, Json.str(body, "captcha_key"));
            String bound = Json.str(me.wallet, "phone");
            if (bound != null && !bound.isEmpty() && !bound.equals(Json.str(key, "phone"))) {
                throw ApiError.fail(NOT_BOUND_PHONE, "This is not the mobile number bound to the wallet");
            }
            setPayPassword(me, Json.str(body, "new_password"));
            me.wallet.addProperty("phone", Json.str(key, "phone"));
            return Res.ok();
        });

        // ResetPasswordRequest{password,new_password}
        r.post("wallet/users/{u}/password", req -> {
            Store.UserRec me = UserRoutes.self(req, req.p("u"));
            JsonObject body = req.json();
            checkPayPassword(me, Json.str(body, "password"));
            setPayPassword(me, Json.str(body, "new_password"));
            return Res.ok();
        });

        // SendRedEnvelopeRequest: paid from the balance with the pay password -> result{envelope_id}.
        r.post("wallet/envelopes", req -> {
            Store.UserRec me = req.store.requireUser(req.auth().userId);
            JsonObject body = req.json();
            checkPayPassword(me, Json.str(body, "password"));
            long num = Json.lng(body, "total_num", 0);
            long money = Json.lng(body, "total_money", 0);
            if (num < 1 || money < num) {
                throw ApiError.fail(400, "Each share must be at least 0.01");
            }
            String to = Json.str(body, "to");
            String toType = Json.str(body, "to_type");
            if ("DISCUSSION".equalsIgnoreCase(toType)) {
                if (!req.store.requireDiscussion(to).isMember(me.id())) {
                    throw ApiError.fail(DiscussionRoutes.NOT_MEMBER, "Not a member of the discussion");
                }
            } else {
                req.store.requireUser(to);
                if (num != 1) {
                    throw ApiError.fail(400, "An envelope to one user has one share");
                }
            }
            long balance = Json.lng(me.wallet, "fortunes", 0);
            if (balance < money) {
                throw ApiError.fail(INSUFFICIENT_BALANCE, "Insufficient balance");
            }
            me.wallet.addProperty("fortunes", balance - money);
            String id = req.store.newId();
            JsonObject envelope = new JsonObject();
            envelope.addProperty("id", id);
            envelope.addProperty("from", me.id());
            envelope.addProperty("to", to);
            envelope.addProperty("to_type", toType);
            envelope.addProperty("envelope_type", Json.str(body, "envelope_type"));
            envelope.addProperty("total_num", num);
            envelope.addProperty("total_money", money);
            envelope.addProperty("remaining_num", num);
            envelope.addProperty("remaining_money", money);
            envelope.addProperty("remark", Json.str(body, "remark"));
            envelope.addProperty("create_time", System.currentTimeMillis());
            envelope.addProperty("expire_time", System.currentTimeMillis() + ENVELOPE_TTL);
            envelope.add("members", new JsonArray());
            req.store.envelopes.put(id, envelope);
            postEnvelopeMessage(req.store, me, envelope, Json.str(body, "to_domain"));
            JsonObject result = new JsonObject();
            result.addProperty("envelope_id", id);
            return Res.ok(result);
        });

        // GrabRedEnvelopeResponseJson{result:{amount}}; 207043 grabbed already, 207042 none
        // left, 207040 expired (the rest went back to the sender).
        r.get("wallet/envelopes/{id}/grab", req -> {
            Store.UserRec me = req.store.requireUser(req.auth().userId);
            JsonObject envelope = envelope(req.store, req.p("id"));
            String toType = Json.str(envelope, "to_type");
            boolean receiver = "DISCUSSION".equalsIgnoreCase(toType)
                    ? req.store.requireDiscussion(Json.str(envelope, "to")).isMember(me.id())
                    : me.id().equals(Json.str(envelope, "to"));
            if (!receiver) {
                throw ApiError.fail(NOT_RECEIVER, "This envelope is not for you");
            }
            for (JsonElement m : envelope.getAsJsonArray("members")) {
                if (me.id().equals(Json.str(m.getAsJsonObject(), "user_id"))) {
                    throw ApiError.fail(ENVELOPE_GRABBED, "You have already opened this envelope");
                }
            }
            if (expireIfDue(req.store, envelope)) {
                throw ApiError.fail(ENVELOPE_EXPIRED, "The envelope has expired");
            }
            long left = Json.lng(envelope, "remaining_num", 0);
            long money = Json.lng(envelope, "remaining_money", 0);
            if (left <= 0) {
                throw ApiError.fail(ENVELOPE_EMPTY, "All shares have been taken");
            }
            long amount;
            if (left == 1) {
                amount = money;
            } else if ("RANDOM".equalsIgnoreCase(Json.str(envelope, "envelope_type"))) {
                long max = Math.max(1, Math.min(money - (left - 1), 2 * money / left));
                amount = 1 + (long) (RANDOM.nextDouble() * max);
                amount = Math.min(amount, money - (left - 1));
            } else {
                amount = Json.lng(envelope, "total_money", 0) / Json.lng(envelope, "total_num", 1);
            }
            envelope.addProperty("remaining_num", left - 1);
            envelope.addProperty("remaining_money", money - amount);
            me.wallet.addProperty("fortunes", Json.lng(me.wallet, "fortunes", 0) + amount);
            JsonObject record = new JsonObject();
            record.addProperty("user_id", me.id());
            record.addProperty("domain_id", Json.str(me.json, "domain_id"));
            record.addProperty("create_time", System.currentTimeMillis());
            record.addProperty("amount", amount);
            record.addProperty("optimum", false);
            envelope.getAsJsonArray("members").add(record);
            grabNotice(req.store, envelope, me, left == 1);
            JsonObject result = new JsonObject();
            result.addProperty("amount", amount);
            return Res.ok(result);
        });

        // QueryRedEnvelopeGainDetailResponseJson{result:{amount,count,members:[RewardRecord]}};
        // the best share is marked optimum once all shares are taken.
        r.get("wallet/envelopes/{id}/gains", req -> {
            req.auth();
            JsonObject envelope = envelope(req.store, req.p("id"));
            expireIfDue(req.store, envelope);
            JsonArray members = envelope.getAsJsonArray("members").deepCopy();
            if (Json.lng(envelope, "remaining_num", 0) == 0 && members.size() > 1) {
                JsonObject best = null;
                for (JsonElement m : members) {
                    if (best == null || Json.lng(m.getAsJsonObject(), "amount", 0) > Json.lng(best, "amount", 0)) {
                        best = m.getAsJsonObject();
                    }
                }
                best.addProperty("optimum", true);
            }
            JsonObject result = new JsonObject();
            result.addProperty("amount", Json.lng(envelope, "total_money", 0));
            result.addProperty("count", Json.lng(envelope, "total_num", 0));
            result.add("members", members);
            return Res.ok(result);
        });
    }

    private static void setPayPassword(Store.UserRec me, String password) {
        if (password == null || !password.matches("[0-9]{6}")) {
            throw ApiError.fail(400, "The pay password must be 6 digits");
        }
        me.wallet.addProperty("pay_password", password);
    }

    private static void checkPayPassword(Store.UserRec me, String password) {
        String pay = Json.str(me.wallet, "pay_password");
        if (pay == null || pay.isEmpty() || !pay.equals(password)) {
            throw ApiError.fail(WRONG_PAY_PASSWORD, "Wrong pay password");
        }
    }

    private static JsonObject captchaKey(Store store, Store.UserRec me, String key) {
        JsonObject entry = key == null ? null : store.captchaKeys.remove(key);
        if (entry == null || !me.id().equals(Json.str(entry, "user_id")) || Json.lng(entry, "expire_time", 0) < System.currentTimeMillis()) {
            throw ApiError.fail(INVALID_CAPTCHA_KEY, "The verification has expired, verify the phone again");
        }
        return entry;
    }

    private static JsonObject envelope(Store store, String id) {
        JsonObject envelope = store.envelopes.get(id);
        if (envelope == null) {
            throw ApiError.fail(400, "no such envelope: " + id);
        }
        return envelope;
    }

    /** An envelope past its time gives what is left back to the sender, once. */
    private static boolean expireIfDue(Store store, JsonObject envelope) {
        if (Json.lng(envelope, "expire_time", Long.MAX_VALUE) > System.currentTimeMillis()) {
            return false;
        }
        long left = Json.lng(envelope, "remaining_money", 0);
        if (left > 0) {
            Store.UserRec sender = store.user(Json.str(envelope, "from"));
            if (sender != null) {
                sender.wallet.addProperty("fortunes", Json.lng(sender.wallet, "fortunes", 0) + left);
            }
            envelope.addProperty("remaining_money", 0);
            envelope.addProperty("remaining_num", 0);
            refundNotice(store, envelope, left);
        }
        return true;
    }

    /**
     * The envelope as a chat message of the giver in its conversation (body: transaction_id,
     * remark, rule), to every member, the giver's own devices included.
     */
    private static void postEnvelopeMessage(Store store, Store.UserRec giver, JsonObject envelope, String toDomain) {
        String toType = "DISCUSSION".equalsIgnoreCase(Json.str(envelope, "to_type")) ? "DISCUSSION" : "USER";
        JsonObject body = new JsonObject();
        body.addProperty("transaction_id", Json.str(envelope, "id"));
        body.addProperty("remark", Json.str(envelope, "remark"));
        body.addProperty("rule", Json.str(envelope, "envelope_type"));
        body.addProperty("my_name", Json.str(giver.json, "name"));
        body.addProperty("my_avatar", Json.str(giver.json, "avatar"));
        JsonObject message = new JsonObject();
        message.addProperty("id", store.newId());
        message.addProperty("from", giver.id());
        message.addProperty("from_type", "USER");
        message.addProperty("from_domain", store.domainId);
        message.addProperty("to", Json.str(envelope, "to"));
        message.addProperty("to_type", toType);
        message.addProperty("to_domain", toDomain == null ? store.domainId : toDomain);
        message.addProperty("body_type", "RED_ENVELOPE");
        message.addProperty("delivery_time", System.currentTimeMillis());
        message.add("body", body);
        store.messages.add(message);
        List<String> targets = new ArrayList<>();
        if ("DISCUSSION".equals(toType)) {
            targets.addAll(store.requireDiscussion(Json.str(envelope, "to")).memberIds());
        } else {
            targets.add(Json.str(envelope, "to"));
        }
        if (!targets.contains(giver.id())) {
            targets.add(giver.id());
        }
        for (String userId : targets) {
            send(store, userId, message);
        }
    }

    /** MONEY notice (operation RED_ENVELOPE, envelop_ops GRAB) to the giver and the grabber. */
    private static void grabNotice(Store store, JsonObject envelope, Store.UserRec grabber, boolean last) {
        JsonObject body = moneyBody(store, envelope, "RED_ENVELOPE");
        body.addProperty("envelop_ops", "GRAB");
        body.addProperty("envelop_operator_id", grabber.id());
        body.addProperty("envelop_operator_domain", store.domainId);
        body.addProperty("last_envelop", last);
        String giver = Json.str(envelope, "from");
        for (String userId : giver.equals(grabber.id()) ? Collections.singletonList(giver) : Arrays.asList(giver, grabber.id())) {
            send(store, userId, moneyMessage(store, grabber.id(), userId, "USER", body));
        }
    }

    /** MONEY notice (operation TRANSFER) to the giver: what was left of the expired envelope came back. */
    private static void refundNotice(Store store, JsonObject envelope, long amount) {
        JsonObject body = moneyBody(store, envelope, "TRANSFER");
        body.addProperty("transaction_amount", amount);
        body.addProperty("transaction_remark", Json.str(envelope, "remark"));
        String giver = Json.str(envelope, "from");
        String toType = "DISCUSSION".equalsIgnoreCase(Json.str(envelope, "to_type")) ? "DISCUSSION" : "USER";
        // from the giver to the envelope's conversation: the app shows the refund tip in that chat
        send(store, giver, moneyMessage(store, giver, Json.str(envelope, "to"), toType, body));
    }

    private static JsonObject moneyBody(Store store, JsonObject envelope, String operation) {
        JsonObject body = new JsonObject();
        body.addProperty("operation", operation);
        body.addProperty("transaction_id", Json.str(envelope, "id"));
        body.addProperty("transaction_user_id", Json.str(envelope, "from"));
        body.addProperty("transaction_domain_id", store.domainId);
        body.addProperty("conversation_id", Json.str(envelope, "to"));
        body.addProperty("conversation_type", "DISCUSSION".equalsIgnoreCase(Json.str(envelope, "to_type")) ? "DISCUSSION" : "USER");
        body.addProperty("conversation_domain_id", store.domainId);
        return body;
    }

    private static JsonObject moneyMessage(Store store, String from, String to, String toType, JsonObject body) {
        JsonObject message = new JsonObject();
        message.addProperty("id", store.newId());
        message.addProperty("from", from);
        message.addProperty("from_type", "USER");
        message.addProperty("from_domain", store.domainId);
        message.addProperty("to", to);
        message.addProperty("to_type", toType);
        message.addProperty("to_domain", store.domainId);
        message.addProperty("body_type", "MONEY");
        message.addProperty("delivery_time", System.currentTimeMillis());
        message.add("body", body.deepCopy());
        return message;
    }

    /** Over the IM link, or kept for the offline endpoint. */
    private static void send(Store store, String userId, JsonObject message) {
        if (store.im != null) {
            store.im.deliver(userId, message, null);
        } else if (store.user(userId) != null) {
            store.user(userId).offline.add(message);
        }
    }
}
