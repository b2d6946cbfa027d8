package com.selnotro.atwork.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.K9Account;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.PackageUtils;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.chat.search.ConversationLoader;
import com.selnotro.atwork.modules.dropbox.component.EmailSwitchDialog;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeLockActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.dao.ChatSessionDao;
import com.velbevan.db.service.dao.K9AccountDao;
import com.melletix.k9.Account;
import com.melletix.k9.K9;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.Accounts;
import com.melletix.k9.activity.MessageCompose;
import com.melletix.k9.activity.MessageList;
import com.melletix.k9.activity.MessageReference;
import com.melletix.k9.activity.setup.AccountSetupBasics;
import com.melletix.k9.mail.Flag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static helpers linking the app to the embedded mail module: routing into mail screens, matching
 * mail accounts to the login user, and sending files by email.
 */
public class EmailUtils {

    /**
     * One shared instance. Every call to getWorkplusEmailApp overwrites its fields and returns
     * this same object.
     */
    private static LocalApp localEmailApp = new LocalApp();

    public enum EmailRoute {
        ROUTE_MESSAGE,
        ROUTE_MESSAGE_LIST,
        ROUTE_ACCOUNTS_LIST
    }

    /**
     * 返回模拟的邮箱应用对象
     */
    public static LocalApp getWorkplusEmailApp(Context activity) {

        // The id is fixed because openEmailChat looks up the chat session by the app's mAppId.
        localEmailApp.appId = "workplus_email_id";
        // The name is read from resources on each call, so it follows the current configuration.
        localEmailApp.mAppName = activity.getString(R.string.my_email);
        return localEmailApp;
    }

    /**
     * 打开邮箱账户列表并更新邮箱会话
     */
    public static void openEmailChat(Activity activity, boolean syncUserInfo, LocalApp app) {
        // A null activity makes the whole call a no-op, including the session update.
        if (activity != null) {
            // With haveAdapter false, the accounts list always opens, whatever the unread counts.
            routeEmailEntry(activity, false);

            // The session is keyed by app.mAppId, so app must not be null here.
            ChatSession chatSession = ChatDataStore.getInstance().getSession(app.appId, null);
            if (chatSession != null) {
                ChatDataStore.getInstance().updateSession(chatSession);
            }
        }
    }

    /**
     * Opens the accounts list, one message or an inbox, depending on unread counts. When
     * haveAdapter is true, it then resets every account's unread count to zero.
     */
    public static void routeEmailEntry(Activity activity, boolean haveAdapter) {
        if (activity != null) {

            List<K9Account> accounts = getEmailAccounts(activity);

            EmailRoute route = EmailRoute.ROUTE_ACCOUNTS_LIST;
            String accountuuid = "";
            // count sums unread only for accounts after the first. temp counts visited accounts,
            // so the override below skips the first one.
            int count = 0;
            String messageUid = "";
            int temp = 0;

            Intent intent = new Intent();

            if (!haveAdapter) {
                openAccountsList(activity, intent);
            } else {
                // 按未读数决定跳转页面：1 封打开该邮件，超过 2 封打开收件箱，其后的账户也有未读则打开账户列表
                for (K9Account account : accounts) {
                    // Exactly one unread mail opens that message directly, using latestemailid as
                    // its uid.
                    if (account.unread == 1) {
                        route = EmailRoute.ROUTE_MESSAGE;
                        accountuuid = account.accountuuid;
                        messageUid = account.latestemailid;
                    }
                    // An account with exactly 2 unread matches neither branch, so the route keeps
                    // its earlier value (the accounts list if it is the only account).
                    if (account.unread > 2) {
                        route = EmailRoute.ROUTE_MESSAGE_LIST;
                        accountuuid = account.accountuuid;
                        messageUid = account.latestemailid;
                    }

                    // This is true only when unread is positive and the sum does not overflow.
                    // Example: unreads [1, 0] open the message, while [1, 4] fall back to the
                    // accounts list.
                    if (count + account.unread > count && temp != 0) {
                        count += account.unread;
                        route = EmailRoute.ROUTE_ACCOUNTS_LIST;
                    }
                    temp++;
                }
                // accountuuid and messageUid are only read on the two message routes, and they are
                // always set together with those routes.
                switch (route) {
                    case ROUTE_ACCOUNTS_LIST:
                        openAccountsList(activity, intent);
                        break;
                    case ROUTE_MESSAGE:
                        openMessage(activity, intent, accountuuid, messageUid);
                        break;
                    case ROUTE_MESSAGE_LIST:
                        openMessageList(activity, intent, accountuuid);
                        break;
                }
                // Every listed account is reset to zero unread, whichever route was taken.
                EmailUtils.markAccountsRead(activity, accounts);
            }
        }
    }

    /**
     * Returns copies of the mail-module accounts that have a stored row for the login user with a
     * non-empty identifier. Each copy carries the uuid, identifier, latest mail id and unread
     * count.
     */
    public static List<K9Account> getEmailAccounts(Activity activity) {

        Account[] accounts = Preferences.getPreferences(activity).getAccounts();
        ArrayList<Account> accountList = new ArrayList<>();
        List<K9Account> anAccounts = new ArrayList<K9Account>();
        // If the mail module has no accounts, the database is not queried and an empty list is
        // returned. The call below still runs.
        if (accounts != null && accounts.length != 0) {
            List<K9Account> k9Accounts = K9AccountDao.getInstance().getAccountsByIdentifier(AccountManager.getInstance().getLoginUserId(activity));

            for (int i = 0; i < accounts.length; i++) {
                for (K9Account account : k9Accounts) {
                    String identifier = account.identifier;
                    String accountuuid = account.accountuuid;
                    int unread = account.unread;
                    String latestemailid = account.latestemailid;

                    // The first matching row per account wins. Accounts without a row are left out
                    // of both lists.
                    if (!TextUtils.isEmpty(identifier) && accounts[i] != null && accounts[i].getUuid().equals(accountuuid)) {
                        accountList.add(accounts[i]);
                        K9Account anAccount = new K9Account();
                        anAccount.accountuuid = accountuuid;
                        anAccount.identifier = identifier;
                        anAccount.latestemailid = latestemailid;
                        anAccount.unread = unread;
                        anAccounts.add(anAccount);
                        break;
                    }
                }
            }
        }
        // This runs on every lookup, even when nothing matched and the list is empty.
        Accounts.init(new EmailAccountListener(activity), accountList);
        return anAccounts;
    }

