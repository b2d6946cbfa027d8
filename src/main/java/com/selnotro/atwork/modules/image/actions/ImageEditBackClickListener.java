/*
 * Routes the back button's clicks to the fragment's onBackClick, first reporting the clicked view,
 * wrapped in a single-element list, to MobileDispatcher.monitorListener along with fixed
 * identifying strings.
 */
package com.selnotro.atwork.modules.image.actions;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.List;

final class ImageEditBackClickListener implements View.OnClickListener {
  private final ImageEditFragment callbacks;

  private ImageEditBackClickListener(ImageEditFragment callbacks) {
    this.callbacks = callbacks;
  }

  /**
   * The constructor is private, so this factory is the only way in, and it exposes just the
   * View.OnClickListener type.
   */
  public static View.OnClickListener create(ImageEditFragment callbacks) {
    return new ImageEditBackClickListener(callbacks);
  }

  @Override
  public void onClick(View view) {
    List<Object> listObj = new java.util.ArrayList();
    listObj.add(view);
    MobileDispatcher.monitorListener(listObj,"com/selnotro/atwork/modules/image/fragment/ImageEditFragment$$Lambda$2","onClick","onClick(Landroid/view/View;)V");
    this.callbacks.onBackClick(view);
  }
}
