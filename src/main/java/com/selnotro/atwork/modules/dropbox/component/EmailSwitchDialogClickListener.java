/*
 * Click listener for one account row in EmailSwitchDialog. It captures the dialog and the Account
 * shown in that row. On each click it reports the clicked view to
 * MobileDispatcher.monitorListener, then calls dialog.onAccountClicked with that Account.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.melletix.k9.Account;

import java.util.ArrayList;
import java.util.List;

final class EmailSwitchDialogClickListener implements View.OnClickListener {
  private final EmailSwitchDialog dialog;
  /**
   * This is the Account that setupViews looked up for this row, so each row reports its own
   * account.
   */
  private final Account account;

  private EmailSwitchDialogClickListener(EmailSwitchDialog dialog, Account account) {
    this.dialog = dialog;
    this.account = account;
  }

  public static View.OnClickListener create(EmailSwitchDialog dialog, Account account) {
    return new EmailSwitchDialogClickListener(dialog, account);
  }

  @Override
  public void onClick(View view) {
    List<Object> _mobile_helper_visitor = new ArrayList<>();
    _mobile_helper_visitor.add(view);
    MobileDispatcher.monitorListener(_mobile_helper_visitor, "com/selnotro/atwork/modules/dropbox/component/EmailSwitchDialog$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
    // The report to MobileDispatcher happens before the dialog callback.
    dialog.onAccountClicked(account, view);
  }
}
