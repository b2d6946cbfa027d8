package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import java.io.Serializable;

/**
 * Something a bing carries besides its text: a hyperlink or an attachment, shown as a title and a
 * content line. Bings are stored serialized, with their items.
 */
public interface BingItem extends Serializable {

    String getTitle();

    String getContent();
}
