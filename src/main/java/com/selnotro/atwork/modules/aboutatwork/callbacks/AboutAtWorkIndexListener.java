/*
 * OrganizationCache count callback that passes each loaded count, unchanged, to updateCount on the
 * fragment bound by create.
 */
package com.selnotro.atwork.modules.aboutatwork.callbacks;

import com.selnotro.atwork.cache.OrganizationCache;

final class AboutAtWorkIndexListener implements OrganizationCache.CountCallback {

  private final AboutAtWorkFragment fragment;

  private AboutAtWorkIndexListener(AboutAtWorkFragment fragment) {
    this.fragment = fragment;
  }

  public static OrganizationCache.CountCallback create(AboutAtWorkFragment fragment) {
    return new AboutAtWorkIndexListener(fragment);
  }

  @Override
  public void onCountLoaded(int count) {
    fragment.updateCount(count);
  }
}
