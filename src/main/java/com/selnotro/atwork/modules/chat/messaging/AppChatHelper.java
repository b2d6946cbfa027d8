package com.selnotro.atwork.modules.chat.messaging;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;

import java.util.List;

/**
 * Keeps the chat sessions of apps (service accounts, light apps) in step with the apps.
 */
public class AppChatHelper {

    /**
     * Each app that has a session gives it its current name and avatar.
     */
    public static void updateApps(List<? extends App> apps) {
        if (null == apps) {
            return;
        }
        for (App app : apps) {
            ChatSession session = ChatDataStore.getInstance().getSession(app.appId, null);
            if (null == session) {
                continue;
            }
            boolean changed = false;
            if (!StringUtils.isEmpty(app.mAppName) && !app.mAppName.equals(session.name)) {
                session.name = app.mAppName;
                changed = true;
            }
            if (!StringUtils.isEmpty(app.mAvatar) && !app.mAvatar.equals(session.avatar)) {
                session.avatar = app.mAvatar;
                changed = true;
            }
            if (changed) {
                ChatDataStore.getInstance().updateSession(session);
            }
        }
    }
}
