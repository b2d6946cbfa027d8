/*
 * Bridges AttachPopDialog item choices to ChatDetailFragment. The PostMessage and ReceiptInfo
 * given to create are kept for the callback's lifetime and passed, with the selected action
 * string, to handleAction each time onItemSelected fires.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.newmessage.ReceiptInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.modules.chat.component.AttachPopDialog;

final class PostMessageCallback implements AttachPopDialog.ChatDropboxCallback {
  private final ChatDetailFragment owner;
  private final PostMessage postManager;
  private final ReceiptInfo messageHandler;

  private PostMessageCallback(ChatDetailFragment owner, PostMessage postManager, ReceiptInfo messageHandler) {
    this.owner = owner;
    this.postManager = postManager;
    this.messageHandler = messageHandler;
  }

  public static AttachPopDialog.ChatDropboxCallback create(ChatDetailFragment owner, PostMessage postManager, ReceiptInfo messageHandler) {
    return new PostMessageCallback(owner, postManager, messageHandler);
  }

  @Override
  public void onItemSelected(String action) {
    // The action string is passed through as received; what each action does is decided in
    // handleAction.
    owner.handleAction(postManager, messageHandler, action);
  }
}
