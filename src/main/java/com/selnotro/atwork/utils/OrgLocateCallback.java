/*
 * Receives the organization list loaded by OrganizationManager. It schedules the out-field punch
 * alarms for each organization that has both request codes stored.
 * OrgPunchHelper.refreshOutFieldPunch hands it over, and OrgUnlocateCallback uses the same
 * filtering to cancel instead.
 */
package com.selnotro.atwork.utils;

import android.content.Context;

import com.velbevan.db.service.dao.OrganizationDao;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;

import java.util.List;

final class OrgLocateCallback implements OrganizationDao.Callback {
    private final Context context;

    private OrgLocateCallback(Context context) {
        this.context = context;
    }

    public static OrganizationDao.Callback create(Context context) {
        return new OrgLocateCallback(context);
    }

    @Override
    public void onResult(Object[] holder) {
        // The list must be in the first slot of holder. Because the cast is unchecked, another
        // type there fails only when an element is used.
        List<Organization> organizationList = (List<Organization>) holder[0];
        if (!CollectionUtils.isEmpty(organizationList)) {
            for (Organization organization : organizationList) {
                if (null != organization) {
                    int orgStartPunchRequestCode = OrgManager.getInstance().getStartPunchRequestCode(context, organization.mOrgCode);
                    int orgEndPunchRequestCode = OrgManager.getInstance().getEndPunchRequestCode(context, organization.mOrgCode);

                    // -1 marks a missing request code, and an org with either code missing is
                    // skipped; for example, start 5 with end -1 schedules nothing.
                    if (orgStartPunchRequestCode != -1 && orgEndPunchRequestCode != -1) {
                        OrgPunchHelper.scheduleOrgPunch(context, organization.mOrgCode, orgStartPunchRequestCode, orgEndPunchRequestCode);
                    }
                }
            }
        }
    }
}
