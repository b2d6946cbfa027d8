package com.melletix.k9.mail;

import com.melletix.k9.store.ews.ExchangeEwsStore;

/**
 * Turns the incoming server settings into the account's store URI and back. The scheme names the
 * store; Exchange (EWS) is the store this client has.
 */
public class StoreUriCodec {

    public static ServerSettings decode(String uri) {
        if (uri != null && uri.startsWith("exchangeEws")) {
            return ExchangeEwsStore.parseStoreUri(uri);
        }
        throw new IllegalArgumentException("Not a valid store URI");
    }

    public static String encode(ServerSettings server) {
        if ("ExchangeEws".equals(server.type)) {
            return ExchangeEwsStore.createStoreUri(server);
        }
        throw new IllegalArgumentException("Not a valid store type: " + server.type);
    }
}
