/*
 * Enumerates three message states, each tied to a fixed integer through intValue, and fromIntValue
 * turns that integer back into a state.
 */
package com.selnotro.atwork.infrastructure.model.bing;

public enum BingMessageState {



    AT {
        @Override
        public int intValue() {
            return 0;
        }
    },


    UNREAD {
        @Override
        public int intValue() {
            return 1;
        }
    },


    NOTHING {
        @Override
        public int intValue() {
            return 2;
        }
    };




    public abstract int intValue();




    /**
     * Reverses intValue, so 0 gives AT, 1 gives UNREAD and 2 gives NOTHING; any other number, such
     * as 3 or -1, gives null, so callers must handle a missing state.
     */
    public static BingMessageState fromIntValue(int intValue) {
        BingMessageState state = null;

        if(0 == intValue) {
            state = BingMessageState.AT;
        } else if(1 == intValue) {
            state = BingMessageState.UNREAD;
        } else  if(2 == intValue) {
            state = BingMessageState.NOTHING;
        }

        return state;
    }






}
