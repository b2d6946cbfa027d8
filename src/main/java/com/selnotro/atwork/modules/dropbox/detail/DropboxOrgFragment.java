/*
 * Lists the user's organizations as expandable groups whose children are each organization's
 * public entry and its discussions, and opens the disk of the tapped child. onResume loads the
 * groups on the thread pool and posts them to the main thread. There, showGroups fills the adapter
 * and expands every group. A child click passes the adapter's Discussion to openSpace, which
 * builds the OrgDropboxActivity intent.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.orgsettings.DropboxPreferences;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.modules.dropbox.activity.OrgDropboxActivity;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxOrgExpandableAdapter;
import com.selnotro.atwork.modules.dropbox.loader.DiscussionLoader;
import com.selnotro.atwork.support.BaseFragment;

import java.util.List;
import java.util.Map;

/**
 * The second page of the cloud disk: each organization of the user with its public area and the
 * spaces of its discussions. A tap opens that disk.
 */
public class DropboxOrgFragment extends BaseFragment {

    private ExpandableListView mListView;
    private DropboxOrgExpandableAdapter mAdapter;
    /**
     * Main-looper handler that carries loaded data from the worker thread back to the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dropbox_org, container, false);
        mListView = (ExpandableListView) view.findViewById(R.id.org_dropbox_list);
        mAdapter = new DropboxOrgExpandableAdapter(getActivity(), false);
        mListView.setAdapter(mAdapter);
        mListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> openSpace(mAdapter.getDiscussionAt(groupPosition, childPosition)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final DiscussionLoader loader = new DiscussionLoader(getActivity());
        // Runs on every resume, so the list is rebuilt each time the page comes back into view.
        ThreadPool.getExecutor().execute(() -> {
            final Map<String, List<Discussion>> groups = loader.loadDiscussionsByOrg();
            mHandler.post(() -> showGroups(groups));
        });
    }

    private void showGroups(Map<String, List<Discussion>> groups) {
        // The load can finish after the fragment is detached; updating the adapter and views is
        // then skipped.
        if (!isAdded()) {
            return;
        }
        mAdapter.setDiscussionGroups(groups);
        // Expands every group, so all children show without tapping the headers.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }

    private boolean openSpace(Discussion discussion) {
        // Returning false leaves the child click unhandled, e.g. when the adapter has no
        // discussion at that position.
        if (null == discussion) {
            return false;
        }
        Organization org = OrganizationManager.getInstance().getOrganization(getActivity(), discussion.mOrgId);
        // Falls back to the org id as the display name when the organization is not found.
        String orgName = null == org ? discussion.mOrgId : org.mName;
        // The entry whose id equals "PUBLIC_ID", ignoring case, opens the organization's disk with
        // source type Organization and the org's domain id. Any other entry opens the discussion's
        // disk.
        if ("PUBLIC_ID".equalsIgnoreCase(discussion.mDiscussionId)) {
            startActivity(OrgDropboxActivity.getIntent(getActivity(), Dropbox.SourceType.Organization, discussion.mOrgId,
                    null == org ? null : org.mDomainId, discussion.mName, orgName, null, false, null, false, false));
        } else {
            // The flag built from this is true when no owner id is stored for the discussion.
            String ownerId = DropboxPreferences.getInstance().getOwnerId(getActivity(), discussion.mDiscussionId);
            startActivity(OrgDropboxActivity.getIntent(getActivity(), Dropbox.SourceType.Discussion, discussion.mDiscussionId,
                    discussion.mDomainId, getString(R.string.group_file), discussion.mName, null, false, null, TextUtils.isEmpty(ownerId), false));
        }
        return true;
    }

    @Override
    protected boolean onBackPressed() {
        // Returns false, so the back press is left to the host.
        return false;
    }
}
