package com.selnotro.atwork.api.sdk.app.model;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;

/**
 * Reply to installing or removing apps; only its status is read.
 */
public class InstallOrRemoveAppResponseJson extends BasicResponseJSON {
}
