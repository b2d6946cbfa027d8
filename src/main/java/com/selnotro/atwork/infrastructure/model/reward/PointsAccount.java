/*
 * Gson-mapped points balance with two long counters and a phone string; hasPhone is true when
 * StringUtils.isEmpty judges the phone not empty.
 */
package com.selnotro.atwork.infrastructure.model.reward;

import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

public class PointsAccount {

    @SerializedName("fortunes")
    public long fortunes;

    @SerializedName("integration")
    public long integration;

    @SerializedName("phone")
    public String phone;

    public boolean hasPhone() {
        return !StringUtils.isEmpty(phone);
    }
}
