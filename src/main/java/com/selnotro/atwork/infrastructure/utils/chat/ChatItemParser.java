/*
 * Turns lists of raw Gson maps (LinkedTreeMap) into ChatPost model objects: text blocks, styled
 * spans and key-value pairs. Each public parse method starts a new list and, for each raw map in
 * input order, creates an empty model, passes it to a private fill method, then appends it. A fill
 * method copies only the keys the map holds, casting each value to String, so an absent key leaves
 * that field at its default. An input that CollectionUtils.isEmpty reports as empty yields an
 * empty list rather than null.
 */
package com.selnotro.atwork.infrastructure.utils.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPost;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class ChatItemParser {

    /**
     * Output keeps input order and has one TemplateContent per raw map, including maps with
     * neither known key, which give a block with both fields unset.
     */
    public static List<ChatPost.TemplateContent> parseTextBlocks(ArrayList<LinkedTreeMap> textBlocksRaw) {
        List<ChatPost.TemplateContent> textBlocks = new ArrayList<>();

        if (!CollectionUtils.isEmpty(textBlocksRaw)) {
            for (LinkedTreeMap blockitem : textBlocksRaw) {
                ChatPost.TemplateContent newTextBlock = new ChatPost.TemplateContent();
                fillTextBlock(newTextBlock, blockitem);

                textBlocks.add(newTextBlock);
            }
        }
        return textBlocks;
    }

    public static List<ChatPost.StyledSpan> parseStyledSpans(ArrayList<LinkedTreeMap> mDatamodelsRaw) {
        List<ChatPost.StyledSpan> mDataModels = new ArrayList<>();
        if (!CollectionUtils.isEmpty(mDatamodelsRaw)) {
            for (LinkedTreeMap map : mDatamodelsRaw) {
                ChatPost.StyledSpan styledSpan = new ChatPost.StyledSpan();
                fillStyledSpan(styledSpan, map);
                mDataModels.add(styledSpan);
            }
        }
        return mDataModels;
    }

    public static List<ChatPost.KeyValue> parseKeyValues(ArrayList<LinkedTreeMap> infosRaw) {
        List<ChatPost.KeyValue> infos = new ArrayList<>();
        if (!CollectionUtils.isEmpty(infosRaw)) {
            for (LinkedTreeMap map : infosRaw) {
                ChatPost.KeyValue keyValue = new ChatPost.KeyValue();
                fillKeyValue(keyValue, map);
                infos.add(keyValue);
            }
        }
        return infos;
    }

    private static void fillStyledSpan(ChatPost.StyledSpan styledSpan, LinkedTreeMap map) {
        // A present key whose value is not a String (a Gson number or nested map, say) makes the
        // cast throw ClassCastException, which ends the whole parse call.
        if (map.containsKey("key")) {
            styledSpan.mKey = (String) map.get("key");
        }
        if (map.containsKey("color")) {
            styledSpan.mColor = (String) map.get("color");
        }
        if (map.containsKey("font_size")) {
            styledSpan.mFontSize = (String) map.get("font_size");
        }
        // The raw "value" key fills mValue, and "text_style" below fills mFontStyle rather than a
        // field of the same name.
        if (map.containsKey("value")) {
            styledSpan.mValue = (String) map.get("value");
        }
        if (map.containsKey("text_style")) {
            styledSpan.mFontStyle = (String) map.get("text_style");
        }
    }

    /**
     * Only "align" and "content" are read; any other key in the map is ignored.
     */
    private static void fillTextBlock(ChatPost.TemplateContent block, LinkedTreeMap map) {
        if (map.containsKey("align")) {
            block.align = (String) map.get("align");
        }
        if (map.containsKey("content")) {
            block.mContent = (String) map.get("content");
        }
    }

    /**
     * Reads "name", "value" and "color"; the same missing-key and cast rules as fillStyledSpan
     * apply.
     */
    private static void fillKeyValue(ChatPost.KeyValue keyValue, LinkedTreeMap map) {
        if (map.containsKey("name")) {
            keyValue.mName = (String) map.get("name");
        }
        if (map.containsKey("value")) {
            keyValue.mValue = (String) map.get("value");
        }
        if (map.containsKey("color")) {
            keyValue.mColor = (String) map.get("color");
        }
    }
}
