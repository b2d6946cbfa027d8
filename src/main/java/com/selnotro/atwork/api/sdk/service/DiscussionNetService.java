/*
 * Static helpers that send discussion HTTP calls. Each one fills an ApiConfig URL template with
 * account data, issues a GET or POST through the shared HttpClient, and returns the ApiResponse.
 * Only when the response reports success does it parse the raw result as a BasicResponseJSON and
 * attach it. Callers must therefore check isSuccess before reading the parsed body.
 */
package com.selnotro.atwork.api.sdk.service;

import android.content.Context;

import com.ixnodor.agent.app.mobile.g2.JSONObjectInjector;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.message.DiscussionActionRequest;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionNetService {

	/**
	 * 根据GId进行讨论组查找
	 */
	public static ApiResponse queryDiscussion(Context context, String GId) {

		// Arguments follow the template's placeholder order: GId, access token.
		String url = String.format(ApiConfig.getInstance().getQueryDiscussionUrl(), GId, AccountManager.getInstance().getAccessToken(context));

		ApiResponse response = HttpClient.getInstance().getHttp(url);
		// A failed response is returned without a parsed body.
		if (response.isSuccess()) {
			response.setResponseJson(NetGsonHelper.fromJson(response.result, BasicResponseJSON.class));

		}
		return response;
	}

	/**
	 * Posts a discussion action to the endpoint for the request's discussion id within the
	 * logged-in user's domain.
	 */
	public static ApiResponse postDiscussionRequest(Context context, DiscussionActionRequest request) {

		String rootDomain = AccountManager.getInstance().getLoginUserDomainId(context);

		// Placeholder order is discussion id, then domain id.
		String url = String.format(ApiConfig.getInstance().getDiscussionActionUrl(), request.mDiscussionId, rootDomain);

		// Only fields marked @Expose are serialized, so any other fields of the action request are
		// left out of the body.
		GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
		Gson gson = gsonBuilder.create();
		String requestBody = gson.toJson(request);
		ApiResponse response = HttpClient.getInstance().postHttp(url, requestBody);

		if (response.isSuccess()) {
			response.setResponseJson(NetGsonHelper.fromJson(response.result, BasicResponseJSON.class));

		}

		return response;

	}

	/**
	 * Asks the server to parse a shared link. The url argument is the link itself, while _url is
	 * the endpoint it is posted to.
	 */
	public static ApiResponse requestShareUrl(Context context, String url) {
		String rootDomain = AccountManager.getInstance().getLoginUserDomainId(context);

		String _url = String.format(ApiConfig.getInstance().getParseShareUrl(), rootDomain);

		// Starts from a JSONObject supplied by the injector for the given class path and method
		// name, then adds the ops and url keys to it.
		JSONObject json = JSONObjectInjector.JSONObjectInjector("com/selnotro/atwork/api/sdk/message/MessageSyncNetService", "parseShareUrl");

		// If put throws, the stack trace is printed and the post still goes ahead with whatever
		// keys were added so far.
		try {
			json.put("ops", "URL");
			json.put("url", url);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		ApiResponse response = HttpClient.getInstance().postHttp(_url, json.toString());

		if (response.isSuccess()) {
			response.setResponseJson(NetGsonHelper.fromJson(response.result, BasicResponseJSON.class));
		}

		return response;
	}

}
