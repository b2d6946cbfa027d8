/*
 * Connects an account to an Exchange server through the client classes under b.a.a.a, and maps its
 * folders and items onto the app's Store, Folder and MimeMessage types. The constructor parses the
 * account's store URI into settings. getService then connects on first use and shares one service
 * object with every folder. Folders are inner-class instances that share the store's two item
 * maps. A typical order is getMessageCount to record item ids by position, then getMessages to
 * turn a position range into uid-only messages. fetchMessages then fills headers from the recorded
 * items, and fetchPart downloads and parses the full MIME content. Several failure paths clear the
 * service so the next call reconnects.
 */
package com.melletix.k9.store.ews;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import b.a.a.a.c.r;
import b.a.a.a.c.a.d.t;
import b.a.a.a.g.a.ai;
import b.a.a.a.g.a.aj;
import b.a.a.a.g.a.am;
import b.a.a.a.g.a.ar;
import b.a.a.a.g.a.as;

import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.NetworkUtils;
import com.melletix.k9.Account;
import com.melletix.k9.K9;
import com.melletix.k9.Preferences;
import com.melletix.k9.listener.MessageRetrievalListener;
import com.melletix.k9.mail.Address;
import com.melletix.k9.store.AuthType;
import com.melletix.k9.mail.Body;
import com.melletix.k9.store.BodyPart;
import com.melletix.k9.mail.ConnectionSecurity;
import com.melletix.k9.store.FetchProfile;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.store.Folder;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.store.ews.Part;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.store.Store;
import com.melletix.k9.store.mime.MimeBodyPart;
import com.melletix.k9.store.mime.MimeMessage;
import com.melletix.k9.store.mime.MimeMultipart;
import com.melletix.k9.store.mime.MimeParts;
import com.melletix.k9.store.mime.MimeUtility;
import com.melletix.k9.store.mime.TextBody;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Store using Exchange Web Service API.
 */
public class ExchangeEwsStore extends Store {

    /**
     * Shared zero-length array passed to toArray, so an empty result from getMessages returns this
     * same instance rather than a new array.
     */
    private static final Message[] EMPTY_MESSAGES = new Message[0];
    /**
     * Folders keyed by display name. Only createFolder adds entries; getFolder and createFolder
     * read them.
     */
    private HashMap<String, ExchangeEwsFolder> folderCache = new HashMap<>();
    /**
     * Built once in the constructor from the account's store URI; connect reads host, username and
     * password from it.
     */
    private ExchangeEwsSettings settings;
    private Folder sentFolder = null;
    /**
     * Created by connect and reused by getService. fetchCalendarItems and fetchItemIds set it to
     * null on failure, so the next getService call connects again.
     */
    private b.a.a.a.c.i exchangeService;
    /**
     * Items recorded by fetchItemIds, keyed by unique id. fetchMessages reads headers only from
     * here, so it fills only messages whose ids were recorded first. Entries are added and never
     * removed.
     */
    private final Map<String, b.a.a.a.c.e.b.e> ewsItemsById = new HashMap<>();
    /**
     * Maps a 0-based position in the latest listing to an item id; fetchItemIds writes it and
     * getMessages reads it. It belongs to the store, so every folder writes the same map, and the
     * latest listing overwrites positions from 0 up.
     */
    private final Map<Integer, String> itemIdsByIndex = new HashMap<>();

    public ExchangeEwsStore(Account account) throws MessagingException {
        super(account);
        try {
            // parseStoreUri reports a malformed URI as IllegalArgumentException; it is rewrapped
            // so construction fails with a MessagingException.
            settings = parseStoreUri(mAccount.getStoreUri());
        } catch (IllegalArgumentException e) {
            throw new MessagingException("Error while decoding store URI", e);
        }
    }

    /**
     * Reads user info of the form username:password:host, each part URL-encoded, as written by
     * createStoreUri; the URI's own host and port are not read. A URI with no user info yields
     * null username and password and an empty host.
     */
    public static ExchangeEwsSettings parseStoreUri(String uri) {
        String username = null;
        String password = null;
        String host = "";
        int port  = android.R.attr.port;
        ConnectionSecurity connectionSecurity = ConnectionSecurity.NONE;
        URI emailuri;
        try {
            emailuri = new URI(uri);
        } catch (URISyntaxException use) {
            throw new IllegalArgumentException("Invalid WebDavStore URI", use);
        }
        emailuri.getScheme();

        // getUserInfo returns decoded text, but createStoreUri builds the URI with the
        // multi-argument constructor, which quotes every '%', so URLEncoder escapes survive this
        // one decoding. Example: password "a:b" is encoded "a%3Ab", stored as "a%253Ab" and read
        // here as "a%3Ab". split(":") therefore finds only the separators, and URLDecoder yields
        // "a:b".
        String userinfo = emailuri.getUserInfo();
        if (userinfo != null) {
            try {
                String[] userInfoParts = userinfo.split(":");
                username = URLDecoder.decode(userInfoParts[0], "UTF-8");

                username.split("\\\\", 2);
                // Parts beyond the third are ignored. With only a username present, password stays
                // null and host stays "".
                if (userInfoParts.length > 1) {
                    password = URLDecoder.decode(userInfoParts[1], "UTF-8");
                }
                if (userInfoParts.length > 2) {
                    host = URLDecoder.decode(userInfoParts[2], "UTF-8");
                }
            } catch (UnsupportedEncodingException enc) {
                // This shouldn't happen since the encoding is hardcoded to UTF-8
                throw new IllegalArgumentException("Couldn't urldecode username or password.", enc);
            }
        }
        // The type string is "ExchangeEws", security is always NONE and the auth type is null.
        return new ExchangeEwsSettings("ExchangeEws", host, port, connectionSecurity, null, username, password);
    }

