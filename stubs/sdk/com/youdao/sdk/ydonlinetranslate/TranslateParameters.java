package com.youdao.sdk.ydonlinetranslate;

import com.youdao.sdk.app.Language;

/**
 * Stand-in for the Youdao translate SDK's lookup parameters: source and target language.
 */
public final class TranslateParameters {

    private final Language from;
    private final Language to;

    private TranslateParameters(Builder builder) {
        this.from = builder.from;
        this.to = builder.to;
    }

    Language from() {
        return from;
    }

    Language to() {
        return to;
    }

    public static final class Builder {
        private Language from = Language.AUTO;
        private Language to = Language.AUTO;

        public Builder from(Language from) {
            this.from = from;
            return this;
        }

        public Builder to(Language to) {
            this.to = to;
            return this;
        }

        public TranslateParameters build() {
            return new TranslateParameters(this);
        }
    }
}
