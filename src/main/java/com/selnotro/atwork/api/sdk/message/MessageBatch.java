/*
 * Bundles one fetched page of chat messages with its API response, string extras, a more-pages
 * flag and a total count.
 */
package com.selnotro.atwork.api.sdk.message;

import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageBatch {

    public ApiResponse response;

    public List<ChatMessage2> messages = new ArrayList<>();

    public Map<String, String> extras = new HashMap<>();

    public boolean hasMore;

    public int total;

    public ChatMessage2 getLastMessage() {
        // An empty list yields null instead of an index error; otherwise this is the list's final
        // element.
        return CollectionUtils.isEmpty(messages) ? null : messages.get(messages.size() - 1);
    }
}
