/*
 * Groups an account service contract, two marker tag types and a response callback as nested
 * interfaces. AccountService extends Service and accepts requests made of a method code, URL, body
 * and RequestTag, and credentials with a ResultTag. ResponseCallback receives either an
 * AccountInfo or an error.
 */
package com.selnotro.atwork.infrastructure.service;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.account.AccountInfo;

public class ServiceCallbacks {

    public interface AccountService extends Service {
        void onUpdate();
        void startService(Context context);
        void stopService(Context context);

        void submitRequest(Context context, int method, String url, String body, RequestTag tag);
        void submitCredentials(String user, String password, ResultTag tag);
    }

    // just a marker interface
    public interface RequestTag { }
    public interface ResultTag { }
    public interface ResponseCallback {
        void onResponse(AccountInfo response);
        void onError();
    }
}
