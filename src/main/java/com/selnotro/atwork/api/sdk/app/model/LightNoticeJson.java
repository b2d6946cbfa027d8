package com.selnotro.atwork.api.sdk.app.model;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;

/**
 * Reply of an app's light-notice (badge) URL.
 */
public class LightNoticeJson extends BasicResponseJSON {
}
