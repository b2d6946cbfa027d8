/*
 * Handles organization apply records. It builds and stores an apply record from a system post and
 * refreshes the applying page. It clears the unread apply messages for an organization, recomputes
 * the unread ids of the system chat session and refreshes the session list. It also builds
 * placeholder entries for organizations with no pending apply. A reload goes through
 * OrganizationManager, with OrgRefreshCallback passing the stored organizations on to an update
 * check.
 */
package com.selnotro.atwork.helper;

import android.content.Context;

import com.velbevan.db.service.dao.OrgApplyService;
import com.velbevan.db.service.dao.UnreadMessageDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.manager.model.SortableEntry;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.orgization.OrgApply;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.SystemPostFrom;
import com.selnotro.atwork.modules.chat.dispatch.ChatListManager;
import com.selnotro.atwork.modules.chat.messaging.MessageTextHelper;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.organization.fragment.OrgApplyingFragment;

import java.util.ArrayList;
import java.util.List;

public class OrgApplyManager {
    private static volatile OrgApplyManager instance;


    private OrgApplyManager() {

    }

    /**
     * Double-checked lazy creation; the volatile field makes the constructed instance visible to
     * other threads.
     */
    public static OrgApplyManager getInstance() {
        if (null == instance) {
            synchronized (OrgApplyManager.class) {
                if (null == instance) {
                    instance = new OrgApplyManager();
                }
            }
        }

        return instance;
    }

    /**构造企业申请*/
    public OrgApply buildOrgApply(SystemPostFrom systemPostFrom, String applyId) {
        // The message id and apply time come from the post's delivery id and delivery time, so a
        // record always matches the post that produced it.
        OrgApply orgApply = new OrgApply();

        orgApply.mOrgCode = systemPostFrom.mOrgCode;
        orgApply.msgId = systemPostFrom.deliveryId;
        orgApply.applyId = applyId;
        orgApply.applyTime = systemPostFrom.deliveryTime;

        return orgApply;
    }

    /** 保存当前企业申请
     */
    public void saveOrgApply(SystemPostFrom systemPostFrom, String applyId) {
        // The record is inserted before the refresh so that the applying page reads the new row.
        OrgApply orgApply = buildOrgApply(systemPostFrom, applyId);
        OrgApplyService.getInstance().insert(orgApply);

        OrgApplyingFragment.refresh();
    }

    /** 删除企业申请
     */
    public void deleteOrg(Context context, SortableEntry sortableEntry) {
        // 删除未读企业申请信息
        UnreadMessageDao.getInstance().deleteAllUnreadMessages(sortableEntry.mOrgCode);

        //刷新企业会话控制台
        ChatSession systemFriendChatStrem = ChatDataStore.getInstance().getSession(SystemPostFrom.FROM, null);
        // If there is no system chat session, only the applying page and the session list are
        // refreshed.
        if (null != systemFriendChatStrem) {
            // Unread ids are read again after the delete so that the session's unread count no
            // longer includes the removed organization's messages.
            List<String> unreadIds = UnreadMessageDao.getInstance().getUnreadMessageIds(systemFriendChatStrem.identifier);
            systemFriendChatStrem.setUnreadIds(unreadIds);

            //更新聊天流状态
            ChatListManager.updateSession(context, systemFriendChatStrem, sortableEntry.memberIds);
        }

        //刷新页面
        OrgApplyingFragment.refresh();
        //更新Message

        MessageTextHelper.refreshSessionList();
    }

    /** 刷新企业申请
      */
    public void reloadApplies(Context context) {

        // OrgRefreshCallback forwards the loaded organizations to checkOrgsUpdate with this
        // context.
        OrganizationManager.getInstance().storeOrganizationRecord(context, OrgRefreshCallback.create(context));
    }

    /**
     * Returns the unread message ids that UnreadMessageDao holds for the organization.
     */
    public List<String> getMemberIds(String orgCode) {
        return UnreadMessageDao.getInstance().getUnreadMessageIdsByOrg(orgCode);
    }

    /**
     * Concatenates the ids for each code in input order and keeps duplicates; an empty input gives
     * an empty list.
     */
    public List<String> getMemberIdsOf(List<String> orgCode) {
        List<String> memberIds = new ArrayList<>();

        for (String code : orgCode) {
            memberIds.addAll(getMemberIds(code));
        }

        return memberIds;
    }

    public SortableEntry buildApplyFrom(Organization organization) {
        SortableEntry entry = new SortableEntry();

        entry.mOrgCode = organization.mOrgCode;
        // A sort key of -1 marks the entry as a placeholder. The orgId field holds the
        // organization's logo value, and memberIds is an empty list rather than null.
        entry.sortKey = -1;
        entry.orgId = organization.mLogo;
        entry.mContent = AtworkApplication.getResourceString(R.string.no_applying);
        entry.memberIds = new ArrayList<>();
        entry.mOrgName = organization.mName;
        return entry;
    }
}
