/*
 * Chat-side message subclass identified by type code 5.
 */
package com.selnotro.atwork.infrastructure.newmessage;

public class CallMessage  extends BaseChatMessage {

    @Override
    public int getMessageType() {
        return 5;
    }
}