    /**
     * Inverse of parseStoreUri: username, password and host are each URL-encoded and joined with
     * ':'. username and host must be non-null, since URLEncoder.encode throws on null. A null
     * password is stored as an empty field, which reads back as "" ("u::h" splits into u, "", h).
     * If host is also empty, "u::" splits into just u, so password reads back as null.
     */
    public static String createStoreUri(ServerSettings server) {
        String username = "";
        String password = "";
        String hostname = "";
        try {
            username = URLEncoder.encode(server.username, "UTF-8");
            if (server.password != null) {
                password = URLEncoder.encode(server.password, "UTF-8");
            }
            hostname = URLEncoder.encode(server.host,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Could not encode username or password", e);
        }
        String userInfo = username + ":" + password + ":" + hostname;
        String ip = "203.0.113.11"; // placeholder ip, not used when decoding

        try {
            // The server port is written into the URI, but parseStoreUri does not read it back.
            URI uri = new URI("exchangeEws", userInfo, ip, server.port, "", null, null);
            return uri.toString();
        } catch (URISyntaxException use) {
            throw new IllegalArgumentException("Can't create ExchangeEws URI", use);
        }
    }

    @Override
    public Folder getFolder(String name) {
        // A name not yet cached gets a new, uncached folder on every call. Only createFolder,
        // reached from listFolders, stores folders in folderCache.
        ExchangeEwsFolder mFolder = folderCache.get(name);
        if (mFolder == null) {
            mFolder = new ExchangeEwsFolder(this, name);
        }
        return mFolder;
    }

    @Override
    public List<? extends Folder> listFolders(boolean forceListAll) throws MessagingException {
        LinkedList<Folder> folderList = new LinkedList<>();
        // getService connects on first use. It returns null only when connect returned false, and
        // then an empty list is returned.
        b.a.a.a.c.i service = getService();
        if (service != null) {
            try {
                // The special folders' display names ("Deleted Items", or localised) are not their
                // well-known names, so each is bound once for the name the server shows.
                String inboxName = b.a.a.a.c.e.a.c.a(service, t.Inbox).getDisplayName();
                String draftsName = b.a.a.a.c.e.a.c.a(service, t.Drafts).getDisplayName();
                String trashName = b.a.a.a.c.e.a.c.a(service, t.DeletedItems).getDisplayName();
                String sentName = b.a.a.a.c.e.a.c.a(service, t.SentItems).getDisplayName();
                String spamName = b.a.a.a.c.e.a.c.a(service, t.JunkEmail).getDisplayName();
                // Walks each folder from service.a(t.Root, ...).ayS() and compares its display
                // name with the five special names. A match stores that name as the account's
                // matching special folder, and the Inbox match also sets the auto-expand folder.
                // Every non-empty name is listed, special or not.
                for (b.a.a.a.c.e.a.c folder : service.a(t.Root, new b.a.a.a.h.d(Integer.MAX_VALUE)).ayS()) {
                    String displayName = folder.getDisplayName();
                    if((inboxName.equals(folder.getDisplayName())) && !TextUtils.isEmpty(displayName)) {
                        mAccount.setInboxFolderName(displayName);
                        mAccount.setAutoExpandFolderName(displayName);
                    }
                    if((draftsName.equals(folder.getDisplayName())) && !TextUtils.isEmpty(displayName)){
                        mAccount.setDraftsFolderName(displayName);
                    }
                    if((trashName.equals(folder.getDisplayName())) && !TextUtils.isEmpty(displayName)){
                        mAccount.setTrashFolderName(displayName);
                    }
                    if((sentName.equals(folder.getDisplayName())) && !TextUtils.isEmpty(displayName)){
                        mAccount.setSentFolderName(displayName);
                    }
                    if((spamName.equals(folder.getDisplayName())) && !TextUtils.isEmpty(displayName)){
                        mAccount.setSpamFolderName(displayName);
                    }
                    addFolderIfValid(folderList, displayName);
                }
            } catch (Exception e) {
                // Any failure, including a failed bind of one special folder, aborts the listing
                // and is rethrown wrapped; no partial list is returned.
                e.printStackTrace();
                throw new MessagingException("list folders fail", e);
            }
        }
        return folderList;
    }

    /**
     * Empty names are skipped. A repeated display name reuses the cached folder, so the list can
     * hold the same instance twice.
     */
    private void addFolderIfValid(LinkedList<Folder> folders, String folderName) {
        if (!TextUtils.isEmpty(folderName)) {
            ExchangeEwsFolder mFolder = createFolder(folderName);
            if (mFolder != null) {
                folders.add(mFolder);
            }
        }
    }

    /**
     * Returns the cached folder for a name that is already cached, so a repeated listFolders call
     * on the same store lists the folders it has already created.
     */
    private ExchangeEwsFolder createFolder(String folderName) {
        ExchangeEwsFolder mFolder = folderCache.get(folderName);
        // Empty or null names are never stored in the cache.
        if (!TextUtils.isEmpty(folderName) && mFolder == null) {
            mFolder = new ExchangeEwsFolder(this, folderName);
            folderCache.put(folderName, mFolder);
        }
        return mFolder;
    }

    @Override
    public void sendMessages(Message[] messages) throws MessagingException {
        // The drafts folder only gets open and close around the send: open sets a flag and close
        // resets the counts. The finally block closes it even when the network check throws.
        ExchangeEwsFolder mFolder = (ExchangeEwsFolder) getFolder(mAccount.getDraftsFolderName());
        try {
            if (!NetworkUtils.isNetworkAvailable(K9.context)) {
                throw new MessagingException("network is not available");
            }
            // This local shadows the field; getService may connect here and throws
            // MessagingException if that fails.
            b.a.a.a.c.i exchangeService = getService();
            mFolder.open(0);
            try {
                // Each message goes out through its own awg() call. The first failure stops the
                // loop, so messages earlier in the array have already been passed to awg().
                for (Message message : messages) {
                    b.a.a.a.c.e.b.e newMessage = new b.a.a.a.c.e.b.e(exchangeService);
                    newMessage.setSubject(message.getSubject());

                    Body body = message.getBody();
                    // Multipart bodies are walked recursively by appendBodyParts. A single
                    // TextBody is tagged with the HTML body type whether its text is HTML or
                    // plain; any other body type sends no body.
                    if (body != null && body instanceof MimeMultipart) {
                        appendBodyParts(body, newMessage);
                    } else if (body instanceof TextBody) {
                        ar messageBody = new ar();
                        messageBody.setText(((TextBody) body).getText());
                        messageBody.a(b.a.a.a.c.a.d.b_2.HTML);
                        newMessage.a(messageBody);
                    }

                    if (message.hasAttachments()) {
                        // Only locally stored attachments are added. Their content URI path is
                        // read as accountUuid/messagePartKey, and the key selects both the stored
                        // name and the file in that account's attachment directory. awt().bo
                        // receives the name and the absolute path.
                        for (Part part : MimeParts.collectParts(message)) {
                            if (part instanceof LocalStore.LocalAttachmentBodyPart) {
                                LocalStore.LocalAttachmentBody attachmentBody =
                                        (LocalStore.LocalAttachmentBody) ((LocalStore.LocalAttachmentBodyPart) part).getBody();
                                Uri uri = attachmentBody.getContentUri();
                                if (uri != null) {
                                    List<String> segments = uri.getPathSegments();
                                    String accountUuid = segments.get(0);
                                    String messagePartKey = segments.get(1);
                                    LocalStore.AttachmentInfo attachmentInfo = LocalStore.getInstance(mAccount, K9.context)
                                            .getAttachmentInfo(messagePartKey);
                                    // getAttachmentFile throws FileNotFoundException when the file
                                    // is absent, and the catch below turns that into a send
                                    // failure.
                                    File attachmentFile = getAttachmentFile(accountUuid, messagePartKey);
                                    if (attachmentFile.exists()) {
                                        newMessage.awt().bo(attachmentInfo.name,attachmentFile.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    }

                    // Only the bare address goes into each recipient list; display names are
                    // dropped. TO, CC and BCC go to awh(), awj() and awi(), the same getters
                    // fetchMessages reads.
                    Address[] toAddress = message.getRecipients(Message.RecipientType.TO);
                    if (toAddress != null) {
                        for (Address address : toAddress) {
                            newMessage.awh().a(new b.a.a.a.g.a.n(address.getAddress()));
                        }
                    }

                    Address[] ccAddress = message.getRecipients(Message.RecipientType.CC);
                    if (ccAddress != null) {
                        for (Address address : ccAddress) {
                            newMessage.awj().a(new b.a.a.a.g.a.n(address.getAddress()));
                        }
                    }

                    Address[] bccAddress = message.getRecipients(Message.RecipientType.BCC);
                    if (bccAddress != null) {
                        for (Address address : bccAddress) {
                            newMessage.awi().a(new b.a.a.a.g.a.n(address.getAddress()));
                        }
                    }
                    // sendAndSaveCopy: the server itself keeps the sent copy in Sent Items.
                    newMessage.awg();
                }
            } catch (b.a.a.a.c.b.d.a.c e1) {
                e1.printStackTrace();
                // Both catches wrap the cause the same way.
                throw new MessagingException("send message fail", e1);
            } catch (Exception e) {
                e.printStackTrace();
                throw new MessagingException("send message fail", e);
            }
        } finally {
            if (mFolder != null) {
                mFolder.close();
            }
        }
    }

    /**
     * Looks the account up by the uuid from the content URI rather than mAccount, so the directory
     * follows that account's storage provider.
     */
    private File getAttachmentFile(String accountUuid, String id) throws FileNotFoundException {
        Preferences accountManager = Preferences.getPreferences(K9.context);
        Account account = accountManager.getAccount(accountUuid);

        File attachmentDirectory = FileManager.getInstance(K9.context).getAttachmentDir(accountUuid, account.getLocalStorageProviderId());
        File file = new File(attachmentDirectory, id);
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        } else {
            return file;
        }
    }

    /**
     * Depth-first walk: a nested multipart is recursed into, and every TextBody found is handed to
     * message.a in document order, each tagged HTML. Example: mixed(alternative(plain, html),
     * text) calls message.a three times: plain, html, then text. Parts that are not MimeBodyPart
     * are skipped.
     */
    private void appendBodyParts(Body body, b.a.a.a.c.e.b.e message) throws Exception {
        MimeMultipart mimeMultipart = (MimeMultipart) body;
        if(mimeMultipart != null && mimeMultipart.getCount() > 0) {
            for (int i = 0; i < mimeMultipart.getCount(); i++) {
                BodyPart mimeBodyPart = mimeMultipart.getBodyPart(i);
                if (mimeBodyPart == null || !(mimeBodyPart instanceof MimeBodyPart)) {
                    continue;
                }
                Body mimeBody = ((MimeBodyPart) mimeBodyPart).getBody();
                if (mimeBody != null && mimeBody instanceof MimeMultipart) {
                    appendBodyParts(mimeBody, message);
                }

                ar messageBody = new ar();
                if (mimeBody != null && mimeBody instanceof TextBody) {
                    String text = ((TextBody) mimeBody).getText();
                    messageBody.setText(text);
                    messageBody.a(b.a.a.a.c.a.d.b_2.HTML);
                    message.a(messageBody);
                }
            }
        }
    }

    /**
     * Resolved once from the account's sent folder name; later changes to that name are not picked
     * up by this store.
     */
    public Folder getSentFolder() throws MessagingException {
        if (sentFolder == null) {
            sentFolder = getFolder(mAccount.getSentFolderName());
        }
        return sentFolder;
    }

    /**
     * Get ExchangeService instance.
     *
     * @return ExchangeService instance object
     * @throws MessagingException MessagingException
     */
    public b.a.a.a.c.i getService() throws MessagingException {
        // Connects only when no service is held; a held service is returned as is.
        if (exchangeService == null) {
            try {
                connect();
            } catch (Exception e) {
                e.printStackTrace();
                throw new MessagingException("get service fail");
            }
        }
        return exchangeService;
    }

    @Override
    public void checkSettings() throws MessagingException {
        // Always connects afresh and replaces any held service; a failure of any kind is reported
        // as "auth fail".
        try {
            connect();
        } catch (Exception e) {
            e.printStackTrace();
            throw new MessagingException("auth fail");
        }
    }

    /**
     * Login to exchange server using provided account information.
     * @throws Exception Exception
     */
    public boolean connect() throws Exception  {
        // With no settings, nothing is created and the held value, possibly null, stays in place.
        if (settings == null) {
            return false;
        }
        // Each connect builds a new object with the Exchange2010_SP2 constant and replaces the
        // field.
        exchangeService = new b.a.a.a.c.i(b.a.a.a.c.a.a.c.Exchange2010_SP2);
        String host = settings.host;
        // A host ending in ".asmx" is passed directly as the service URL. Any other host,
        // including an empty one, is used as the credential domain, and the endpoint is found by
        // autodiscover from the username.
        if (!TextUtils.isEmpty(host) && host.endsWith(".asmx")) {
            b.a.a.a.d.c credentials = new b.a.a.a.d.c(settings.username, settings.password);
            exchangeService.a(credentials);
            // The stored host is the full endpoint, so it must parse as a URI or connect throws
            // URISyntaxException.
            exchangeService.e(new URI(settings.host));
        } else {
            b.a.a.a.d.c credentials = new b.a.a.a.d.c(settings.username, settings.password,host);
            exchangeService.a(credentials);
            // autodiscover: only follow redirects to https urls
            exchangeService.a(settings.username, new b.a.a.a.b.f() {
                @Override
                public boolean mN(String url) throws b.a.a.a.b.c.a_2 {
                    Log.e("auto discover", url);
                    return url.startsWith("https://");
                }
            });
            exchangeService.fj(true);
        }
        // The result is discarded; this request makes connect throw when the server or the
        // credentials reject it, which checkSettings reports as a failure.
        b.a.a.a.c.e.a.c.a(exchangeService, t.Root);
        return true;
    }

    /**
     * Returns null when no service is held. If a step fails after the list is created, it returns
     * the items gathered so far; otherwise it returns every calendar item in the window. Failures
     * also clear exchangeService so the next call reconnects.
     */
    public List<b.a.a.a.c.e.b.f> fetchCalendarItems() throws MessagingException {
        b.a.a.a.c.i service = getService();
        if(service == null) {
            return null;
        }

        List<b.a.a.a.c.e.b.f> fetchedCalendarItems = null;

        try {
            b.a.a.a.c.e.a.a_2 calendarFolder = b.a.a.a.c.e.a.a_2.a(service, t.Calendar, new r());
            Calendar startDate = Calendar.getInstance();
            // The window starts the sync-window days back and spans 730 days. Example: sync window
            // 1 gives 7 days, so the window runs from 7 days ago to 723 days ahead.
            startDate.add(Calendar.DAY_OF_MONTH, 0 - getSyncWindowDays());
            Calendar endDate = Calendar.getInstance();
            endDate.add(Calendar.DAY_OF_MONTH, 0 - getSyncWindowDays() + 730);

            b.a.a.a.h.a_2 calendarView = new b.a.a.a.h.a_2(
                    startDate.getTime(),
                    endDate.getTime(),
                    Integer.MAX_VALUE);
            b.a.a.a.h.c<b.a.a.a.c.e.b.a_2> findItems = calendarFolder.a(calendarView);
            fetchedCalendarItems = new ArrayList<>();
            for (b.a.a.a.c.e.b.a_2 item : findItems) {
                fetchedCalendarItems.add(item);
            }

            // The whole list is passed with r.crl in one call; if that call throws, the list is
            // still returned.
            service.a(fetchedCalendarItems, r.crl);

        } catch (Exception e) {
            e.printStackTrace();
            exchangeService = null;
        }
        return fetchedCalendarItems;
    }

    /**
     * Maps the account's sync-window setting to days: 0 gives 3, 1 gives 7, 2 gives 14, 4 gives
     * 90, and 3 or any other value gives 30.
     */
    private int getSyncWindowDays() {
        switch (mAccount.getSyncWindow()) {
            case 0:
                return 3;
            case 1:
                return 7;
            case 2:
                return 14;
            case 4:
                return 90;
            default:
                return 30;
        }
    }

    /**
     * Exchange ews folder
     */
    class ExchangeEwsFolder extends Folder {
        /**
         * Inner class: every folder reads and writes the enclosing store's exchangeService,
         * ewsItemsById and itemIdsByIndex. The name is kept as given, and getFolderType maps it to
         * a server folder.
         */
        protected ExchangeEwsFolder(ExchangeEwsStore store, String name) {
            super(store.getAccount());
            this.store = store;
            this.mName = name;
        }

        private boolean opened = false;
        /**
         * Set by fetchItemIds. getMessages counts positions back from this value, so
         * getMessageCount or getUnreadCount must run before it.
         */
        private int messageCount = 0;
        private int unreadCount = 0;
        private boolean loadFailed = false;
        private ExchangeEwsStore store;
        private String mName;

        protected ExchangeEwsStore getStore() {
            return store;
        }

        @Override
        public void open(int mode) throws MessagingException {
            // The mode is ignored; nothing is fetched and only the flag is set.
            opened = true;
        }

        @Override
        public void close() {
            // Zeroing messageCount makes a later getMessages see an empty folder. With end 10 the
            // lower bound is -10, the range check throws, and the catch returns no messages.
            messageCount = 0;
            unreadCount = 0;
            opened = false;
        }

        @Override
        public Map<String, String> copyMessages(Message[] msgs, Folder folder)
                throws MessagingException {
            // Goes through deleteOrMove with isDelete true, so the items leave this folder for the
            // destination's folder type; no uid map is returned.
            deleteOrMove(msgs, folder.getName(), true);
            return null;
        }

        @Override
        public int getMode() {
            return 0;
        }

        @Override
        public boolean create(Folder.FolderType type) throws MessagingException {
            // create and exists both report true without any request.
            return true;
        }

        @Override
        public boolean exists() throws MessagingException {
            return true;
        }

        @Override
        public int getMessageCount() throws MessagingException {
            open(0);
            // Lists the whole folder again on each call; the total comes from the result's ayT(),
            // not from the number iterated.
            messageCount = fetchItemIds(true);
            return messageCount;
        }

        /**
         * Records each item in server order, indexed from 0. Returns the total count, or the unread
         * count when readStatus is false. A failure throws a MessagingException.
         */
        private int fetchItemIds(boolean readStatus) throws MessagingException {
            b.a.a.a.c.i service = getService();
            if (service == null) {
                return 0;
            }

            try {
                // One request lists every item of the well-known folder for this name, with
                // Integer.MAX_VALUE given to b.a.a.a.h.h.
                b.a.a.a.h.c<b.a.a.a.c.e.b.f> findItems = service.a(getFolderType(), new b.a.a.a.h.h(Integer.MAX_VALUE));
                int index = 0;
                int unread = 0;
                for (b.a.a.a.c.e.b.f item : findItems) {
                    String itemId = item.awr().getUniqueId();
                    ewsItemsById.put(itemId, (b.a.a.a.c.e.b.e) item);
                    // Positions follow the order returned, starting at 0. Ids at higher positions
                    // from a longer earlier listing stay in the map.
                    itemIdsByIndex.put(index++, itemId);
                    // Counted only when readStatus is false, and awl() null or false counts as
                    // unread. Example: items whose awl() is TRUE, FALSE and null give an unread
                    // count of 2.
                    if (!readStatus && !Boolean.TRUE.equals(((b.a.a.a.c.e.b.e) item).awl())) {
                        unread++;
                    }
                }
                messageCount = findItems.ayT();
                return readStatus ? messageCount : unread;
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the service forces a reconnect on the next getService call.
                exchangeService = null;
                throw new MessagingException("fetch item ids fail", e);
            }
        }


        @Override
        public int getOffset(String uid) throws MessagingException {
            return 0;
        }

        @Override
        public int getUnreadCount() throws MessagingException {
            open(0);
            // Through fetchItemIds this also sets messageCount to the total.
            unreadCount = fetchItemIds(false);
            return unreadCount;
        }

        @Override
        public int getLastIndex() throws MessagingException {
            return -1;
        }

        @Override
        public Message getMessage(String uid) throws MessagingException {
            // Builds a message carrying only the uid and this folder; no request is made.
            return new ExchangeEwsMessage(uid, this);
        }

        /**
         * Maps the name to a well-known folder by case-insensitive match against the account's
         * special names, checked in this order with the last match winning. Any other name,
         * user-created folders included, maps to Inbox. Example: "deleted items" with trash name
         * "Deleted Items" gives DeletedItems.
         */
        public t getFolderType() {
            t type = t.Inbox;
            if (mName.equalsIgnoreCase(mAccount.getDraftsFolderName())) {
                type = t.Drafts;
            }
            if (mName.equalsIgnoreCase(mAccount.getOutboxFolderName())) {
                type = t.Outbox;
            }
            if (mName.equalsIgnoreCase(mAccount.getSentFolderName())) {
                type = t.SentItems;
            }
            if (mName.equalsIgnoreCase(mAccount.getTrashFolderName())) {
                type = t.DeletedItems;
            }
            if (mName.equalsIgnoreCase(mAccount.getSpamFolderName())) {
                type = t.JunkEmail;
            }

            return type;
        }

        /**
         * start and end count back from the end of the listing: lower is messageCount - end and
         * upper is lower + (end - start). Example: 50 messages, start 1, end 10 gives indexes 40
         * to 49 inclusive, ten messages. The messages carry only uids; headers come later from
         * fetchMessages.
         */
        @Override
        public Message[] getMessages(int start, int end, Date earliestDate,
                                     MessageRetrievalListener listener) throws MessagingException {
            Log.e("TAG", "get messages start = " + start + " and end = " + end);
            ArrayList<Message> messages = new ArrayList<>();
            try {
                if (getService() == null || loadFailed) {
                    return messages.toArray(EMPTY_MESSAGES);
                }

                int msgSeqLower = messageCount - end;
                int msgSeqUpper = msgSeqLower + (end - start);

                // Any exception here, including this range error or a missing index, ends the
                // loop, and the messages built so far are returned.
                if (msgSeqLower < 0 || msgSeqUpper < 0 || msgSeqUpper < msgSeqLower) {
                    throw new MessagingException(String.format(Locale.US, "Invalid message set %d %d",
                            msgSeqLower, msgSeqUpper));
                }

                for (int messageIndex = msgSeqLower; messageIndex <= msgSeqUpper; messageIndex++) {
                    String itemId = itemIdsByIndex.get(messageIndex);
                    b.a.a.a.c.e.b.e item = ewsItemsById.get(itemId);
                    if (listener != null) {
                        listener.messageStarted(item.awr().getUniqueId(), messageIndex, messageCount);
                    }
                    ExchangeEwsMessage msg = new ExchangeEwsMessage(item.awr().getUniqueId(), this);
                    messages.add(msg);

                    if (listener != null) {
                        listener.messageFinished(msg, messageIndex, messageCount);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return messages.toArray(EMPTY_MESSAGES);
        }

        @Override
        public Message[] getMessages(MessageRetrievalListener listener) throws MessagingException {
            // Calls the String[] overload with null, which returns an empty array.
            return getMessages(null, listener);
        }

        @Override
        public Message[] getMessages(String[] mesgseqsteq,
                                     MessageRetrievalListener listener) throws MessagingException {
            // Makes one uid-only message per given uid, in order, without contacting the server;
            // null or empty input gives an empty array.
            ArrayList<Message> messages = new ArrayList<Message>();

            if (mesgseqsteq == null) {
                return messages.toArray(EMPTY_MESSAGES);
            } else if (mesgseqsteq.length == 0) {
                return messages.toArray(EMPTY_MESSAGES);
            }

            int count = mesgseqsteq.length;
            for (int i = 0; i < count; i++) {
                if (listener != null) {
                    listener.messageStarted(mesgseqsteq[i], i, count);
                }

                ExchangeEwsMessage msg = new ExchangeEwsMessage(mesgseqsteq[i], this);
                messages.add(msg);

                if (listener != null) {
                    listener.messageFinished(msg, i, count);
                }
            }

            return messages.toArray(EMPTY_MESSAGES);
        }

        @Override
        public void fetchPart(Message message, Part part,
                              MessageRetrievalListener listener) throws MessagingException {
            // The part argument is not used: the whole item is fetched by uid with the r(cwl)
            // property set. The string form of aws() is then parsed as UTF-8 bytes into the
            // message. The listener reports 0 of 1 under getMessageId. Errors are logged and
            // swallowed, and a message that is not an ExchangeEwsMessage is left untouched.
            try {
                b.a.a.a.c.i service = getService();
                if (service != null && message instanceof ExchangeEwsMessage) {
                    ExchangeEwsMessage exchangeMessage = (ExchangeEwsMessage) message;
                    String id = message.getMessageId();
                    LogUtil.e("TAG","start fetch part ======" + id );
                    if (listener != null) {
                        listener.messageStarted(id, 0, 1);
                    }

                    r mPropSet = new r(
                            b.a.a.a.c.e.c.e.cwl);

                    as mailBody = b.a.a.a.c.e.b.e.a(service,
                            new am(message.getUid()), mPropSet).aws();

                    LogUtil.e("k9","=========" + mailBody + "============");

                    exchangeMessage.parse(new ByteArrayInputStream(mailBody.toString().getBytes(
                            "UTF-8")));
                    if (listener != null) {
                        listener.messageFinished(message, 0, 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("k9", Log.getStackTraceString(e));
            }

        }

        @Override
        public Map<String, String> getMessageExtras(Message[] messages) throws MessagingException {
            return null;
        }

        public Message[] newMessageArray(Message[] msgs)
                throws MessagingException {
            // Returns an array of the same length with every slot null.
            return new Message[msgs.length];
        }

        @Override
        public void setFlags(Message[] messages, Flag[] flags,
                             boolean value) throws MessagingException {
            // Only SEEN and DELETED reach the server; other flags are ignored here. value is not
            // consulted for DELETED.
            String[] uids = new String[messages.length];
            int i = 0;
            for (Message message : messages) {
                uids[i++] = message.getUid();
            }
            for (Flag flag : flags) {
                if (flag == Flag.SEEN) {
                    markSeen(uids, value);
                } else if (flag == Flag.DELETED) {
                    hardDelete(uids);
                }
            }
        }

        /**
         * Binds each item by id, sets the read state through g(value), and saves with
         * AlwaysOverwrite: one bind and one save per uid. The first failure stops the remaining
         * uids and is only printed.
         */
        private void markSeen(String[] uids, boolean value) throws MessagingException {
            try {
                b.a.a.a.c.i service = getService();
                if (service != null) {
                    for (String itemId : uids) {
                        b.a.a.a.c.e.b.e item = b.a.a.a.c.e.b.e.a(service, new am(itemId));
                        if (item != null) {
                            item.g(value);
                            item.b(b.a.a.a.c.a.f.a_2.AlwaysOverwrite);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * One delete request per uid with HardDelete, SendToNone and AllOccurrences; a failure
         * stops the remaining uids and is only printed.
         */
        private void hardDelete(String[] uids) throws MessagingException {
            try {
                b.a.a.a.c.i service = getService();
                if (service != null) {
                    for (String itemId : uids) {
                        service.a(new am(itemId),
                                b.a.a.a.c.a.f.d.HardDelete,
                                b.a.a.a.c.a.f.k.SendToNone,
                                b.a.a.a.c.a.f.a.a_2.AllOccurrences);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Binds each item and passes the destination well-known folder to a(); the first failure
         * stops the remaining ids.
         */
        private void moveItems(String[] uids, t destination) {
            try {
                b.a.a.a.c.i service = getService();
                if (service != null) {
                    for (String id : uids) {
                        b.a.a.a.c.e.b.e.a(service, new am(id)).a(destination);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setGlobalFlags(Flag[] flags, boolean value)
                throws MessagingException {
            // Only logs; no flags change.
            Log.e("k9", "Unimplemented method setFlags(Flag[], boolean) breaks markAllMessagesAsRead and EmptyTrash");
        }

        @Override
        public String getUidFromMessageId(Message message) throws MessagingException {
            Log.e("k9","Unimplemented method getUidFromMessageId in WebDavStore.WebDavFolder could lead to duplicate messages " +
                    " being uploaded to the Sent folder");
            return null;
        }

        @Override
        public void fetchMessages(Message[] mMessages,
                                  FetchProfile fetchProfile,
                                  MessageRetrievalListener listener) throws MessagingException {
            // Fills each message from the item that fetchItemIds recorded. Uids not in
            // ewsItemsById are skipped with no messageFinished call. Each message has its own try,
            // so one failure skips only that message.
            if (mMessages == null || mMessages.length == 0) {
                return;
            }

            LogUtil.e("TAG","start fetch message ======" + mMessages.length );
            int count = mMessages.length;

            for(int j = 0; j < mMessages.length; j++){
                try {
                    Message mMessage = mMessages[j];
                    if (!(mMessage instanceof ExchangeEwsMessage)) {
                        throw new MessagingException("ExchangeEwsStore fetch called with non-ExchangeEwsMessage");
                    }

                    ExchangeEwsMessage msg = (ExchangeEwsMessage) mMessage;
                    String itemId = msg.getUid();

                    if (listener != null) {
                        listener.messageStarted(itemId, j, count);
                    }

                    b.a.a.a.c.e.b.e item = ewsItemsById.get(itemId);
                    if (item != null) {
                        LogUtil.e("k9","fetch ews message "+itemId+" time = " + System.currentTimeMillis());
                        // ExchangeEwsMessage.setFlag also calls setFlags on the folder. This line
                        // therefore writes the read state back to the server through markSeen, one
                        // bind and save per message. The read state is true when awl() or awv() is
                        // true. setFlags ignores the DRAFT flag below.
                        msg.setFlag(Flag.SEEN, item.awl().booleanValue() || item.awv());
                        msg.setFlag(Flag.DRAFT, item.awu());

                        msg.setSize(item.getSize());
                        msg.setUid(item.awr().getUniqueId());
                        msg.setInternalDate(item.awx());

                        if (item.awk() != null) {
                            msg.setFrom(new Address(item.awk().getAddress(), item.awk().getName()));
                        }

                        // Arrays are sized by getCount and filled in iteration order; only
                        // addresses are kept and display names are dropped.
                        b.a.a.a.g.a.o toRecipients = item.awh();
                        Message.RecipientType recipientType = Message.RecipientType.TO;
                        Address[] address = new Address[toRecipients.getCount()];
                        int n = 0;
                        for (b.a.a.a.g.a.n recipient : toRecipients) {
                            address[n] = new Address(recipient.getAddress());
                            n++;
                        }
                        msg.setRecipients(recipientType, address);

                        b.a.a.a.g.a.o ccRecipients = item.awj();
                        if (ccRecipients != null) {
                            Message.RecipientType ccReceiptType = Message.RecipientType.CC;
                            Address[] ccAddresses = new Address[ccRecipients.getCount()];
                            int j1 = 0;
                            for(b.a.a.a.g.a.n add : ccRecipients.getItems()) {
                                ccAddresses[j1] = new Address(add.getAddress());
                                j1++;
                            }

                            msg.setRecipients(ccReceiptType, ccAddresses);
                        }

                        b.a.a.a.g.a.o bccRecipient = item.awi();
                        if (bccRecipient != null) {
                            Message.RecipientType ccReceiptType = Message.RecipientType.BCC;
                            Address[] ccAddresses = new Address[bccRecipient.getCount()];
                            int j2 = 0;
                            for(b.a.a.a.g.a.n add : bccRecipient) {
                                ccAddresses[j2] = new Address(add.getAddress());
                                j2++;
                            }

                            msg.setRecipients(ccReceiptType, ccAddresses);
                        }

                        // setReplyTo receives the raw string, and only when it is non-empty.
                        String replyTo = item.awm();
                        if (!TextUtils.isEmpty(replyTo)) {
                            msg.setReplyTo(replyTo);
                        }

                        // Each extended property is copied into a header with its own name and
                        // value.
                        aj extendedProperties = item.aww();
                        if (extendedProperties != null) {
                            for (Iterator iterator = extendedProperties.iterator(); iterator.hasNext(); ) {
                                ai property = (ai) iterator.next();
                                msg.setHeader(property.getName(), property.getValue());
                            }
                        }

                        // A null subject is replaced by a fixed fallback text, and the result is
                        // then decoded with MimeUtility.decode.
                        String subject = item.getSubject() == null ? "无主题" : item.getSubject();
                        msg.setSubject(MimeUtility.decode(subject, null));

                        if (listener != null) {
                            listener.messageFinished(msg, j, count);
                        }
                        LogUtil.e("k9","fetch ews message end time = " + System.currentTimeMillis());
                    }

                } catch (b.a.a.a.c.b.d.a.c e1) {
                    // Library exceptions and all others are logged the same way, and the loop
                    // moves on to the next message.
                    e1.printStackTrace();
                    Log.e("k9", Log.getStackTraceString(e1));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("k9", Log.getStackTraceString(e));
                }
            }
        }

        @Override
        public void deleteFolder(boolean expunge) throws MessagingException {
            // Always throws Error, which callers that catch Exception do not catch.
            throw new Error("ExchangeEws.delete() not implemeneted");
        }

        @Override
        public void moveMessages(Message[] mMessages,
                                 String destinationFolder) throws MessagingException {
            if (mMessages.length == 0){
                return;
            }

            // A different destination is a server move through copyMessages. A null destination,
            // or this folder's own name, hard-deletes instead. Example: delete() on a message
            // already in the trash folder removes it for good.
            if (destinationFolder != null && !getName().equalsIgnoreCase(destinationFolder)) {
                ExchangeEwsFolder dstfolder = (ExchangeEwsFolder) getStore().getFolder(destinationFolder);
                copyMessages(mMessages, dstfolder);
            } else {
                setFlags(mMessages, new Flag[] {Flag.DELETED}, true);
            }
        }

        @Override
        public String getName() {
            return mName;
        }

        /**
         * isDelete true moves the items to the destination folder. isDelete false deletes them with
         * HardDelete.
         */
        private void deleteOrMove(Message[] messages, String destinationFolder,
                                  boolean isDelete) throws MessagingException {
            // Uids are collected in array order. Only the destination folder's type is used, so a
            // name without a special match sends the items to Inbox.
            String[] uids = new String[messages.length];
            int i = 0;
            for (Message message : messages) {
                uids[i++] = message.getUid();
            }

            if (isDelete) {
                moveItems(uids, ((ExchangeEwsFolder) getStore().getFolder(destinationFolder)).getFolderType());
            } else {
                hardDelete(uids);
            }
        }
    }

    /**
     * Exchange ews message.
     */
    public static class ExchangeEwsMessage extends MimeMessage {

        private String mUrl = "";

        ExchangeEwsMessage(String uid, Folder folder) {
            // Only uid and folder are set here; flags, headers and size arrive through
            // fetchMessages, and the content through fetchPart.
            mUid = uid;
            this.mFolder = folder;
        }

        public void setSize(int size) {
            this.mSize = size;
        }

        @Override
        public void parse(InputStream in) throws IOException, MessagingException {
            super.parse(in);
        }

        @Override
        public void delete(String trashFolderName) throws MessagingException {
            // From any other folder this moves the message to trash; from the trash folder itself,
            // moveMessages hard-deletes it.
            mFolder.moveMessages(new Message[] {this}, trashFolderName);
        }

        @Override
        public void setFlag(Flag flag, boolean set) throws MessagingException {
            // Sets the local flag first, then pushes the same flag to the server for this one
            // message; only SEEN and DELETED have a server effect.
            super.setFlag(flag, set);
            mFolder.setFlags(new Message[] { this }, new Flag[] { flag }, set);
        }
    }

    /**
     * Exchange ews settings.
     */
    public static class ExchangeEwsSettings extends ServerSettings {
        public ExchangeEwsSettings(String type, String host, int port, ConnectionSecurity connectionSecurity, AuthType authenticationType, String username, String password) {
            // Passes every field unchanged to ServerSettings.
            super(type, host, port, connectionSecurity, authenticationType, username, password);
        }
    }
}
