package com.melletix.k9.mail;

import com.melletix.k9.store.ews.ExchangeEwsStore;

/**
 * Turns the outgoing server settings into the account's transport URI and back. Exchange sends
 * through the same EWS service it reads from, so its transport URI has the store URI's form.
 */
public class TransportUriCodec {

    public static ServerSettings decode(String uri) {
        if (uri != null && uri.startsWith("exchangeEws")) {
            return ExchangeEwsStore.parseStoreUri(uri);
        }
        throw new IllegalArgumentException("Not a valid transport URI");
    }

    public static String encode(ServerSettings server) {
        if ("ExchangeEws".equals(server.type)) {
            return ExchangeEwsStore.createStoreUri(server);
        }
        throw new IllegalArgumentException("Not a valid transport type: " + server.type);
    }
}
