/*
 * Holds organizations in an LRU cache keyed by mOrgCode and, separately, a list of organization
 * ids in insertion order. The id list is null until the first addOrganizationId call.
 * clearOrganizationIds empties the list without resetting it to null, so callers of
 * getOrganizationIds must handle both null and empty.
 */
package com.velbevan.cache;

import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;

import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 组织及组织id缓存
 */
public class OrganizationCache extends BaseCache {

    private static OrganizationCache instance = new OrganizationCache();

    /**
     * CopyOnWriteArrayList lets readers iterate the returned live list while ids are added or
     * cleared; duplicates are not filtered.
     */
    private CopyOnWriteArrayList<String> organizationIds = null;

    private LruCache<String, Organization> organizations;

    private OrganizationCache() {
        organizations = new LruCache<>(cacheSize / 10);
    }

    public static OrganizationCache getInstance() {
        return instance;
    }

    @Nullable
    public List<String> getOrganizationIds() {
        return organizationIds;
    }

    public void clearOrganizationIds() {
        if (organizationIds != null) {
            organizationIds.clear();
        }
    }

    public void addOrganizationId(String organizationId) {
        if (organizationIds == null) {
            organizationIds = new CopyOnWriteArrayList<>();
        }

        organizationIds.add(organizationId);
    }

    /**
     * Keyed by mOrgCode; a null organization throws NullPointerException.
     */
    public void putOrganization(Organization organization) {
        organizations.put(organization.mOrgCode, organization);
    }

    public Organization getOrganization(String orgCode) {
        return organizations.get(orgCode);
    }
}
