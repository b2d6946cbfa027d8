package com.melletix.k9;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.melletix.k9.activity.Accounts;
import com.melletix.k9.activity.MessageCompose;
import com.melletix.k9.activity.MessageList;
import com.melletix.k9.activity.MessageReference;
import com.melletix.k9.activity.setup.AccountSetupBasics;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.K9Account;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.utils.EmailUtils;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.dao.K9AccountDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's ways into mail (EmailUtils): e-mailing a cloud-disk file, and the mail entry that opens
 * the accounts, the inbox or the one unread message. (From the "me" tab itself once MainActivity
 * is there.)
 */
@RunWith(RobolectricTestRunner.class)
public class MailFromAppTest {

    @Test
    public void cloudFileAndMailEntryOpenTheRightMailScreen() throws Exception {
        Application app = MailJobsTest.freshModule();
        BaseDao.deleteDatabase();
        AccountManager.getInstance().saveLoginUser(app, "u1001", "atwork", "alice", "alice", "Alice Chen", "");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dropbox file = new Dropbox();
        file.localPath = app.getFilesDir() + "/plan.pdf";

        // No mail account yet: set one up, with the file waiting to be sent.
        EmailUtils.sendDropboxByEmail(activity, null, file);
        Intent setup = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountSetupBasics.class.getName(), setup.getComponent().getClassName());
        assertEquals(Collections.singletonList(file.localPath), setup.getStringArrayListExtra("ATTACHMENT_PATH"));

        // The user's one account: straight to writing, with the file attached.
        Account account = Preferences.getPreferences(app).newAccount();
        account.setEmail("alice@acme.example");
        account.save(Preferences.getPreferences(app));
        K9Account row = new K9Account();
        row.accountuuid = account.getUuid();
        row.identifier = "u1001";
        row.unread = 1;
        row.latestemailid = "m-1";
        K9AccountDao.getInstance().saveAccount(row);
        EmailUtils.sendDropboxByEmail(activity, null, file);
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageCompose.class.getName(), compose.getComponent().getClassName());
        assertEquals(Collections.singletonList(file.localPath), compose.getStringArrayListExtra("attachments"));

        // The mail entry: one unread mail opens it, then the account counts as read.
        EmailUtils.routeEmailEntry(activity, true);
        Intent one = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageList.class.getName(), one.getComponent().getClassName());
        MessageReference ref = one.getParcelableExtra("message_reference");
        assertEquals("m-1", ref.uid);
        assertEquals(0, K9AccountDao.getInstance().getAccount(account.getUuid()).unread);
        // With nothing unread, or from the app tile, the accounts list.
        EmailUtils.routeEmailEntry(activity, true);
        assertEquals(Accounts.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
