/*
 * Renders one discussion row under an organization group in the cloud-disk list. setDiscussion
 * picks the icon, loads the matching CloudDiskConfig, and decides whether the read/write setting
 * button and the read-only tips show. It then wires the button to open DropboxRWSettingActivity.
 * Rows whose id is "PUBLIC_ID" stand for the organization's public area and are keyed by org id;
 * all other rows are keyed by discussion id.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.helper.VoipLoader;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;
import com.selnotro.atwork.modules.dropbox.activity.DropboxRWSettingActivity;
import com.selnotro.atwork.utils.ViewAnimUtil;

public class DropboxOrgChileItemView extends RelativeLayout {

    private TextView nameView;
    private TextView sizeView;
    private ImageView avatarView;
    private TextView setWrButton;
    private View lastLineView;
    private View notLastLineView;
    private TextView readOnlyTipView;
    private TextView onlyEditTipView;

    private View rootView;

    private Context mContext;

    public DropboxOrgChileItemView(Context context) {
        super(context);
        this.mContext = context;

        initViews(context);
        // Runs after initViews because rootView is only assigned there.
        ViewAnimUtil.scaleHeightDefault(rootView);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_dropbox_org_child, this);
        rootView = view.findViewById(R.id.rl_root);
        avatarView = (ImageView)view.findViewById(R.id.org_space_avatar);
        nameView = (TextView)view.findViewById(R.id.file_name);
        sizeView = (TextView)view.findViewById(R.id.file_size);
        setWrButton = (TextView)view.findViewById(R.id.set_wr_btn);
        readOnlyTipView = (TextView) view.findViewById(R.id.read_only_tip);
        onlyEditTipView = (TextView) view.findViewById(R.id.only_edit_by_admin_text);
        lastLineView = view.findViewById(R.id.last_line);
        notLastLineView = view.findViewById(R.id.not_last_line);
    }

    /**
     * isLastLine selects which of the two divider views shows. readOnly suppresses the setting
     * button whatever the user's rights.
     */
    public void setDiscussion(Discussion discussion, boolean readOnly, boolean isLastLine){

        // The id comparison ignores case; the same test below chooses between the organization and
        // discussion branches.
        int avatarRes = "PUBLIC_ID".equalsIgnoreCase(discussion.mDiscussionId) ? R.mipmap.icon_public_area : R.mipmap.icon_dropbox_discussion;
        avatarView.setImageResource(avatarRes);

        nameView.setText(discussion.mName);

        Organization org = OrganizationManager.getInstance().getOrganization(mContext, discussion.mOrgId);
        if("PUBLIC_ID".equalsIgnoreCase(discussion.mDiscussionId)){
            // For the public area the button needs the user's org to be present locally, and the
            // config is looked up by org id.
            boolean userOrgSync = OrganizationManager.getInstance().containsOrgId(AtworkApplication.appContext, discussion.mOrgId);
            CloudDiskConfig voipEntity = VoipLoader.getInstance().getVoipEntity(mContext, discussion.mOrgId);
            setWRSettingView(userOrgSync && !readOnly);
            setWRTipView(voipEntity.mReadOnly);
            setWrButton.setOnClickListener(DropboxOrgChildOrgRWSettingClickListener.create(this, discussion, org, voipEntity));
        }else{
            CloudDiskConfig voipEntity = VoipLoader.getInstance().getVoipEntity(mContext, discussion.mDiscussionId);
            // For an ordinary discussion only its owner sees the button, and the config is looked
            // up by discussion id.
            setWRSettingView(discussion.isOwner(AtworkApplication.appContext) && !readOnly);
            setWRTipView(voipEntity.mReadOnly);
            setWrButton.setOnClickListener(DropboxOrgChildDiscussionRWSettingClickListener.create(this, discussion, org, voipEntity));
        }
        setLine(isLastLine);
    }

    /**
     * Opens the setting screen for the whole organization, passing the current read-only flag so
     * the screen starts from it. The org must be non-null here, since its domain id is read.
     */
    void openOrgRWSetting(Discussion discussion,Organization org,CloudDiskConfig voipEntity, View v){
        Intent i = DropboxRWSettingActivity.newIntent(mContext, discussion.mOrgId, org.mDomainId, Dropbox.SourceType.Organization, voipEntity.mReadOnly);
        mContext.startActivity(i);
    }

    void openDiscussionRWSetting(Discussion discussion,Organization org,CloudDiskConfig voipEntity, View v){
        Intent i = DropboxRWSettingActivity.newIntent(mContext, discussion.mDiscussionId, org.mDomainId, Dropbox.SourceType.Discussion, voipEntity.mReadOnly);
        mContext.startActivity(i);
    }

    public void setWRSettingView(boolean visible){
        setWrButton.setVisibility(visible ? VISIBLE: GONE);
    }

    /**
     * Both tips follow the same flag: either both show or both are removed.
     */
    public void setWRTipView(boolean readOnly){
        readOnlyTipView.setVisibility(readOnly ? VISIBLE : GONE);
        onlyEditTipView.setVisibility(readOnly ? VISIBLE : GONE);
    }

    /**
     * Exactly one of the two dividers is visible at a time.
     */
    private void setLine(boolean isLastLine){
        lastLineView.setVisibility(isLastLine ? VISIBLE: GONE);
        notLastLineView.setVisibility(isLastLine ? GONE: VISIBLE);
    }

}
