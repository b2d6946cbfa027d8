package com.selnotro.atwork.api.sdk.user.responseJson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The "result" of a visibility check: the asked tokens split into visible and invisible ones.
 */
public class CheckVisibleResponseJson {

    @SerializedName("visible_list")
    public List<String> visibleList = new ArrayList<>();

    @SerializedName("invisible_list")
    public List<String> invisibleList = new ArrayList<>();
}
