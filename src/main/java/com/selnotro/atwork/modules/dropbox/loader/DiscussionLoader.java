/*
 * A background loader that groups the locally stored discussions by organization. Each
 * organization's list starts with a made-up public-area entry that the org child row recognises by
 * its "PUBLIC_ID" id.
 */
package com.selnotro.atwork.modules.dropbox.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevan.db.service.dao.DiscussionDao;
import com.velbevan.db.service.dao.OrganizationDao;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;
import java.util.Map;

public class DiscussionLoader extends AsyncTaskLoader {

    private Context mContext;

    @Override
    public Object loadInBackground() {
        return loadDiscussionsByOrg();
    }

    public DiscussionLoader(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Gson's LinkedTreeMap iterates in insertion order, so the groups follow the order of the org
     * codes returned by the DAO. A repeated org code would replace its earlier list.
     */
    public Map<String, List<Discussion>> loadDiscussionsByOrg(){

        Map<String, List<Discussion>> discussionsByOrgMap = new LinkedTreeMap<>();
        List<String> orgCodes = OrganizationDao.getInstance().getOrgCodesFromDb(mContext);
        for(String orgCode : orgCodes){
            Discussion publicDiscussion = new Discussion();
            publicDiscussion.mName = mContext.getString(R.string.public_area);

            publicDiscussion.mDiscussionId = "PUBLIC_ID";
            publicDiscussion.mOrgId = orgCode;

            List<Discussion> discussions = DiscussionDao.getInstance().getDiscussionsByOrg(orgCode);
            // The DAO's list is changed in place, so it must be mutable. Index 0 puts the public
            // area first in every group.
            discussions.add(0, publicDiscussion);
            discussionsByOrgMap.put(orgCode, discussions);
        }
        return discussionsByOrgMap;
    }
}
