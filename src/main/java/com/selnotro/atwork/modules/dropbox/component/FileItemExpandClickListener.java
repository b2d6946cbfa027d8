package com.selnotro.atwork.modules.dropbox.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.model.Dropbox;

import java.util.ArrayList;
import java.util.List;

/**
 * Cancel button handler bound to one Dropbox entry. The click is reported to the monitoring hook,
 * then forwarded to onExpandClick with that entry.
 */
final class FileItemExpandClickListener implements View.OnClickListener {
  private final DropboxFileItem view;

  private final Dropbox dropbox;

  /**
   * The entry is fixed at creation, so a reused row needs a new listener for its current entry.
   */
  private FileItemExpandClickListener(DropboxFileItem view, Dropbox dropbox) {
    this.view = view;

    this.dropbox = dropbox;
  }

  public static View.OnClickListener create(DropboxFileItem view, Dropbox dropbox) {
    return new FileItemExpandClickListener(view, dropbox);
  }

  @Override
  public void onClick(View v) {
    final List<Object> params = new ArrayList<Object>();
    params.add(v);
    MobileDispatcher.monitorListener(params, "com/selnotro/atwork/modules/dropbox/component/DropboxFileItem$$Lambda$3", "onClick", "onClick(Landroid/view/View;)V");
    this.view.onExpandClick(dropbox, v);
  }
}
