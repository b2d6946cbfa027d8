/*
 * Fetches a light notice in two asynchronous steps: it requests a ticket from
 * TicketTokenRequester, then passes that ticket and the notice id to the shared LightNoticeLoader
 * instance. Ticket errors and load errors both reach the caller only as fail(), with their code
 * and message dropped, while a loaded notice goes to onSuccess.
 */
package com.selnotro.atwork.api.sdk.helper;

import android.content.Context;

import com.selnotro.atwork.api.sdk.app.model.LightNoticeJson;
import com.selnotro.atwork.api.sdk.colleague.LightNoticeLoader;
import com.selnotro.atwork.api.sdk.cordova.TicketTokenRequester;

public class LightNoticeFetcher {

    public static interface LightNoticeCallback {
        void onSuccess(LightNoticeJson json);
        void fail();
    }

    /**
     * callback is not null-checked and is used on each result path, so a null callback throws when
     * the first result arrives.
     */
    public static void fetchLightNotice(final String lightNoticeId, final Context context, final LightNoticeCallback callback) {
        new TicketTokenRequester(context).requestTicket(new TicketTokenRequester.TicketCallback() {
            @Override
            public void onTicket(String ticket) {
                // Exceptions thrown while starting the load are printed and reported as fail().
                try {
                    LightNoticeLoader.getInstance().fetchLightNotice(context, lightNoticeId, ticket, new LightNoticeLoader.LightNoticeCallback() {
                        @Override
                        public void onLightNotice(LightNoticeJson json) {
                            callback.onSuccess(json);
                        }

                        @Override
                        public void onError(int code, String message) {
                            callback.fail();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.fail();
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.fail();
            }
        });


    }

}
