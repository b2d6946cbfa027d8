/*
 * Builds a Gson-serialized payload that pairs each organization's code with its last refresh time,
 * one entry per organization, under the "orgs" key.
 */
package com.selnotro.atwork.api.sdk.organization.orgrefresh;

import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrgRefreshBatch {
    @SerializedName("orgs")
    public List<OrgRefreshEntry> orgs;

    public static class OrgRefreshEntry {
        @SerializedName("org_code")
        public String mOrgCode;

        @SerializedName("refresh_time")
        public long refreshTime;

    }

    /**
     * Creates one entry per organization in list order. An empty list gives an empty "orgs" array,
     * and a null list throws a NullPointerException in the loop.
     */
    public static OrgRefreshBatch fromOrganizations(List<Organization> organizations) {
        OrgRefreshBatch orgRefreshBatch = new OrgRefreshBatch();

        orgRefreshBatch.orgs = new ArrayList<>();
        for (Organization organization: organizations) {
            OrgRefreshEntry refreshEntry = new OrgRefreshEntry();
            refreshEntry.mOrgCode = organization.mOrgCode;
            refreshEntry.refreshTime = organization.mRefreshTime;
            orgRefreshBatch.orgs.add(refreshEntry);
        }

        return orgRefreshBatch;
    }

}
