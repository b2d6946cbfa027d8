/*
 * Tests the mail module's calendar sync, contacts helper and database upgrade screen under
 * Robolectric. It also tests the store URI, MIME and message-window rules. Each test starts from
 * freshModule, an emptied database and a new local MailServer. host builds an
 * Accounts.ContactsProvider that sends contacts to K9ContactsDao and calendar events to
 * CalendarHelper. Tests install it in the static Accounts.contactsProvider, and tearDown resets
 * that to null. DeviceCalendar is an in-memory content provider for the calendar authority; it
 * keeps rows per table in a static map that the sync writes and the test reads.
 */
package com.melletix.k9;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.melletix.k9.activity.Accounts;
import com.melletix.k9.activity.UpgradeDatabases;
import com.melletix.k9.contacts.ContactsHelper;
import com.melletix.k9.controller.AttachmentActionHandler;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.service.DatabaseUpgradeService;
import com.melletix.k9.store.Folder;
import com.melletix.k9.store.ews.ExchangeEwsStore;
import com.melletix.k9.store.ews.LocalStore;
import com.melletix.k9.store.ews.Part;
import com.melletix.k9.store.mime.MimeMessage;
import com.melletix.k9.store.mime.MimeParts;
import com.melletix.k9.store.mime.MimeUtility;
import com.melletix.k9.store.mime.TextBody;
import com.selnotro.atwork.helper.CalendarHelper;
import com.selnotro.atwork.infrastructure.model.K9Contacts;
import com.selnotro.eim.android.k9master.R;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.dao.K9ContactsDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.MailServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calendar sync, the contacts helper, the database upgrade screen, and the rules the mail jobs
 * rest on (store URIs, MIME reading, message windows).
 */
@RunWith(RobolectricTestRunner.class)
public class MailSupportTest {

