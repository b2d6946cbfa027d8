/*
 * Receives the organization list from OrganizationManager. It cancels the start punch alarm of
 * each organization that has both start and end request codes stored.
 * OrgPunchHelper.refreshOrgPunch uses it, and it shares its filtering with OrgLocateCallback.
 */
package com.selnotro.atwork.utils;

import android.content.Context;

import com.velbevan.db.service.dao.OrganizationDao;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;

import java.util.List;

final class OrgUnlocateCallback implements OrganizationDao.Callback {
    private final Context context;

    private OrgUnlocateCallback(Context context) {
        this.context = context;
    }

    public static OrganizationDao.Callback create(Context context) {
        return new OrgUnlocateCallback(context);
    }

    @Override
    public void onResult(Object[] holder) {
        // holder[0] must hold the organization list; an empty holder array throws before the
        // emptiness check.
        List<Organization> organizationList = (List<Organization>) holder[0];
        if (!CollectionUtils.isEmpty(organizationList)) {

            for (Organization organization : organizationList) {

                if (null != organization) {
                    int orgStartPunchRequestCode = OrgManager.getInstance().getStartPunchRequestCode(context, organization.mOrgCode);
                    int orgEndPunchRequestCode = OrgManager.getInstance().getEndPunchRequestCode(context, organization.mOrgCode);

                    // Both codes must differ from -1 even though only the start code is cancelled;
                    // for example, start 7 with end -1 leaves the start alarm in place.
                    if (orgStartPunchRequestCode != -1 && orgEndPunchRequestCode != -1) {
                        OrgPunchHelper.scheduleOutFieldPunch(context, organization.mOrgCode, orgStartPunchRequestCode);
                    }
                }
            }
        }
    }
}
