package com.selnotro.atwork.infrastructure.model.orgization;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's relation to an organization: mType 0 for an organization listed for the user, 1 for
 * one the user joined, 2 for one the user asked to join.
 */
public class OrgRelationship {

    public String mUserId;

    public String mOrgCode;

    public int mType;

    public long createTime;

    /**
     * One relationship of the given type between the user and each organization.
     */
    public static List<OrgRelationship> buildRelationships(String userId, int type, List<Organization> organizations) {
        List<OrgRelationship> relationships = new ArrayList<>();
        if (null != organizations) {
            for (Organization organization : organizations) {
                OrgRelationship relationship = new OrgRelationship();
                relationship.mUserId = userId;
                relationship.mOrgCode = organization.mOrgCode;
                relationship.mType = type;
                relationships.add(relationship);
            }
        }
        return relationships;
    }
}
