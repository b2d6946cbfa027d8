package com.selnotro.atwork.infrastructure.model.setting;

/**
 * Which setting of a source is kept; the name is stored in settings_.business_case_.
 */
public enum SettingCategory {

    /**
     * Only the owner of a discussion may add members.
     */
    ONLY_OWNER_ADD
}
