/*
 * Parses a "result" array of organization items, each with a code, logo and name.
 */
package com.selnotro.atwork.api.sdk.organization.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrgApplyingCheckResponseJson extends BasicResponseJSON {
    @SerializedName("result")
    public List<OrgApplyingItem> applyingOrgs;

    public class OrgApplyingItem {

        @SerializedName("org_code")
        public String orgCode;

        @SerializedName("org_logo")
        public String orgLogo;

        @SerializedName("org_name")
        public String orgName;

        /**
         * Equality uses only orgCode, so list lookups such as contains or remove match items with
         * the same code even when their logo or name differ.
         */
        @Override
        public boolean equals(Object o) {
            return this.orgCode.equals(((OrgApplyingItem) o).orgCode);
        }
    }
}
