/*
 * Click listener for a file row. It holds a DropboxFileItem and the Dropbox entry it was created
 * for. On each click it first passes the clicked view to MobileDispatcher.monitorListener, then
 * calls item.onFileClick with the stored entry and the view.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.model.Dropbox;

import java.util.ArrayList;
import java.util.List;

final class DropboxFileItemFileClickListener implements View.OnClickListener {
  private final DropboxFileItem item;
  private final Dropbox dropbox;

  private DropboxFileItemFileClickListener(DropboxFileItem item, Dropbox dropbox) {
    this.item = item;
    this.dropbox = dropbox;
  }

  /**
   * The constructor is private, so this factory is the only way to build one.
   */
  public static View.OnClickListener create(DropboxFileItem item, Dropbox dropbox) {
    return new DropboxFileItemFileClickListener(item, dropbox);
  }

  @Override
  public void onClick(View view) {
    List<Object> _mobile_helper_visitor = new ArrayList<>();
    _mobile_helper_visitor.add(view);
    // The three strings identify this handler by a class path, a method name and a JVM method
    // descriptor.
    MobileDispatcher.monitorListener(_mobile_helper_visitor, "com/selnotro/atwork/modules/dropbox/component/DropboxFileItem$$Lambda$5", "onClick", "onClick(Landroid/view/View;)V");
    item.onFileClick(dropbox, view);
  }
}
