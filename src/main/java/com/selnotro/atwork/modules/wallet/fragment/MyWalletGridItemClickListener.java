/*
 * Passes BaseQuickAdapter item clicks on to MyWalletFragment.onFunctionItemClick, forwarding the
 * adapter, the clicked view and the position unchanged.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.view.View;

import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;

final class MyWalletGridItemClickListener implements BaseQuickAdapter.OnItemClickListener {

  private final MyWalletFragment fragment;

  private MyWalletGridItemClickListener(MyWalletFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Static factory over the private constructor; each call returns a new listener bound to the
   * given fragment.
   */
  public static BaseQuickAdapter.OnItemClickListener create(MyWalletFragment fragment) {
    return new MyWalletGridItemClickListener(fragment);
  }

  @Override
  public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    fragment.onFunctionItemClick(adapter, view, position);
  }
}
