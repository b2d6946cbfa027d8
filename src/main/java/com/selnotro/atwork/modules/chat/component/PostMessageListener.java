/*
 * Callback interface with one method that receives a PostMessage.
 */
package com.selnotro.atwork.modules.chat.component;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;

public interface PostMessageListener {
    void onPostMessage(PostMessage postMessage);
}
