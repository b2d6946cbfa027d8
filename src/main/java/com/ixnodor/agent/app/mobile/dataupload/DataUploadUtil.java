/*
 * Routes outgoing data by the policy from SendPolicyUtil.getSendPolicyType: dbinsert stores an
 * event or posts it at once, and submitLiveData posts live data unless the policy is 3.
 */
package com.ixnodor.agent.app.mobile.dataupload;

import com.ixnodor.agent.app.mobile.db.EventsDatasource;

public class DataUploadUtil {
	
	public static void dbinsert(EventsDatasource datasource, String tableName, String json, int newUser) {
		int type = SendPolicyUtil.getSendPolicyType();
		// Policy 1 stores the event for later upload, policy 2 sends it at once
		if(type == 1) {
			datasource.insert(json, tableName);
		} else if(type == 2) {
			CommonDataUpload.directSendData(datasource, tableName, json, newUser);
		}
	}
	
	public static boolean submitLiveData(String json) {
		int type = SendPolicyUtil.getSendPolicyType();
		boolean result = false;
		// Policy 3 returns false without a network call.
		if(type != 3) {
			result = LiveDataUpload.directSendLiveData(json);
		}
		return result;
	}
}
