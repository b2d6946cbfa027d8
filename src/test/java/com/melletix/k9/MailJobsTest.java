/*
 * Drives the mail module's activities and AttachmentActionHandler under Robolectric against a
 * local MailServer, started on a free port for each test. freshModule resets the module's static
 * state, and account creates a saved account whose folders and inbox are already synced. waitFor
 * and drain let background work and main-looper callbacks finish before assertions run. The tests
 * cover account setup with a failed and a working login, and reading, deleting and sending from
 * the mailbox. They also cover a sync with no server, sending with a missing file, and viewing and
 * saving attachments. subjects checks what the server holds through a separate login.
 */
package com.melletix.k9;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melletix.k9.activity.MessageCompose;
import com.melletix.k9.activity.MessageList;
import com.melletix.k9.activity.MessageView;
import com.melletix.k9.activity.setup.AccountEwsSetup;
import com.melletix.k9.activity.setup.AccountSetupBasics;
import com.melletix.k9.activity.setup.AccountSetupOptions;
import com.melletix.k9.controller.AttachmentActionHandler;
import com.melletix.k9.mail.ConnectionSecurity;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.StoreUriCodec;
import com.melletix.k9.store.ews.LocalStore;
import com.melletix.k9.view.AttachmentView;
import com.selnotro.eim.android.k9master.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import b.a.a.a.c.a.d.t;
import stubserver.MailServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mail jobs through the module's own screens against the stand-in Exchange server: account
 * setup, the mailbox (list, read, send, delete) and attachments. (Starting them from the app's
 * launcher and "me" tab needs MainActivity, which comes later.)
 */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {

    /**
     * Started in setUp and stopped in tearDown; the failed-sync test stops it early, so stop() is
     * called on it twice.
     */
    private MailServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = freshModule();
        server = MailServer.start(0);
    }

    /** The module on this test's application, with no accounts left from an earlier test. */
    static Application freshModule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The module is initialised on this application before the accounts cache is cleared.
        K9.init(app);
        // A null target writes the static field; if the field is renamed in Preferences,
        // getDeclaredField throws NoSuchFieldException here.
        java.lang.reflect.Field field = Preferences.class.getDeclaredField("preferences");
        field.setAccessible(true);
        field.set(null, null);
        return app;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds with 25 ms sleeps, about ten seconds. Each round first idles the main
        // looper so posted results reach the screens before the condition is checked.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        // fail throws an AssertionError, so callers never go on after a timeout.
        fail("timed out");
    }

    /** Waits until the controller ran everything handed to it, and the main thread its results. */
    static void drain(Application app) throws InterruptedException {
        // Three rounds catch work the controller hands to the main thread and that the main thread
        // hands back; a chain longer than that can still be pending.
        for (int round = 0; round < 3; round++) {
            CountDownLatch latch = new CountDownLatch(1);
            AttachmentActionHandler.getInstance(app).execute(latch::countDown);
            // Idling between 20 ms waits lets main-thread callbacks posted by the controller run
            // while the marker task is still queued.
            while (!latch.await(20, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // One more idle after the marker delivers results posted just before it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Both the store and the transport URI encode the same EWS settings, at port 443 with no
     * connection security. The account is saved, and then the folders are listed and the inbox is
     * synced on the calling thread. The failed-sync test depends on that, since it catches the
     * MessagingException from synchronizeFolders directly.
     */
    static Account account(Application app, String ewsUrl, String email, String user, String password) throws Exception {
        Preferences preferences = Preferences.getPreferences(app);
        Account account = preferences.newAccount();
        account.setEmail(email);
        ServerSettings server = new ServerSettings("ExchangeEws", ewsUrl, 443, ConnectionSecurity.NONE, null, user, password, null);
        account.setStoreUri(StoreUriCodec.encode(server));
        account.setTransportUri(StoreUriCodec.encode(server));
        // Marks the local database as current; the upgrade test leaves this unset and is sent to
        // UpgradeDatabases.
        account.setDatabaseVersion(LocalStore.DB_VERSION);
        account.save(preferences);
        AttachmentActionHandler controller = AttachmentActionHandler.getInstance(app);
        // The folder list comes first, and the inbox sync then uses the account's inbox folder
        // name.
        controller.updateFolders(account, true, null);
        controller.synchronizeFolders(account, account.getInboxFolderName(), null, null);
        return account;
    }

    /** What the server holds, seen with the EWS client: the subjects of a folder. */
    List<String> subjects(String user, String password, t folder) throws Exception {
        b.a.a.a.c.i service = new b.a.a.a.c.i(b.a.a.a.c.a.a.c.Exchange2010_SP2);
        service.a(new b.a.a.a.d.c(user, password));
        service.e(new URI(server.ewsUrl()));
        List<String> subjects = new ArrayList<>();
        for (b.a.a.a.c.e.b.f item : service.a(folder, new b.a.a.a.h.h(100))) {
            subjects.add(item.getSubject());
        }
        return subjects;
    }

    @Test
    public void accountSetupChecksServerSyncsInboxAndShowsFailures() throws Exception {
        // Robolectric records started activities without running them, so each next screen is
        // built here from the Intent the previous one started.
        AccountSetupBasics basics = Robolectric.buildActivity(AccountSetupBasics.class).setup().get();
        ((EditText) basics.findViewById(R.id.account_email)).setText("alice@acme.example");
        ((EditText) basics.findViewById(R.id.account_password)).setText("alice123");
        basics.findViewById(R.id.next).performClick();
        Intent ews = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountEwsSetup.class.getName(), ews.getComponent().getClassName());

        AccountEwsSetup setup = Robolectric.buildActivity(AccountEwsSetup.class, ews).setup().get();
        // Prefilled: the login name, the password, the server from the address's domain.
        assertEquals("alice", ((EditText) setup.findViewById(R.id.account_username)).getText().toString());
        assertEquals("alice123", ((EditText) setup.findViewById(R.id.account_password)).getText().toString());
        assertEquals("https://mail.acme.example/ews/exchange.asmx",
                ((EditText) setup.findViewById(R.id.account_server)).getText().toString());

        // A wrong password: the failure dialog, and the account stays unfinished.
        ((EditText) setup.findViewById(R.id.account_server)).setText(server.ewsUrl());
        ((EditText) setup.findViewById(R.id.account_password)).setText("wrong");
        // The server field now holds the local server's URL, so the wrong password reaches this
        // test's server and fails authentication.
        setup.findViewById(R.id.next).performClick();
        // The server check finishes asynchronously, so waitFor polls until a dialog exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(setup.getString(R.string.account_setup_failed_dlg_auth_message_fmt),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((EditText) setup.findViewById(R.id.account_password)).setText("alice123");
        setup.findViewById(R.id.next).performClick();
        // peek leaves the Intent queued; the wait ends only when the next started activity is the
        // options screen.
        waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && AccountSetupOptions.class.getName().equals(next.getComponent().getClassName());
        });
        // Index 0 assumes freshModule left no account from an earlier test.
        Account account = Preferences.getPreferences(app).getAccounts()[0];
        assertEquals(2, account.getDatabaseVersion());
        // The server's special folders, by the names it shows, are now the account's.
        assertEquals("Inbox", account.getInboxFolderName());
        assertEquals("Sent Items", account.getSentFolderName());
        assertEquals("Deleted Items", account.getTrashFolderName());
        assertEquals("Junk Email", account.getSpamFolderName());
        // Six local folders and two inbox messages. Index 0 is the newest, which is the local
        // order the message-window test relies on.
        assertEquals(6, LocalStore.getInstance(account, app).getFolderNames().size());
        List<LocalStore.LocalMessage> inbox = LocalStore.getInstance(account, app).getMessages("Inbox");
        assertEquals(2, inbox.size());
        assertEquals("Quarterly report", inbox.get(0).getSubject());
        assertEquals("bob@acme.example", inbox.get(0).getFrom()[0].getAddress());
    }

    @Test
    public void mailboxListsReadsSendsAndDeletes() throws Exception {
        Account account = account(app, server.ewsUrl(), "alice@acme.example", "alice", "alice123");
        // The extra names INBOX in upper case while local folders use Inbox; the list still shows
        // both messages.
        Intent open = new Intent(app, MessageList.class).putExtra("account", account.getUuid()).putExtra("folder", "INBOX");
        MessageList list = Robolectric.buildActivity(MessageList.class, open).setup().get();
        // drain lets the controller load the folder before the adapter is counted.
        drain(app);
        ListView messages = (ListView) list.findViewById(R.id.message_list);
        assertEquals(2, messages.getAdapter().getCount());
        // Clicking row 0 starts MessageView, and its Intent is used below to build that screen.
        shadowOf(messages).performItemClick(0);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageView.class.getName(), view.getComponent().getClassName());

        MessageView message = Robolectric.buildActivity(MessageView.class, view).setup().get();
        drain(app);
        // The body text and the two attachment rows only exist after drain has let the message
        // load finish.
        assertTrue(((android.widget.TextView) message.findViewById(R.id.message_content)).getText().toString()
                .contains("quarterly report is attached"));
        assertEquals(2, ((LinearLayout) message.findViewById(R.id.attachments)).getChildCount());
        // Read: seen locally and on the server.
        LocalStore.LocalMessage read = LocalStore.getInstance(account, app).getMessages("Inbox").get(0);
        // SEEN is checked on the local copy and then on the server, through a separate login with
        // the same credentials.
        assertTrue(read.isSet(com.melletix.k9.mail.Flag.SEEN));
        b.a.a.a.c.i service = new b.a.a.a.c.i(b.a.a.a.c.a.a.c.Exchange2010_SP2);
        service.a(new b.a.a.a.d.c("alice", "alice123"));
        service.e(new URI(server.ewsUrl()));
        assertTrue(b.a.a.a.c.e.b.e.a(service, new b.a.a.a.g.a.am(read.getUid())).awl());

        // Delete: the message goes to the deleted items.
        message.findViewById(R.id.delete).performClick();
        // After delete and drain the viewer is finishing, the server's deleted folder has the
        // message, and the local inbox drops from 2 to 1.
        drain(app);
        assertTrue(message.isFinishing());
        assertTrue(subjects("alice", "alice123", t.DeletedItems).contains("Quarterly report"));
        assertEquals(1, LocalStore.getInstance(account, app).getMessages("Inbox").size());

        // Send with a file: kept as a draft, then sent; a copy reaches Bob's inbox.
        java.io.File plan = new java.io.File(app.getFilesDir(), "plan.txt");
        // A real file in the app's files dir, so the compose screen's loader has something to
        // copy.
        java.nio.file.Files.write(plan.toPath(), "step 1".getBytes());
        List<String> files = new ArrayList<>();
        files.add(plan.getPath());
        // actionCompose starts the screen from the list activity, so its Intent is taken from the
        // list's shadow, not the application's.
        MessageCompose.actionCompose(list, account, files);
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) compose.findViewById(R.id.to)).setText("Bob Li <bob@acme.example>");
        ((EditText) compose.findViewById(R.id.subject)).setText("Hello Bob");
        ((EditText) compose.findViewById(R.id.message_content)).setText("See you\nat 5");
        // Sending waits until the file has been copied by its loader.
        for (int i = 0; i < 100 && !compose.isFinishing(); i++) {
            // Up to 100 presses, each followed by drain and a 20 ms sleep. A press can be ignored
            // while the file is still loading, and the loop stops once the screen finishes.
            compose.findViewById(R.id.send).performClick();
            drain(app);
            Thread.sleep(20);
        }
        assertTrue(compose.isFinishing());
        assertTrue(subjects("alice", "alice123", t.SentItems).contains("Hello Bob"));
        // An empty drafts folder on the server shows the draft made during sending was removed
        // once the mail went out.
        assertTrue(subjects("alice", "alice123", t.Drafts).isEmpty());
        assertTrue(subjects("bob", "bob123", t.Inbox).contains("Hello Bob"));
        // Finds the sent copy's id by subject; if several items share the subject, the last one
        // seen wins.
        String sentId = null;
        for (b.a.a.a.c.e.b.f item : service.a(t.SentItems, new b.a.a.a.h.h(10))) {
            if ("Hello Bob".equals(item.getSubject())) {
                sentId = item.awr().getUniqueId();
            }
        }
        // The sent copy's MimeContent is fetched to check the attachment filename and the To
        // header; the MIME text is the failure message.
        String sent = b.a.a.a.c.e.b.e.a(service, new b.a.a.a.g.a.am(sentId), new b.a.a.a.c.r("MimeContent")).aws().toString();
        assertTrue(sent, sent.contains("filename=\"plan.txt\"") && sent.contains("To: bob@acme.example"));
        assertTrue(LocalStore.getInstance(account, app).getMessages("Drafts").isEmpty());
    }

    @Test
    public void aSyncThatFailsKeepsTheLocalMessages() throws Exception {
        Account account = account(app, server.ewsUrl(), "alice@acme.example", "alice", "alice123");
        // The account has already synced two inbox messages, and now no server answers.
        server.stop();
        try {
            // The sync failure reaches the caller as a MessagingException, and the local copies
            // are kept.
            AttachmentActionHandler.getInstance(app).synchronizeFolders(account, account.getInboxFolderName(), null, null);
            fail("the sync reached no server");
        } catch (com.melletix.k9.mail.MessagingException expected) {
        }
        assertEquals(2, LocalStore.getInstance(account, app).getMessages("Inbox").size());
    }

    @Test
    public void aFileThatFailsToLoadDoesNotStopSending() throws Exception {
        Account account = account(app, server.ewsUrl(), "alice@acme.example", "alice", "alice123");
        ArrayList<String> files = new ArrayList<>();
        // gone.txt is never created, so loading it fails, yet the message must still be sent.
        files.add(new java.io.File(app.getFilesDir(), "gone.txt").getPath());
        // The Intent carries the account uuid and the list of attachment paths as extras.
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, new Intent(app, MessageCompose.class)
                .putExtra("account", account.getUuid()).putStringArrayListExtra("attachments", files)).setup().get();
        ((EditText) compose.findViewById(R.id.to)).setText("bob@acme.example");
        ((EditText) compose.findViewById(R.id.subject)).setText("No file");
        // The same send loop as the mailbox test: it presses until the screen finishes or 100
        // rounds pass.
        for (int i = 0; i < 100 && !compose.isFinishing(); i++) {
            compose.findViewById(R.id.send).performClick();
            drain(app);
            Thread.sleep(20);
        }
        assertTrue(compose.isFinishing());
        assertTrue(subjects("bob", "bob123", t.Inbox).contains("No file"));
    }

    @Test
    public void attachmentsShowViewSaveLocallyAndToCloud() throws Exception {
        // The login name here is the full address, not the short name the other tests use.
        Account account = account(app, server.ewsUrl(), "alice@acme.example", "alice@acme.example", "alice123");
        // Index 0 is the newest inbox message, the one with the two attachments.
        String uid = LocalStore.getInstance(account, app).getMessages("Inbox").get(0).getUid();
        // A reference built by hand opens the viewer directly, without the list.
        com.melletix.k9.activity.MessageReference ref = new com.melletix.k9.activity.MessageReference();
        ref.accountUuid = account.getUuid();
        ref.folderName = "Inbox";
        ref.uid = uid;
        MessageView message = Robolectric.buildActivity(MessageView.class,
                new Intent(app, MessageView.class).putExtra("message_reference", ref)).setup().get();
        drain(app);
        LinearLayout rows = (LinearLayout) message.findViewById(R.id.attachments);
        AttachmentView report = (AttachmentView) rows.getChildAt(0);
        AttachmentView chart = (AttachmentView) rows.getChildAt(1);
        assertEquals("report.txt", report.name);
        assertEquals("image/png", chart.contentType);
        // The provider serves the file and a thumbnail of the picture.
        java.io.InputStream thumbnail = app.getContentResolver().openInputStream(
                com.melletix.k9.provider.EimAttachmentProvider.getAttachmentThumbnailUri(account, chart.attachmentPart.getAttachmentId(), 62, 62));
        // Reading a single byte shows the provider returned data for the 62 by 62 thumbnail.
        assertTrue(thumbnail.read() >= 0);
        thumbnail.close();

        // View: saved to the attachment folder, then offered to the apps that open it (the
        // device's chooser).
        android.content.ComponentName chooser = new android.content.ComponentName("android", "com.android.internal.app.ChooserActivity");
        // An activity is registered for ACTION_CHOOSER with the default category so that the
        // chooser Intent started by view resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        android.content.IntentFilter chooserFilter = new android.content.IntentFilter(Intent.ACTION_CHOOSER);
        chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, chooserFilter);
        // Clears earlier started activities so the next one seen is the chooser.
        shadowOf(app).clearNextStartedActivities();
        report.viewButton.performClick();
        // Saving happens in the background, so waitFor polls until an activity is started.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(new java.io.File(K9.getAttachmentDefaultPath(), "report.txt").exists());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

        // Save: to the cloud disk (second choice) hands the attachment's URI to the disk's picker.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is reported mounted before the save dialog opens.
        chart.downloadButton.performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // Two choices, where index 1 is the cloud disk and index 0 saves locally.
        assertEquals(2, choices.getListView().getAdapter().getCount());
        shadowOf(choices).clickOnItem(1);
        drain(app);
        Intent cloud = shadowOf(app).getNextStartedActivity();
        assertEquals("com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity", cloud.getComponent().getClassName());
        assertEquals("chart.png", cloud.getStringExtra("KEY_INTENT_FILE_NAME"));
        // The cloud choice writes no local copy; only choice 0, made next, puts chart.png in the
        // attachment folder.
        assertFalse(new java.io.File(K9.getAttachmentDefaultPath(), "chart.png").exists());
        chart.downloadButton.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        drain(app);
        assertTrue(new java.io.File(K9.getAttachmentDefaultPath(), "chart.png").exists());
    }
}
