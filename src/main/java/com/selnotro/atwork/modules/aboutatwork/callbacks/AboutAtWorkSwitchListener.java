/*
 * Adapts the switch's no-toggle click callback to the fragment: each click calls onSwitchClick on
 * the fragment given to create, and nothing here changes the switch's state.
 */
package com.selnotro.atwork.modules.aboutatwork.callbacks;

import com.selnotro.atwork.component.WorkplusSwitchCompat;

final class AboutAtWorkSwitchListener implements WorkplusSwitchCompat.OnNoToggleClickListener {

  private final AboutAtWorkFragment fragment;

  private AboutAtWorkSwitchListener(AboutAtWorkFragment fragment) {
    this.fragment = fragment;
  }

  public static WorkplusSwitchCompat.OnNoToggleClickListener create(AboutAtWorkFragment fragment) {
    return new AboutAtWorkSwitchListener(fragment);
  }

  @Override
  public void onClick() {
    fragment.onSwitchClick();
  }
}
