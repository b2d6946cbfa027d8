/*
 * Runnable that shares a message list later: the list passed to create is stored by reference, so
 * changes made before run are seen, and run gives it to ChatDetailFragment.shareMessages between
 * MobileDispatcher thread start and end calls.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.List;

final class ShareMessagesRunnable implements Runnable {
  private final ChatDetailFragment owner;

  private final List items;

  private ShareMessagesRunnable(ChatDetailFragment owner, List items) {
    this.owner = owner;
    this.items = items;
  }

  public static Runnable create(ChatDetailFragment owner, List items) {
    return new ShareMessagesRunnable(owner, items);
  }

  @Override
  public void run() {
    MobileDispatcher.IxnodorThreadStart();
    owner.shareMessages(items);
    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
  }
}
