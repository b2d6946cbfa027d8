/*
 * Activity on AtworkBaseActivity that declares no members of its own.
 */
package com.selnotro.atwork.modules.chat.activity;

import com.selnotro.atwork.support.AtworkBaseActivity;

public class ForwardMessagesActivity extends AtworkBaseActivity {
}
