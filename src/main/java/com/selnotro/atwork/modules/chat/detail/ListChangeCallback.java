/*
 * Adapts MessageListHelper's list-change callback to ChatDetailFragment: each changed list is
 * handed as received to addEmergencyMessages, with no filtering or null check here.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.modules.chat.util.MessageListHelper;

import java.util.List;

final class ListChangeCallback implements MessageListHelper.ListChangeListener {
  private final ChatDetailFragment owner;

  private ListChangeCallback(ChatDetailFragment owner) {
    this.owner = owner;
  }

  public static MessageListHelper.ListChangeListener create(ChatDetailFragment owner) {
    return new ListChangeCallback(owner);
  }

  @Override
  public void onListChanged(List list) {
    owner.addEmergencyMessages(list);
  }
}
