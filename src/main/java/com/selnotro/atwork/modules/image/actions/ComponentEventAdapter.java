/*
 * Adapts a dialog's positive action to the fragment: onAction passes the DialogCallbacks it
 * receives straight to onExitConfirmed, unchanged.
 */
package com.selnotro.atwork.modules.image.actions;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class ComponentEventAdapter implements DialogCallbacks.PositiveListener {
  private final ImageEditFragment callbacks;

  private ComponentEventAdapter(ImageEditFragment callbacks) {
    this.callbacks = callbacks;
  }

  public static DialogCallbacks.PositiveListener create(ImageEditFragment callbacks) {
    return new ComponentEventAdapter(callbacks);
  }

  @Override
  public void onAction(DialogCallbacks callbacks) {
    // The parameter shadows the field, so "this." is what selects the fragment rather than the
    // dialog argument.
    this.callbacks.onExitConfirmed(callbacks);
  }
}
