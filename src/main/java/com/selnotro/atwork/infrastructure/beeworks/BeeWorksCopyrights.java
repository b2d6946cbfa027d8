package com.selnotro.atwork.infrastructure.beeworks;

import android.content.Context;
import android.support.annotation.NonNull;

public class BeeWorksCopyrights {

    @NonNull
    public static String getCopyrightText(Context context) {
        BeeWorksCopyright copyright = AppHolder.getInstance().config.copyright;
        StringBuilder builder = new StringBuilder();
        builder.append(copyright.getTitle(context))
                .append("\n")
                .append(copyright.mContent);
        return builder.toString();
    }
}
