/*
 * Renders an organization group header in the cloud-disk list, showing the shortened org name and
 * an icon that reflects the expanded state. spaceView is looked up but never filled here.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.utils.ViewAnimUtil;

public class DropboxOrgGroupItemView extends RelativeLayout {

    private TextView nameView;
    private TextView spaceView;
    private ImageView expandIconView;
    private View rootView;

    private Context mContext;

    public DropboxOrgGroupItemView(Context context) {
        super(context);
        this.mContext = context;

        initViews(context);
        ViewAnimUtil.scaleHeightDefault(rootView);
    }

    /**
     * These two constructors skip initViews, so the view fields stay null; only the one-argument
     * constructor gives an item that setOrganization can fill.
     */
    public DropboxOrgGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropboxOrgGroupItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_dropbox_org_group, this);
        rootView = view.findViewById(R.id.rl_root);
        nameView = (TextView)view.findViewById(R.id.org_name);
        spaceView = (TextView)view.findViewById(R.id.org_space);
        expandIconView = (ImageView)view.findViewById(R.id.expand_icon);
    }

    /**
     * The name is shortened with StringUtils.ellipsize using fixed limits. isExpand true selects
     * the icon_dropbox_org_group_unexpanded resource and false selects the expanded one.
     */
    public void setOrganization(Organization org, boolean isExpand){

        nameView.setText(StringUtils.ellipsize(org.mName, 40, 12, 9, 9));
        expandIconView.setImageResource(isExpand ? R.mipmap.icon_dropbox_org_group_unexpanded : R.mipmap.icon_dropbox_org_group_expanded);
    }

}
