/*
 * Close-button click handler for DropboxFileAttrDialog. Each click is first reported to
 * MobileDispatcher.monitorListener with the clicked view as its only parameter, then handed to the
 * dialog's onCloseClick, which dismisses the dialog.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class CloseClickListener implements View.OnClickListener {
  private final DropboxFileAttrDialog dialog;

  private CloseClickListener(DropboxFileAttrDialog dialog) {
    this.dialog = dialog;
  }

  public static View.OnClickListener create(DropboxFileAttrDialog dialog) {
    return new CloseClickListener(dialog);
  }

  @Override
  public void onClick(View v) {
    final List<Object> params = new ArrayList<Object>();
    params.add(v);
    MobileDispatcher.monitorListener(params, "com/selnotro/atwork/modules/dropbox/component/DropboxFileAttrDialog$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
    // The report runs before this call, so the click is recorded even if the dismissal throws.
    this.dialog.onCloseClick(v);
  }
}
