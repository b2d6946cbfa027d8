/*
 * Gson-mapped page settings, where the JSON keys url, showNavigation and navigation fill these
 * public fields.
 */
package com.selnotro.atwork.tab.webpage.config;

import com.selnotro.atwork.infrastructure.beeworks.BeeWorksNavigation;
import com.google.gson.annotations.SerializedName;

public class PageConfig {

  @SerializedName("url")
  public String mUrl;

  /**
   * This stays false when the key is absent from the JSON.
   */
  @SerializedName("showNavigation")
  public boolean showNavigation;

  @SerializedName("navigation")
  public BeeWorksNavigation navigation;
}
