/*
 * Bridges MultiInputTextView.a_2 to the fragment: each call to a passes the received TextObject
 * unchanged to showTextEditor, with no monitoring step, unlike the click listeners.
 */
package com.selnotro.atwork.modules.image.actions;

import cn.jarlen.photoedit.operate.MultiInputTextView;
import cn.jarlen.photoedit.operate.TextObject;

final class TextObjectAdapter implements MultiInputTextView.a_2 {
  private final ImageEditFragment callbacks;

  private TextObjectAdapter(ImageEditFragment callbacks) {
    this.callbacks = callbacks;
  }

  /**
   * Returns the interface type so that callers never depend on this class.
   */
  public static MultiInputTextView.a_2 create(ImageEditFragment callbacks) {
    return new TextObjectAdapter(callbacks);
  }

  @Override
  public void a(TextObject object) {
    this.callbacks.showTextEditor(object);
  }
}
