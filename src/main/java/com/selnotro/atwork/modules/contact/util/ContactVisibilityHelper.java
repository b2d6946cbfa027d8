/*
 * Decides whether a contact may be shown in a share flow. The result is three-valued: true, false,
 * or null when the contact cannot be found. An explicit value in the share options wins; otherwise
 * the decision comes from the contact's senior flag and the organization's restriction settings.
 */
package com.selnotro.atwork.modules.contact.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.helper.EmployeeManager;
import com.selnotro.atwork.manager.model.ShareOptions;

public class ContactVisibilityHelper {

    /**
     * 分享选项已给出结果时直接返回, 否则按联系人与组织设置判断; 找不到联系人时返回 null
     */
    @Nullable
    public static Boolean checkVisibility(Context context, @NonNull ShareOptions shareOption, String contactId) {
        // cancelable is a Boolean, so null means it is unset. A set value is returned even for an
        // unknown contact.
        if (null != shareOption.cancelable) {
            return shareOption.cancelable;
        }

        String myId = AccountManager.getInstance().getLoginUserId(context);

        // The contact is looked up in the scope of the logged-in user's id.
        Employee contact = EmployeeManager.getInstance().getEmployee(context, myId, contactId);

        if (null == contact) {
            return null;
        }

        // Senior contacts are hidden before the restriction check, so the silent option cannot
        // make them visible.
        if (contact.senior) {
            return false;
        }

        // A restricted contact is visible only when the share is silent. For example, silent=true
        // returns true and silent=false returns false.
        if (OrganizationSettingsCache.getInstance().isRestricted(contactId)) {

            if ((shareOption.silent)) {
                return true;

            } else {
                return false;
            }

        } else {
            // An unrestricted contact that is not senior is always visible.
            return true;
        }
    }
}
