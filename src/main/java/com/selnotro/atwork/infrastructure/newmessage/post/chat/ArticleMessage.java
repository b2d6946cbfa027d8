/*
 * Turns an ARTICLE envelope map into a list of ChatMessage articles and back. fromMap reads the
 * common fields, the base body and then each article map. createPayload starts from the media keys
 * of ChatPostMessage and adds the article maps. The preview and content text come from the first
 * article only.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Articles a service account pushes (body_type ARTICLE): body key "articles", a list of
 * ChatMessage maps.
 */
public class ArticleMessage extends ChatPostMessage {

    @Expose
    public List<ChatMessage> articles = new ArrayList<>();

    public static ArticleMessage fromMap(Map<String, Object> map) {
        ArticleMessage message = new ArticleMessage();
        message.parseCommon(map);
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        message.parseBaseBody(body);
        // A missing body, or an "articles" value that is not a list, leaves the list empty.
        // Entries that are not maps are skipped, so three entries of which one is a string give
        // two articles.
        if (null != body && body.get("articles") instanceof List) {
            for (Object item : (List) body.get("articles")) {
                if (item instanceof Map) {
                    message.articles.add(ChatMessage.fromMap((Map<String, Object>) item));
                }
            }
        }
        return message;
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        List<Map<String, Object>> list = new ArrayList<>();
        for (ChatMessage article : articles) {
            list.add(article.toMap());
        }
        body.put("articles", list);
        return body;
    }

    @Override
    public MessageType getType() {
        return MessageType.Article;
    }

    @Override
    public String getPreviewText() {
        // Only the first article's title counts: a first article titled "Weekly report" gives
        // "[Article] Weekly report", while an empty list or an untitled first article gives just
        // "[Article]".
        return articles.isEmpty() || null == articles.get(0).title ? "[Article]" : "[Article] " + articles.get(0).title;
    }

    @Override
    public String getContentText() {
        return articles.isEmpty() ? null : articles.get(0).title;
    }
}
