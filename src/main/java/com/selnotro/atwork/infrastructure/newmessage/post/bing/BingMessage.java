/*
 * Base class for bing messages, adding member, link and attachment lists and bing-specific ids to
 * a chat post message. BingTextMessage and BingVoiceMessage first parse the common message fields,
 * then call fillBingFields on the body map. fillBingFields swaps the delivery id for the bing id
 * while keeping the earlier one. Helpers check whether the logged-in user is among the members and
 * give the discussion title.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.bing.BingMessageState;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public  abstract  class BingMessage extends ChatPostMessage   {


    @Override
    public Map<String, Object> createPayload() {

        return new HashMap<String, Object>();
    }

    @Expose
    public List<BingMember> mMemberList;

    @Expose
    public List<BingHyperlink> mLinkList;

    @Expose
    public List<BingAttachment> mAttachList;

    @Expose
    public BingMessageState mBingRoomReplyNotice = BingMessageState.NOTHING;


    @Expose
    public String mBingId;

    @Expose
    public String mOriginalMessageId;


    @Expose
    public String mOrgCode;


    /**
     * Updates the bingMessage argument, not this. If bing_id is absent, the delivery id becomes
     * null. The three lists are never null afterwards, because parseList returns empty lists for
     * absent keys. mOrgCode is overwritten only when org_id is present, so an earlier value
     * survives otherwise.
     */
    protected  void fillBingFields(BingMessage bingMessage, Map<String, Object> payload){
        // the bing id takes the place of the delivery id, the original one is kept
        bingMessage.mOriginalMessageId = bingMessage.deliveryId;
        bingMessage.mBingId = (String) payload.get("bing_id");
        bingMessage.deliveryId = bingMessage.mBingId;
        bingMessage.mMemberList =  BingMember.parseList(payload.get("members"));
        bingMessage.mLinkList =  BingHyperlink.parseList(payload.get("hyperlinks"));
        bingMessage.mAttachList =    BingAttachment.parseList(payload.get("attachments"));
        if(payload.containsKey("org_id")) {
            bingMessage.mOrgCode=(String)payload.get("org_id");
        }
    }


    /**
     * Requires mMemberList to be set, as fillBingFields does; an empty list returns false. The
     * loop stops at the first member whose user id matches the logged-in user.
     */
    public boolean containsLocalUserMember(Context context){

        for (BingMember bingMember : mMemberList){

             if(User.isLoginUser(context, bingMember.mUserId)){
                 return true;
             }

        }

        return false;

    }


    @Override
    public String getPreviewText() {
        return "[必应消息]";
    }


    /**
     * For discussion chats the to field is returned as the title; any other chat type gives an
     * empty string rather than null.
     */
    public String getDiscussionTitle(){
        ChatType toType = mToType;

        if(ChatType.Discussion == toType){
            return to;
        }else{
            return "";
        }

    }
}