    private MailServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = MailJobsTest.freshModule();
        // Removes the shared database so rows saved by an earlier test are not seen.
        BaseDao.deleteDatabase();
        server = MailServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
        // contactsProvider is static; resetting it keeps one test's host out of the next, for
        // example out of the suggestions check that expects none.
        Accounts.contactsProvider = null;
    }

    /** The host app's side as the app gives it (EmailAccountListener): contacts DAO and calendar. */
    static Accounts.ContactsProvider host(final Activity activity) {
        // The account and new-mail callbacks do nothing in these tests.
        return new Accounts.ContactsProvider() {
            public void onAccountAdded(Account account) { }
            public void onAccountDeleted(Account account) { }
            public void onNewMail(String accountUuid) { }
            public void insertContacts(List<K9Contacts> contacts) {
                K9ContactsDao.getInstance().saveContacts(contacts);
            }
            public Cursor queryContacts(String mailboxId, CharSequence constraint) {
                return K9ContactsDao.getInstance().searchContacts(mailboxId, constraint);
            }
            public void syncCalendar(String uuid, String email, List<b.a.a.a.c.e.b.f> events) {
                CalendarHelper.syncEvents(activity, uuid, email, events);
            }
        };
    }

    /** The device calendar: rows per table, by id. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * Static so the test can read rows after the sync. It is keyed by the Uri's first path
         * segment, such as events, calendars, reminders or attendees.
         */
        static final Map<String, List<ContentValues>> rows = new HashMap<>();

        /**
         * Emptied each time the provider is created, so rows from an earlier setup are dropped.
         */
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // Each row gets an _id of the table size plus one. The Uri, without its query, is
            // returned with that id added, so the third insert into events gives .../events/3.
            List<ContentValues> table = rows.computeIfAbsent(uri.getPathSegments().get(0), k -> new ArrayList<>());
            ContentValues row = new ContentValues(values);
            row.put("_id", (long) table.size() + 1);
            table.add(row);
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), table.size());
        }

        public Cursor query(Uri uri, String[] p, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            // The selection text is ignored. Rows match on args[0] as account_name and args[1] as
            // account_type, so callers must pass both in that order. A table never written gives
            // an empty cursor.
            for (ContentValues row : rows.getOrDefault(uri.getPathSegments().get(0), new ArrayList<>())) {
                if (args[0].equals(row.getAsString("account_name")) && args[1].equals(row.getAsString("account_type"))) {
                    cursor.addRow(new Object[]{row.getAsLong("_id")});
                }
            }
            return cursor;
        }

        public int delete(Uri uri, String selection, String[] args) {
            List<ContentValues> table = rows.get(uri.getPathSegments().get(0));
            long id = ContentUris.parseId(uri);
            // Removes the row whose _id is the Uri's id and returns 1, or 0 if the table or row is
            // missing.
            return table != null && table.removeIf(row -> row.getAsLong("_id") == id) ? 1 : 0;
        }

        public String getType(Uri uri) {
            return null;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void calendarSyncCopiesTheEventWindowIntoTheDeviceCalendar() throws Exception {
        Account account = MailJobsTest.account(app, server.ewsUrl(), "alice@acme.example", "alice", "alice123");
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Accounts.contactsProvider = host(Robolectric.buildActivity(Activity.class).setup().get());

        // Runs only after the provider, the calendar permissions and the host are in place.
        AttachmentActionHandler.getInstance(app).syncCalendar(account);
        // The meeting 100 days ago is outside the 30-day window; one calendar holds the events.
        List<ContentValues> events = DeviceCalendar.rows.get("events");
        assertEquals(2, events.size());
        assertEquals("Project Phoenix review", events.get(0).getAsString(CalendarContract.Events.TITLE));
        assertEquals(1, DeviceCalendar.rows.get("calendars").size());
        assertEquals(1, DeviceCalendar.rows.get("reminders").size());
        assertEquals(15, (int) DeviceCalendar.rows.get("reminders").get(0).getAsInteger(CalendarContract.Reminders.MINUTES));
        List<ContentValues> attendees = DeviceCalendar.rows.get("attendees");
        assertEquals(2, attendees.size());
        assertEquals(CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE, (int) attendees.get(0).getAsInteger(CalendarContract.Attendees.ATTENDEE_STATUS));
        assertEquals(CalendarContract.Attendees.TYPE_REQUIRED, (int) attendees.get(1).getAsInteger(CalendarContract.Attendees.ATTENDEE_TYPE));

        // A second sync replaces the account's calendars instead of adding to them.
        AttachmentActionHandler.getInstance(app).syncCalendar(account);
        // The count stays 1 only if the earlier calendar row was removed, which this provider
        // supports through delete by id.
        assertEquals(1, DeviceCalendar.rows.get("calendars").size());
    }

    @Test
    public void contactsHelperShowsInsertsAndSuggestsContacts() throws Exception {
        Account account = Preferences.getPreferences(app).newAccount();
        account.setEmail("alice@acme.example");
        account.save(Preferences.getPreferences(app));
        ContactsHelper contacts = ContactsHelper.getInstance(app);

        // The Intent data's scheme-specific part is the bare address, and the display name goes in
        // the insert NAME extra.
        contacts.showOrCreateContact(new Address("bob@acme.example", "Bob Li"));
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", show.getAction());
        assertEquals("bob@acme.example", show.getData().getSchemeSpecificPart());
        assertEquals("Bob Li", show.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // The number arrives URL-encoded, and %2B is turned back into the leading plus sign for
        // the PHONE extra.
        contacts.insertContact("%2B8613800000002");
        assertEquals("+8613800000002", shadowOf(app).getNextStartedActivity().getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // Without the app's side nothing is kept or suggested; with it, the app's mail contacts.
        assertNull(contacts.getSuggestions("bob"));
        // Before a host is set, getSuggestions returns null, not an empty cursor; a host with no
        // activity is enough for contacts.
        Accounts.contactsProvider = host(null);
        // Two addresses are stored, one with a display name; only one of them matches the query
        // string.
        contacts.saveContacts(Address.parse("\"Bob Li\" <bob@acme.example>, carol@acme.example"));
        Cursor found = contacts.getSuggestions("bob");
        assertTrue(found.moveToFirst());
        assertEquals(1, found.getCount());
        assertEquals("Bob Li", contacts.getNameFromCursor(found));
        assertEquals("bob@acme.example", contacts.getAddressFromCursor(found));
        found.close();
    }

    @Test
    public void upgradeScreenUpgradesEachAccountThenForwards() throws Exception {
        // The account is saved with no database version, unlike the one built by
        // MailJobsTest.account.
        Account account = Preferences.getPreferences(app).newAccount();
        account.setEmail("alice@acme.example");
        account.setDescription("Work mail");
        account.save(Preferences.getPreferences(app));
        assertTrue(Robolectric.buildActivity(Accounts.class).setup().get().isFinishing());
        Intent upgrade = shadowOf(app).getNextStartedActivity();
        assertEquals(UpgradeDatabases.class.getName(), upgrade.getComponent().getClassName());

        UpgradeDatabases screen = Robolectric.buildActivity(UpgradeDatabases.class, upgrade).setup().get();
        // The screen starts DatabaseUpgradeService, which Robolectric does not run, so it is built
        // from that Intent and given a start command by hand.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DatabaseUpgradeService.class, service).create().startCommand(0, 1);
        MailJobsTest.waitFor(screen::isFinishing);
        // The progress text names the account by its description, not its address.
        assertEquals("Upgrading Work mail…", ((TextView) screen.findViewById(R.id.databaseUpgradeText)).getText().toString());
        assertEquals(Accounts.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LocalStore.DB_VERSION, account.getDatabaseVersion());
        assertTrue(K9.areDatabasesUpToDate());
    }

    @Test
    public void storeUrisMimeAndMessageWindowsFollowTheirRules() throws Exception {
        // Colons in the password and in the server URL survive the store URI.
        ServerSettings settings = ExchangeEwsStore.parseStoreUri(ExchangeEwsStore.createStoreUri(
                new ServerSettings("ExchangeEws", "http://h:8/ews/x.asmx", 443, null, null, "a b", "x:y", null)));
        // Round trip through createStoreUri and parseStoreUri: a space in the user name and the
        // full URL as host also come back unchanged.
        assertEquals("a b", settings.username);
        assertEquals("x:y", settings.password);
        assertEquals("http://h:8/ews/x.asmx", settings.host);

        // The test message has an RFC 2047 encoded sender name and subject, and a quoted display
        // name with a comma. It also has a quoted-printable body with a soft line break, and an
        // RFC 2231 encoded attachment filename.
        String mime = "From: =?UTF-8?B?5byg5LiJ?= <z@x.cn>\r\nTo: \"Li, Bob\" <b@x.cn>, c@x.cn\r\n"
                + "Subject: =?UTF-8?Q?Caf=C3=A9_menu?=\r\nContent-Type: multipart/mixed; boundary=\"B\"\r\n\r\n"
                + "--B\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Transfer-Encoding: quoted-printable\r\n\r\n"
                + "soft=\r\n break =E2=82=AC\r\n--B\r\nContent-Type: application/pdf\r\n"
                + "Content-Disposition: attachment; filename*=UTF-8''r%C3%A9sum%C3%A9.pdf\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\nJVBERg==\r\n--B--\r\n";
        MimeMessage message = new MimeMessage();
        message.parse(new ByteArrayInputStream(mime.getBytes(StandardCharsets.US_ASCII)));
        assertEquals("Café menu", message.getSubject());
        assertEquals("张三", message.getFrom()[0].getPersonal());
        assertEquals(2, message.getRecipients(Message.RecipientType.TO).length);
        assertEquals("Li, Bob", message.getRecipients(Message.RecipientType.TO)[0].getPersonal());
        List<Part> parts = MimeParts.collectParts(message);
        // The soft break at the end of a quoted-printable line joins the two lines into one text.
        assertEquals("soft break €", ((TextBody) parts.get(0).getBody()).getText());
        assertTrue(message.hasAttachments());
        assertEquals("résumé.pdf", MimeUtility.getHeaderParameter(parts.get(1).getDisposition(), "filename"));
        // For a generic octet-stream type the file extension decides, without regard to case:
        // a.PNG gives image/png.
        assertEquals("image/png", MimeUtility.resolveMimeType("application/octet-stream", "a.PNG"));

        // Message windows count back from the newest: 1..1 of the inbox is its newest message.
        Account account = MailJobsTest.account(app, server.ewsUrl(), "alice@acme.example", "alice", "alice123");
        // Messages 1 to 1 from the server folder give the newest one, whose uid matches local
        // index 0, so the local inbox is also ordered newest first.
        Folder inbox = account.getStore().getFolder("Inbox");
        assertEquals(2, inbox.getMessageCount());
        Message[] newest = inbox.getMessages(1, 1, null, null);
        assertEquals(1, newest.length);
        assertEquals(LocalStore.getInstance(account, app).getMessages("Inbox").get(0).getUid(), newest[0].getUid());
    }
}
