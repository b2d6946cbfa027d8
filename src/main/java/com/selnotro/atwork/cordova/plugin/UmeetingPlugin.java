/*
 * Lets the web layer start or join a meeting by passing each parsed request to MeetingHelper and
 * replying with its result.
 */
package com.selnotro.atwork.cordova.plugin;

import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.infrastructure.model.meeting.MeetingRequest;
import com.selnotro.atwork.infrastructure.model.meeting.ZoomMeetingRequest;
import com.selnotro.atwork.modules.meeting.util.MeetingHelper;
import com.selnotro.atwork.utils.PluginResultUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class UmeetingPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {

		// Both actions parse args into a request, attach the activity as its Context, and reply
		// with MeetingHelper's result wrapped in PluginResultJson.
		if ("startMeeting".equals(action)) {

			ZoomMeetingRequest zoomMeetingRequest = NetGsonHelper.fromCordovaJson(args, ZoomMeetingRequest.class);

			// When args fail to parse, this branch is skipped and execute falls through to return
			// false, so Cordova reports the action as invalid even though its name matched.
			if (null != zoomMeetingRequest) {
				zoomMeetingRequest.setContext(cordova.getActivity());

				PluginResultJson pluginResult = new PluginResultJson();

				pluginResult.mResult = MeetingHelper.startMeeting(zoomMeetingRequest);
				PluginResultUtils.sendSuccess(pluginResult, callbackContext);

				return true;

			}
		} else if ("joinMeeting".equals(action)) {

			MeetingRequest meetingRequest = NetGsonHelper.fromCordovaJson(args, MeetingRequest.class);

			// The same null check applies here, so a join request that does not parse gets no
			// reply and ends at return false.
			if (null != meetingRequest) {

				meetingRequest.setContext(cordova.getActivity());

				PluginResultJson pluginResult = new PluginResultJson();

				pluginResult.mResult = MeetingHelper.joinMeeting(meetingRequest);

				PluginResultUtils.sendSuccess(pluginResult, callbackContext);


				return true;

			}
		}

		// Reached for unknown actions, and also for startMeeting or joinMeeting when their args
		// parse to null.
		return false;
	}
}
