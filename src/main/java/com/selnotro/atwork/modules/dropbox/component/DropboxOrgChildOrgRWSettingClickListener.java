/*
 * Click listener that opens the organization's read/write settings from a row. It captures the row
 * view, the Discussion, the Organization and the CloudDiskConfig when it is created. On each click
 * it reports the clicked view to MobileDispatcher.monitorListener, then calls openOrgRWSetting
 * with the captured values and the clicked view.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;

import java.util.ArrayList;
import java.util.List;

final class DropboxOrgChildOrgRWSettingClickListener implements View.OnClickListener {
  /**
   * This is the row that owns the setting action, not the view that was clicked.
   */
  private final DropboxOrgChileItemView view;
  private final Discussion discussion;
  private final Organization organization;
  private final CloudDiskConfig voipEntity;

  private DropboxOrgChildOrgRWSettingClickListener(DropboxOrgChileItemView view,
                                            Discussion discussion, Organization organization,
                                            CloudDiskConfig voipEntity) {
    this.view = view;
    this.discussion = discussion;
    this.organization = organization;
    this.voipEntity = voipEntity;
  }

  public static View.OnClickListener create(DropboxOrgChileItemView view, Discussion discussion,
                                            Organization organization, CloudDiskConfig voipEntity) {
    return new DropboxOrgChildOrgRWSettingClickListener(view, discussion, organization, voipEntity);
  }

  @Override
  public void onClick(View view) {
    List<Object> _mobile_helper_visitor = new ArrayList<>();
    _mobile_helper_visitor.add(view);
    MobileDispatcher.monitorListener(_mobile_helper_visitor, "com/selnotro/atwork/modules/dropbox/component/DropboxOrgChileItemView$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
    // The onClick parameter view shadows the field, so the row is reached through this.view. The
    // bare view is the clicked View.
    this.view.openOrgRWSetting(discussion, organization, voipEntity, view);
  }
}
