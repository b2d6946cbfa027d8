/*
 * Reads a template message from its envelope map into header fields, rows of aligned text, action
 * buttons and styled data values. fromMap reads the common and base fields and the four header
 * strings. It then passes each list of maps to ChatItemParser, after turning the maps into Gson's
 * LinkedTreeMap, the type those parsers take. The preview is the title, or "[Template]" when there
 * is none.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.utils.chat.ChatItemParser;
import com.google.gson.annotations.Expose;
import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A template message from a service account (body_type TEMPLATE). Body keys: top_color,
 * top_title, top_avatar, title, contents (rows of text blocks {align, content}), actions (buttons
 * {name, value, color}) and data (styled values {key, value, color, font_size, text_style}); a
 * text holds "{{key.DATA}}" where the value of that key goes.
 */
public class ChatPost extends ChatPostMessage {

    /**
     * One entry of "data": a styled value that placeholders in the texts refer to by mKey.
     */
    public static class StyledSpan implements Serializable {
        @Expose
        public String mKey;

        @Expose
        public String mValue;

        @Expose
        public String mColor;

        @Expose
        public String mFontSize;

        @Expose
        public String mFontStyle;
    }

    /**
     * One button of "actions": its name, value and color.
     */
    public static class KeyValue implements Serializable {
        @Expose
        public String mName;

        @Expose
        public String mValue;

        @Expose
        public String mColor;
    }

    /**
     * One text block in a row of "contents", together with its alignment.
     */
    public static class TemplateContent implements Serializable {
        @Expose
        public String align;

        @Expose
        public String mContent;
    }

    @Expose
    public String mTopColor;

    @Expose
    public String mTopTitle;

    @Expose
    public String mTopAvatar;

    @Expose
    public String mTitle;

    /**
     * The outer list holds the rows; each inner list holds the blocks of one row.
     */
    @Expose
    public List<List<TemplateContent>> mTemplateContents = new ArrayList<>();

    @Expose
    public List<KeyValue> mTemplateActions = new ArrayList<>();

    @Expose
    public List<StyledSpan> mDataList = new ArrayList<>();

    public static ChatPost fromMap(Map<String, Object> map) {
        ChatPost message = new ChatPost();
        message.parseCommon(map);
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        message.parseBaseBody(body);
        if (null != body) {
            message.mTopColor = getString(body, "top_color");
            message.mTopTitle = getString(body, "top_title");
            message.mTopAvatar = getString(body, "top_avatar");
            message.mTitle = getString(body, "title");
            if (body.get("contents") instanceof List) {
                for (Object row : (List) body.get("contents")) {
                    if (row instanceof List) {
                        // Each row that is a list is parsed on its own and appended. Rows that are
                        // not lists are skipped, so a row's index here can be lower than its index
                        // in the body.
                        message.mTemplateContents.add(ChatItemParser.parseTextBlocks(toTreeMaps((List) row)));
                    }
                }
            }
            if (body.get("actions") instanceof List) {
                // actions and data replace the initial empty lists outright with what the parser
                // returns, rather than appending to them.
                message.mTemplateActions = ChatItemParser.parseKeyValues(toTreeMaps((List) body.get("actions")));
            }
            if (body.get("data") instanceof List) {
                message.mDataList = ChatItemParser.parseStyledSpans(toTreeMaps((List) body.get("data")));
            }
        }
        return message;
    }

    /**
     * Gson gives LinkedTreeMap for JSON objects, so those pass through unchanged. Other maps are
     * copied into a new LinkedTreeMap, and items that are not maps are dropped: [treeMap, hashMap,
     * "x"] gives two maps.
     */
    private static ArrayList<LinkedTreeMap> toTreeMaps(List list) {
        ArrayList<LinkedTreeMap> result = new ArrayList<>();
        for (Object item : list) {
            if (item instanceof LinkedTreeMap) {
                result.add((LinkedTreeMap) item);
            } else if (item instanceof Map) {
                LinkedTreeMap copy = new LinkedTreeMap();
                copy.putAll((Map) item);
                result.add(copy);
            }
        }
        return result;
    }

    @Override
    public MessageType getType() {
        return MessageType.TEMPLATE;
    }

    @Override
    public String getPreviewText() {
        return null == mTitle ? "[Template]" : mTitle;
    }

    @Override
    public String getContentText() {
        return mTitle;
    }
}
