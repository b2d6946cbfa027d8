/*
 * Abstract single-fragment activity with no members of its own; ConferenceManagerActivity extends
 * it.
 */
package com.selnotro.atwork.modules.chat.activity;

import com.selnotro.atwork.support.SingleFragmentActivity;

public abstract class ChatConferenceBaseActivity extends SingleFragmentActivity{
}
