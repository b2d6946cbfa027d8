/*
 * Share target that ShareManager returns for the WB type; it keeps the context it was built with.
 */
package com.selnotro.atwork.manager.share;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.share.ShareTarget;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;

public class WeiboShare implements ShareTarget {

	private Context mContext;

	public WeiboShare(Context ctx) {
		this.mContext = ctx;
	}

	@Override
	public void share(ChatMessage message) {

	}

}
