/*
 * Forwards back-button clicks to MyWalletFragment.onBackClick. Before forwarding, it hands
 * MobileDispatcher.monitorListener a list holding the clicked view, together with fixed class,
 * method and signature strings.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class MyWalletBackClickListener implements View.OnClickListener {

  private final MyWalletFragment fragment;

  private MyWalletBackClickListener(MyWalletFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * The constructor is private, so this factory is the only way to get an instance; each listener
   * keeps the fragment it was created with.
   */
  public static View.OnClickListener create(MyWalletFragment fragment) {
    return new MyWalletBackClickListener(fragment);
  }

  @Override
  public void onClick(View view) {
    List<Object> list = new ArrayList<>();
    list.add(view);
    MobileDispatcher.monitorListener(list,
        "com/selnotro/atwork/modules/wallet/fragment/MyWalletFragment$$Lambda$1", "onClick",
        "onClick(Landroid/view/View;)V");
    // The fragment is called only after monitorListener returns, and it receives the same view
    // that was put in the list.
    fragment.onBackClick(view);
  }
}
