/*
 * Represents a voice chat message whose audio lives in a local .amr file keyed by delivery id.
 * fromMap builds received messages from a server map. Outgoing ones come from createVoice, which
 * resolves the display name and avatar and delegates to createVoiceWithAvatar, which loads the
 * file bytes and sets the sender-side status. toMap writes the duration, media id, org id and burn
 * settings back into a body map.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import android.content.Context;
import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.translate.XunfeiResult;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.file.Base64Bytes;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class VoiceMessage extends PostMessage implements FileStatusSettable, MediaIdentifiable {
    @Expose
    public int duration;
    @Expose
    public boolean play;
    @Expose
    public String mediaId;

    @Expose
    public FileStatus fileStatus;

    public byte[] content;
    public boolean playing;

    /**
     * Holds the speech-to-text result and its language; null until setTranslation is first called.
     */
    @Expose
    public XunfeiResult mVoiceTranslateStatus;

    /**
     * Every instance, including those built by fromMap, starts with the offset-adjusted current
     * time as its delivery time.
     */
    public VoiceMessage() {
        deliveryTime = DateUtils.getCurrentTimeWithOffset();
    }

    @SuppressWarnings("unchecked")
    public static VoiceMessage fromMap(Map<String, Object> map) {
        VoiceMessage message = new VoiceMessage();
        message.parseCommon(map);

        // The body entry is cast unchecked, and a map lacking body gives null here, which makes
        // the containsKey call below throw.
        Map<String, Object> body = (Map<String, Object>)map.get("body");
        message.parseBaseBody(body);
        if (body.containsKey("duration")) {
            // JSON numbers arrive as Double, so a duration of 12.0 becomes 12; a missing key
            // leaves duration at 0.
            message.duration = ((Double)body.get("duration")).intValue();
        }

        message.mediaId = (String)body.get("media_id");

        if (body.containsKey("source")) {
            message.source = (String)body.get("source");
        }

        if (body.containsKey("org_id")) {
            message.mOrgId = (String)body.get("org_id");
        }


        // Burn settings are read only when the deletion policy parsed earlier is non-empty and the
        // body carries a burn map.
        if (!StringUtils.isEmpty(message.mDeletionPolicy) && body.containsKey("burn")) {
            message.mBurnInfo = BurnInfo.fromMap((Map<String, Object>) body.get("burn"));
        }

        return message;
    }

    public static VoiceMessage createVoiceWithAvatar(Context context,
                                       String deliveryId,
                                       int duration,
                                       ShowListItem from,
                                       String to,
                                       ChatType fromType,
                                       ChatType toType,
                                       String toDomain,
                                       String myAvatar,
                                       String myName,
                                       MessageBodyType mBodyType,
                                       String orgId, boolean burnEnable, long burnCounts, long deletionOn) {
        VoiceMessage msg = new VoiceMessage();

        msg.deliveryId = deliveryId;
        // Reads the recording from <deliveryId>.amr in the voice directory, so the audio is
        // expected there before this call, for example via saveVoiceFile.
        msg.content = readContent(context, deliveryId);
        msg.duration = duration;
        // Sender id, avatar and name come from the from item, while the display avatar and name
        // below come from the separate parameters.
        msg.from = from.getId();
        msg.mMyAvatar = from.getAvatar();
        msg.mMyName = from.getTitle();

        msg.to = to;
        // A freshly built outgoing message starts as sent by this user, in Sending state, already
        // fully read, with its file marked as sending.
        msg.chatSendType = ChatSendType.SENDER;
        msg.chatStatus = MessageStatus.Sending;
        msg.read = ReadStatus.AbsolutelyRead;
        msg.fileStatus = FileStatus.SENDING;

        msg.mBodyType = mBodyType;

        msg.mFromType = fromType;
        msg.mToType = toType;
        msg.mToDomain = toDomain;
        msg.mOrgId = orgId;

        msg.mDisplayAvatar = myAvatar;
        msg.mDisplayName = myName;


        // With burn enabled, burnCounts becomes the burn read time, the deletion policy is set to
        // LOGICAL and deletionOn is stored; otherwise no burn info is set.
        if(burnEnable) {
            msg.mBurnInfo = new BurnInfo();
            msg.mBurnInfo.mReadTime = burnCounts;

            msg.mDeletionPolicy = "LOGICAL";

            msg.mDeletionOn = deletionOn;
        }

        return msg;
    }

    public static VoiceMessage createVoice(Context context,
                                       String deliveryId,
                                       int duration,
                                       ShowListItem from,
                                       String to,
                                       ChatType fromType,
                                       ChatType toType,
                                       String toDomain,
                                       MessageBodyType mBodyType,
                                       String orgId,
                                       ShowListItem showListItem, boolean burnEnable, long burnCounts, long deletionOn) {


        // A null showListItem gives empty strings, not null, for the display title and avatar.
        String showListItemTitle = "";
        String showListItemAvatar = "";
        if (null != showListItem) {
            showListItemTitle = showListItem.getTitle();
            showListItemAvatar = showListItem.getAvatar();
        }

        // The title and avatar fill the myName and myAvatar slots, so they become the display name
        // and avatar.
        return createVoiceWithAvatar(context, deliveryId, duration, from, to, fromType, toType, toDomain, showListItemAvatar, showListItemTitle, mBodyType, orgId, burnEnable, burnCounts, deletionOn);
    }

    private static byte[] readContent(Context context, String deliveryId) {
        return Base64Bytes.readBytes(getAmrPath(context, deliveryId));
    }

    @Override
    public void prepareToSend(Context context,
                     String from,
                     String to,
                     String toDomain,
                     ChatType fromType,
                     ChatType toType,
                     MessageBodyType type,
                     String orgId,
                     ShowListItem target,
                     String myName,
                     String myAvatar) {
        // The path is fixed from deliveryId before the base call, and the bytes are read first, so
        // whatever the file held beforehand is written back to that same path.
        String amrPath = getAmrPath(context, deliveryId);
        byte[] bytes = Base64Bytes.readBytes(amrPath);
        super.prepareToSend(context, from, to, toDomain, fromType, toType, type, orgId, target, myName, myAvatar);

        // write the voice file back after the base send
        Base64Bytes.writeBytes(amrPath, bytes);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> body = new HashMap<>();

        // duration and media_id are always written, even when mediaId is null; org_id is written
        // only when non-empty, and burn only when burn is enabled.
        body.put("duration", duration);
        body.put("media_id", mediaId);
        if(!TextUtils.isEmpty(mOrgId)){
            body.put("org_id", mOrgId);
        }

        if (isBurnEnabled()) {
            body.put("burn", mBurnInfo.toMap());
        }

        putCommon(body);
        return body;
    }

    @Override
    public MessageType getType() {
        return MessageType.Voice;
    }

    @Override
    public String getPreviewText() {

        return isBurnEnabled() ? "[阅后即焚]" : "[语音]";
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public boolean isSaveable() {
        return true;
    }

    @Override
    public boolean isRevocable() {
        return true;
    }

    @Override
    public boolean isShowable() {
        return true;
    }

    @Override
    public void setFileStatus(FileStatus status) {
        fileStatus = status;
    }

    public static String getTempPath(Context context, String id) {
        // Temp files go to the internal directory when AppConfig.useInternalStorage is set, else
        // to the voice directory; for id abc the name is abc.tmp.
        return AppConfig.useInternalStorage ? (FilePaths.getInstance().getInternalDir() + id + ".tmp") : (FilePaths.getInstance().getVoiceDir(context) + id + ".tmp");
    }

    public static String getAmrPath(Context context, String id) {
        // Always uses the voice directory regardless of the storage flag; id abc maps to abc.amr,
        // the file used by readContent, prepareToSend and saveVoiceFile.
        return FilePaths.getInstance().getVoiceDir(context) + id + ".amr";
    }

    public static void saveVoiceFile(Context context, String id, byte[] content) {
        Base64Bytes.writeBytes(getAmrPath(context, id), content);
    }

    public void setTranslation(String result, String language) {
        mVoiceTranslateStatus = new XunfeiResult();
        mVoiceTranslateStatus.mResult = result;
        mVoiceTranslateStatus.mLanguage = language;
    }

    public String getTranslationResult() {
        // Returns an empty string, not null, when no translation exists, so hasTranslation is
        // false both then and when the stored result is empty.
        return null != mVoiceTranslateStatus ? mVoiceTranslateStatus.mResult : "";
    }

    public boolean hasTranslation() {
        return !StringUtils.isEmpty(getTranslationResult());
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public String getDeliveryId() {
        return deliveryId;
    }

}
