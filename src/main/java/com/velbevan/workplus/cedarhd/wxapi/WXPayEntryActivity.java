/*
 * Subclasses WXEntryBasicActivity without adding anything, placing it in this package.
 */
package com.velbevan.workplus.cedarhd.wxapi;

import com.selnotro.atwork.wxapi.WXEntryBasicActivity;

public class WXPayEntryActivity extends WXEntryBasicActivity {

}