    public static void sendDropboxByEmail(Activity activity, Fragment fragment, Dropbox dropbox) {

        // Without a local path there is nothing to attach, so only a toast is shown.
        if (TextUtils.isEmpty(dropbox.localPath)) {
            if (Dropbox.DisplayType.Image.equals(dropbox.displayType)) {
                ToastUtils.showToast(com.selnotro.atwork.R.string.image_not_exist_when_send_email);
            } else {
                ToastUtils.showToast(activity.getString(com.selnotro.atwork.R.string.file_not_exist_when_send_email));
            }
        } else {
            ArrayList<String> list = new ArrayList<>();
            list.add(dropbox.localPath);
            sendFilesByEmail(activity, fragment, list);
        }
    }

    /**
     * 使用邮件发送单独文件 url list
     */
    private static void sendFilesByEmail(Activity activity, Fragment fragment, ArrayList<String> urlList) {

        List<K9Account> accounts = getEmailAccounts(activity);

        // There are three cases: no linked account, several (the user picks one in a dialog), or
        // exactly one (compose directly).
        if (accounts.isEmpty()) {
            AccountSetupBasics.actionNewAccount(activity, urlList);
        } else if (accounts.size() > 1) {
            EmailSwitchDialog dialog = new EmailSwitchDialog();
            dialog.setArguments(dialog.createArguments(accounts));
            dialog.setListener(DropboxAccountSelectListener.create(activity, urlList, dialog));
            // fragment must be non-null here, because its fragment manager hosts the dialog.
            dialog.show(fragment.getFragmentManager(), "k9account_select");
        } else {
            // The mail-module account is looked up by the uuid of the only linked account.
            Account account = Preferences.getPreferences(activity).getAccount(accounts.get(0).accountuuid);
            EmailUtils.composeEmail(activity, account, urlList);
        }
    }

    /**
     * 使用邮件发送多个文件
     */
    public static void composeEmail(Activity activity, Account account, List<String> attachmentUris) {
        MessageCompose.actionCompose(activity, account, attachmentUris);
    }

    /**
     * The caller's intent is reused and only its target class is set here.
     */
    private static void openAccountsList(Activity activity, Intent i) {
        i.setClass(activity, Accounts.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private static void openMessage(Activity activity, Intent i, String accountUuid, String messageUid) {
        MessageReference ref = new MessageReference();
        ref.accountUuid = accountUuid;
        // The message is addressed by uid within INBOX, and the reference carries Flag.SEEN.
        ref.folderName = "INBOX";
        ref.uid = messageUid;
        ref.flag = Flag.SEEN;
        i.putExtra("message_reference", ref);
        i.setClass(activity, MessageList.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private static void openMessageList(Activity activity, Intent i, String accountUuid) {

        // Opens MessageList on the account's INBOX.
        i.putExtra("account", accountUuid);
        i.putExtra("folder", "INBOX");
        i.setClass(activity, MessageList.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Zeroes unread and saves each non-null account. One clear-unread broadcast is sent per
     * account, not one per call.
     */
    public static void markAccountsRead(Context context, List<K9Account> k9Accounts) {

        if (k9Accounts != null) {
            for (K9Account account : k9Accounts) {
                if (account != null) {
                    account.unread = 0;
                    K9AccountDao.getInstance().insertAccount(account);
                    context.sendBroadcast(new Intent(BaseApplication.CLEAR_EMAIL_UNREAD_ACTION));
                }
            }
        }

    }

    /**
     * Refreshes the email chat session once the conversation for accountId loads. Nothing happens
     * on empty or when the account is null.
     */
    static void sendToEmailChat(final String accountId, final App app) {
        ConversationLoader.getInstance().loadConversationInfo(accountId, new ConversationLoader.ConversationCallback() {
            @Override
            public void onLoaded(K9Account account) {
                if (account != null) {
                    // The session is found by entry type, not by accountId, so the single
                    // To_K9Email session is the one refreshed.
                    ChatSession chatSession = ChatSessionDao.getInstance().queryByEntryType(ChatSession.EntryType.To_K9Email);
                    if (chatSession != null) {
                        ChatDataStore.getInstance().updateSession(chatSession);
                    }
                }
            }

            @Override
            public void onEmpty() {
            }
        });
    }

    public static void initEmailModule(Context context) {
        K9.DEBUG = false;

        K9 appConfig = K9.init(AtworkApplication.application);
        appConfig.setHostScreens(MainActivity.class.getName(), GestureCodeLockActivity.class.getName(), PackageUtils.getPackageName(context));
        K9.setAttachmentDefaultPath(FilePaths.getInstance().getEmailPath(context));

        applyOrganizationSettings(appConfig);
    }

    public static void applyOrganizationSettings(K9 appConfig) {
        Map<String, OrganizationSettings> settingsMap = OrganizationSettingsCache.getInstance().settingsMap;
        // With no cached organization settings, nothing is applied.
        if (settingsMap != null) {
            K9.setOrganizationSettings(settingsMap);
        }
    }
}
