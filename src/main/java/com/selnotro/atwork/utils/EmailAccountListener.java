/*
 * Connects mail-client account and contact events to local storage. Account creation and removal
 * are mirrored in K9AccountDao, keyed by account uuid, and contacts are saved to and searched in
 * K9ContactsDao. New mail loads the default app so it can be sent to that account's email chat,
 * and calendar events are handed to CalendarHelper. The held activity supplies the context for the
 * login user lookup and the calendar sync.
 */
package com.selnotro.atwork.utils;

import android.app.Activity;
import android.database.Cursor;

import com.selnotro.atwork.helper.CalendarHelper;
import com.selnotro.atwork.infrastructure.model.K9Account;
import com.selnotro.atwork.infrastructure.model.K9Contacts;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.modules.app.loader.AppLoader;
import com.velbevan.db.service.dao.K9AccountDao;
import com.velbevan.db.service.dao.K9ContactsDao;
import com.melletix.k9.Account;
import com.melletix.k9.activity.Accounts;

import java.util.List;

final class EmailAccountListener implements Accounts.ContactsProvider {

    final Activity activity;

    EmailAccountListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccountAdded(Account account) {
        K9Account k9Account = new K9Account();
        // Each added account is stored with the current login user id as its identifier, which
        // ties the mail account to that user.
        k9Account.accountuuid = account.getUuid();
        k9Account.identifier = AccountManager.getInstance().getLoginUserId(this.activity);
        K9AccountDao.getInstance().saveAccount(k9Account);
    }

    @Override
    public void onAccountDeleted(Account account) {
        K9AccountDao.getInstance().deleteAccount(account.getUuid());
    }

    @Override
    public void onNewMail(String accountId) {
        // Loading is asynchronous, and AppLoadCallback sends the app to the chat only if one is
        // loaded.
        AppLoader.getInstance().loadDefaultApp(AppLoadCallback.create(accountId));
    }

    @Override
    public void insertContacts(List<K9Contacts> contactsList) {
        // Null or empty lists return early, so the DAO is never asked to save an empty batch.
        if (contactsList == null || contactsList.isEmpty()) {
            return;
        }
        K9ContactsDao.getInstance().saveContacts(contactsList);
    }

    @Override
    public Cursor queryContacts(String identifier, CharSequence constraint) {
        return K9ContactsDao.getInstance().searchContacts(identifier, constraint);
    }

    @Override
    public void syncCalendar(String accountuuid, String accountEmail, List<b.a.a.a.c.e.b.f> events) {

        {
            // When CollectionUtils reports the events empty, no sync is started.
            if (!CollectionUtils.isEmpty(events)) {
                CalendarHelper.syncEvents(activity, accountuuid, accountEmail, events);
            }
        }
    }
}
