package com.selnotro.atwork.infrastructure.support;

public class AtworkConstants {

    /**
     * Local broadcast about the IM connection: EXTRA_IM_STATUS is IM_STATUS_ERROR or
     * IM_STATUS_RECOVERED.
     */
    public static final String ACTION_IM_STATUS = "ACTION_IM_STATUS";

    public static final String EXTRA_IM_STATUS = "EXTRA_IM_STATUS";

    public static final String IM_STATUS_ERROR = "IM_STATUS_ERROR";

    public static final String IM_STATUS_RECOVERED = "IM_STATUS_RECOVERED";

    /**
     * Roaming (server history) messages: page size and the query option sent with it.
     */
    public static final int ROAMING_PAGE_SIZE = 20;

    public static final String ROAMING_QUERY_OPTION = "IMAGE,FILE,TEXT,VOICE,ARTICLE,SHARE,MULTIPART,MICRO_VIDEO";
}
