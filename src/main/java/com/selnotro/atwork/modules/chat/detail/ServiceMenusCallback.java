/*
 * Receives the service menu list loaded through AppManager and hands it as received to
 * ChatDetailFragment.setServiceMenus; the fragment given to create is the only state kept.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.helper.AppManager;

import java.util.List;

final class ServiceMenusCallback implements AppManager.OnServiceMenusCallback {
  private final ChatDetailFragment owner;

  private ServiceMenusCallback(ChatDetailFragment owner) {
    this.owner = owner;
  }

  public static AppManager.OnServiceMenusCallback create(ChatDetailFragment owner) {
    return new ServiceMenusCallback(owner);
  }

  @Override
  public void onServiceMenusLoaded(List list) {
    owner.setServiceMenus(list);
  }
}
