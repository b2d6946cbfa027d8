package com.selnotro.atwork.infrastructure.newmessage.post;

/**
 * An event on earlier posts (body_type EVENT): withdrawing or removing them. Such posts wait for
 * the server's ack before the change is final.
 */
public abstract class PostMessage2 extends PostMessage {

    /**
     * What the event does to the posts it names (event_type).
     */
    public enum PostAction {
        Undo,
        Remove,
        BingUndo
    }

    @Override
    public MessageType getType() {
        return MessageType.Event;
    }

    @Override
    public boolean isShowable() {
        return false;
    }

    @Override
    public boolean isRevocable() {
        return false;
    }
}
