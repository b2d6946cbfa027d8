/*
 * Click listener for the re-upload action of a file row. It holds a DropboxFileItem and the
 * Dropbox entry it was created for. Each click is reported to MobileDispatcher.monitorListener
 * first, then item.onReuploadClick receives the stored entry and the clicked view.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.model.Dropbox;

import java.util.ArrayList;
import java.util.List;

final class DropboxFileItemReuploadClickListener implements View.OnClickListener {
  private final DropboxFileItem item;
  private final Dropbox dropbox;

  private DropboxFileItemReuploadClickListener(DropboxFileItem item, Dropbox dropbox) {
    this.item = item;
    this.dropbox = dropbox;
  }

  /**
   * The constructor is private, so this factory is the only way to build one.
   */
  public static View.OnClickListener create(DropboxFileItem item, Dropbox dropbox) {
    return new DropboxFileItemReuploadClickListener(item, dropbox);
  }

  @Override
  public void onClick(View view) {
    List<Object> _mobile_helper_visitor = new ArrayList<>();
    _mobile_helper_visitor.add(view);
    // The strings give the class path, method name and JVM descriptor that this handler is
    // reported as.
    MobileDispatcher.monitorListener(_mobile_helper_visitor, "com/selnotro/atwork/modules/dropbox/component/DropboxFileItem$$Lambda$4", "onClick", "onClick(Landroid/view/View;)V");
    item.onReuploadClick(dropbox, view);
  }
}
