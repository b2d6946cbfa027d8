/*
 * Abstract node of an organization tree that Gson-mapped subclasses extend. Subclasses supply a
 * count, their member kind and their child nodes. Flags such as loaded, expand and selected sit
 * beside the mapped fields and are set by the node's users.
 */
package com.selnotro.atwork.infrastructure.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public abstract class OrgNode implements Serializable{

    public String id;

    public String name;

    public int level;

    public String avatar;

    @SerializedName("domain_id")
    public String domainId;

    @SerializedName("tenant_id")
    public String tenantId;

    public boolean loaded;

    public boolean expand;

    public boolean selected;

    /**
     * With no SerializedName, Gson matches this field by its own name.
     */
    public String parentOrgId;

    public boolean top;

    @SerializedName("more_info")
    public ContactInfo moreInfo;

    public OrgNode() {
    }

    public abstract int num();

    /**
     * Subclasses report whether the node is an Employee or an Organization.
     */
    public abstract MemberType toItemGroup();

    public abstract List<OrgNode> getChildren();

    public enum MemberType {
        Employee, Organization
    }

    /**
     * As a non-static inner class, each instance holds a hidden reference to its enclosing
     * OrgNode, which Java serialization also writes.
     */
    public class ContactInfo implements Serializable{
        @SerializedName("tel")
        public String tel;
        @SerializedName("tax")
        public String tax;
        @SerializedName("notify")
        public String notify;
    }

    /**
     * Toggles rather than sets, so two calls restore the original state.
     */
    public void select() {
        this.selected = !this.selected;
    }
}
