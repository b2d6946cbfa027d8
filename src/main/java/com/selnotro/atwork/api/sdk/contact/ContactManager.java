/*
 * Looks up users by id through the contacts API, splitting long id lists into batches and merging
 * the users parsed from each batch into one list. A lazily created singleton, guarded by sLock,
 * holds the ApiConfig that builds each request URL.
 */
package com.selnotro.atwork.api.sdk.contact;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.contact.model.ContactResponseJSON;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactManager {
    public static final Object sLock = new Object();
    private static ContactManager instance;
    private ApiConfig endpoints;

    private ContactManager(){
        endpoints = ApiConfig.getInstance();
    }

    public static ContactManager getInstance(){
        synchronized (sLock) {
            if(instance == null) {
                instance = new ContactManager();
            }

            return instance;
        }
    }


    public List<User> fetchContacts(Context context, List<String> userIds){
        List<User> result = new ArrayList<>();

        // An empty list sends no request and returns an empty result; a null list throws
        // NullPointerException.
        if(userIds.size() != 0) {
            StringBuffer sb = new StringBuffer();

            int count = 0;
            for (String userId: userIds) {
                sb.append(userId + ",");
                // request the batch collected so far once it grows past the limit
                if(count > 100){
                    result.addAll(requestContacts(context, sb.toString()));
                    //resetting
                    sb = new StringBuffer();
                    count = 0;
                } else {
                    count++;
                }
            }

            // Sends whatever remains; when the last id has just triggered a flush, this is an
            // empty string.
            result.addAll(requestContacts(context, sb.toString()));
        }

        return result;
    }

    private List<User> requestContacts(Context context, String userIdsStr){
        List<User> result = new ArrayList<>();

        //拼接API请求地址
        String url = String.format(endpoints.getContactsUrl(), userIdsStr, AccountManager.getInstance().getAccessToken(context) );

        //请求API
        ApiResponse apiResponse = HttpClient.getInstance().getHttp(url);

        if(apiResponse.isSuccess()) {
            //解析返回内容
            ContactResponseJSON contactRep = JsonUtil.fromJson(apiResponse.result,ContactResponseJSON.class);

            // A failed request, an unparsable body or a nonzero status adds no users, so the
            // caller cannot tell a failure from an empty result.
            if(contactRep != null && contactRep.status == 0){
                //保存
                result.addAll(contactRep.toContacts(context));
            }
        }

        return result;
    }

}
