package com.selnotro.atwork.api.sdk.wallet.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;

/**
 * Reply to a secure code request; only its status is read.
 */
public class SendWalletMobileSecureCodeResponseJson extends BasicResponseJSON {
}
