package com.selnotro.atwork.infrastructure.newmessage.post.discussion;

import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.newmessage.UserProfile;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.NotifyPost;
import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * Notice (notice_type ORG_APPLY) about a request to join an organization, shown in the session
 * whose identifier is FROM. Body keys: org_code, org_name, operation (APPLYING, APPROVED,
 * REJECTED), addresser (who asked) and auditor (who decided), each {user_id, domain_id, name,
 * avatar}.
 */
public class SystemPostFrom extends NotifyPost {

    public static final String NOTICE_TYPE = "ORG_APPLY";

    /**
     * Identifier of the session these notices are collected in.
     */
    public static final String FROM = "ORG_APPLY_HELPER";

    public enum Operation {
        APPLYING,
        APPROVED,
        REJECTED,
        UNKNOWN
    }

    @Expose
    public String mOrgCode;

    @Expose
    public String mOrgName;

    @Expose
    public Operation mOperation;

    @Expose
    public UserProfile mAddresser;

    @Expose
    public UserProfile mAuditor;

    public static SystemPostFrom fromMap(Map<String, Object> map) {
        SystemPostFrom post = new SystemPostFrom();
        post.parseFromMap(map);
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        post.mOrgCode = getString(body, "org_code");
        post.mOrgName = getString(body, "org_name");
        post.mOperation = getEnum(body, "operation", Operation.class, Operation.UNKNOWN);
        post.mAddresser = null == body ? new UserProfile() : UserProfile.fromMap(body.get("addresser"));
        post.mAuditor = null == body ? new UserProfile() : UserProfile.fromMap(body.get("auditor"));
        return post;
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        putIfNotNull(body, "org_code", mOrgCode);
        putIfNotNull(body, "org_name", mOrgName);
        putIfNotNull(body, "operation", null == mOperation ? null : mOperation.name());
        if (null != mAddresser) {
            body.put("addresser", mAddresser.toMap());
        }
        if (null != mAuditor) {
            body.put("auditor", mAuditor.toMap());
        }
        return body;
    }

    /**
     * The organization the notice is about, as far as the notice tells it.
     */
    public Organization toOrganization() {
        Organization organization = new Organization();
        organization.mOrgCode = mOrgCode;
        organization.mName = mOrgName;
        organization.mDomainId = mFromDomain;
        return organization;
    }
}
