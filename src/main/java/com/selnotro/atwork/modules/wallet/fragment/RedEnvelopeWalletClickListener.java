/*
 * Routes clicks to RedEnvelopeDetailFragment.onWalletClick, which opens the wallet screen. It
 * first reports the clicked view and fixed class, method and signature strings to
 * MobileDispatcher.monitorListener.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RedEnvelopeWalletClickListener implements View.OnClickListener {

  private final RedEnvelopeDetailFragment fragment;

  private RedEnvelopeWalletClickListener(RedEnvelopeDetailFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * The private constructor makes this the only way to build one; each listener holds the fragment
   * it was created for.
   */
  public static View.OnClickListener create(RedEnvelopeDetailFragment fragment) {
    return new RedEnvelopeWalletClickListener(fragment);
  }

  @Override
  public void onClick(View view) {
    // The click arguments go to the monitor as a list, which here holds only the view; the
    // fragment is called after the monitor call returns.
    List<Object> list = new ArrayList<>();
    list.add(view);
    MobileDispatcher.monitorListener(list,
        "com/selnotro/atwork/modules/wallet/fragment/RedEnvelopeDetailFragment$$Lambda$1", "onClick",
        "onClick(Landroid/view/View;)V");
    fragment.onWalletClick(view);
  }
}
