/*
 * A single object serves the exchange-coin click for any number of views, since it holds no
 * fragment and needs none. The fragment's static handler runs only after MobileDispatcher has been
 * told of the click.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless shared instance. Each click is reported to MobileDispatcher and then handed to the
 * static MyWalletFragment.handleExchangeCoinClick.
 */
final class MyWalletExchangeCoinClickListener implements View.OnClickListener {

  /**
   * Created eagerly when the class loads; the private constructor keeps it the only instance.
   */
  private static final MyWalletExchangeCoinClickListener INSTANCE = new MyWalletExchangeCoinClickListener();

  private MyWalletExchangeCoinClickListener() {
  }

  public static View.OnClickListener getInstance() {
    return INSTANCE;
  }

  @Override
  public void onClick(View view) {
    List<Object> list = new ArrayList<>();
    list.add(view);
    // The report comes before the handler runs, so it is made even if the handler throws.
    MobileDispatcher.monitorListener(list,
        "com/selnotro/atwork/modules/wallet/fragment/MyWalletFragment$$Lambda$2", "onClick",
        "onClick(Landroid/view/View;)V");
    MyWalletFragment.handleExchangeCoinClick(view);
  }
}
