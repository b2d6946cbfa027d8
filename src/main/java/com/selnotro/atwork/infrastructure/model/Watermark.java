package com.selnotro.atwork.infrastructure.model;

/**
 * Whether a watermark is shown over the content of a source (a discussion or a cloud disk); a
 * stored row means it is on.
 */
public class Watermark {

    public enum Type {
        DISCUSSION(0),
        DROPBOX(1);

        private final int mValue;

        Type(int value) {
            mValue = value;
        }

        /**
         * The code stored in watermark_.type_.
         */
        public int toInt() {
            return mValue;
        }

        public static Type fromInt(int value) {
            return 1 == value ? DROPBOX : DISCUSSION;
        }
    }

    public String mSourceId;

    public Type mType;

    public Watermark() {
    }

    public Watermark(String sourceId, Type type) {
        mSourceId = sourceId;
        mType = type;
    }
}
