/*
 * Exercises the cloud-disk screens and their rules as the signed-in user against a StubServer that
 * stores the disks. Tests seed disk content straight through the server API with createFolder and
 * saveFile, drive the activities with Robolectric, and then check the server's copy through list()
 * or settings(). Where a screen needs the local record, they first copy it with syncNow() and read
 * it from the DAO. call() is the single HTTP route: it adds the access token, goes through the
 * app's HttpClient and fails the test on any unsuccessful response. The last two tests check
 * ChatPushService rule methods without any UI.
 */
package com.selnotro.atwork.modules.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.helper.ChatPushService;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.aboutme.model.AboutMeItem;
import com.selnotro.atwork.modules.aboutme.model.FunctionType;
import com.selnotro.atwork.modules.dropbox.activity.DropboxActivity;
import com.selnotro.atwork.modules.dropbox.activity.DropboxModifyActivity;
import com.selnotro.atwork.modules.dropbox.activity.DropboxRWSettingActivity;
import com.selnotro.atwork.modules.dropbox.activity.FileDetailActivity;
import com.selnotro.atwork.modules.dropbox.activity.MoveToDropboxActivity;
import com.selnotro.atwork.modules.dropbox.activity.OrgDropboxActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.testing.AppTestFixture;
import com.selnotro.atwork.utils.AppInitUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The cloud disk jobs, logged in as alice, against the stand-in server (which keeps the disks).
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxJobsTest {

    private StubServer server;
    private Application app;
    /**
     * The id of the account signed in at setup; the disk path and the ownership rules use it.
     */
    private String me;
    /**
     * Relative API path of the signed-in user's own disk, built from the server's domain id and
     * the user id; list(), createFolder and saveFile all go through it.
     */
    private String disk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppTestFixture.startServer();
        AppTestFixture.login("alice", "alice123");
        // what the main screen sets up for the signed-in user (the image loader and its caches)
        AppInitUtils.initialize(app);
        // Read after login, so the id is that of the account just signed in.
        me = AccountManager.getInstance().getLoginUserId(app);
        disk = "domains/" + server.domainId() + "/User/" + me + "/dropbox";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void browseShowsFoldersMonthsAndUsedSpaceAndOpensAFolder() throws Exception {
        // An empty parent id puts the folder at the disk's root.
        String docs = createFolder("", "Docs");
        saveFile(docs, "notes", "txt", "Meeting notes\nsecond line\n");

        // the disk is opened from the main screen's "me" tab
        Activity main = AppTestFixture.startMain().get();
        ViewGroup tabs = main.findViewById(R.id.main_bottom_bar);
        // The last child of the bottom bar is the tab that holds the disk entry.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // Runs the tab switch posted to the main looper, so that the tab's function list exists
        // before it is looked up.
        ShadowLooper.idleMainLooper();
        ListView functions = main.findViewById(R.id.lv_about_me_functions);
        AppTestFixture.waitUntil("the me tab's rows", () -> rowOfFunction(functions, FunctionType.DROPBOX) >= 0);
        // Cleared so that the next started activity read below comes from the row tap and not from
        // startup.
        shadowOf(app).clearNextStartedActivities();
        functions.performItemClick(null, rowOfFunction(functions, FunctionType.DROPBOX), 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DropboxActivity.class.getName(), opened.getComponent().getClassName());

        // The disk screen is built from the exact intent that the row tap produced, so its extras
        // are what the app itself sends.
        DropboxActivity activity = Robolectric.buildActivity(DropboxActivity.class, opened).setup().get();
        ListView list = activity.findViewById(R.id.dropbox_file_list);
        AppTestFixture.waitUntil("the Docs folder listed", () -> rowOf(list, "Docs") >= 0);
        // a month header row comes before the folder (time order), the footer tells the space used
        assertTrue(((Dropbox) list.getItemAtPosition(0)).header);
        // The footer is the last adapter position, after all the file rows.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        assertTrue(((TextView) footer.findViewById(R.id.total_size)).getText().toString().startsWith("Used:"));

        list.performItemClick(null, rowOf(list, "Docs"), 0);
        AppTestFixture.waitUntil("the folder's notes.txt listed", () -> rowOf(list, "notes.txt") >= 0);
        // Opening a folder shows the path bar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.folder_path_layout).getVisibility());
        activity.onBackPressed();
        // Back from the folder returns to the root list, where the folder row is listed again.
        assertTrue(rowOf(list, "Docs") >= 0);
    }

    @Test
    public void uploadFromThePickerStoresTheFileOnTheServer() throws Exception {
        DropboxActivity activity = Robolectric.buildActivity(DropboxActivity.class, DropboxActivity.newIntent(app)).setup().get();
        activity.findViewById(R.id.upload_btn).performClick();
        // The upload button starts the file picker for a result; Robolectric records that request
        // instead of launching the picker.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FileSelectActivity.class.getName(), picker.intent.getComponent().getClassName());

        ArrayList<FileItem> files = new ArrayList<>();
        files.add(FileItem.fromPath(localFile("report.txt", "quarterly report").getAbsolutePath()));
        // Hands the picker's answer back under GET_FILE_LIST_FLAG with one local file, as the file
        // picker would.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("GET_FILE_LIST_FLAG", files));
        // Robolectric's network is mobile data: the warning asks first
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bright_color).performClick();

        AppTestFixture.waitUntil("the upload stored on the server", () -> null != find(list(), "report"));
        JsonObject stored = find(list(), "report");
        assertEquals("txt", stored.get("extension").getAsString());
        // 16 is the UTF-8 byte length of "quarterly report": nine letters, one space and six
        // letters.
        assertEquals(16, stored.get("size").getAsLong());
        ListView rows = activity.findViewById(R.id.dropbox_file_list);
        AppTestFixture.waitUntil("the uploaded file listed", () -> rowOf(rows, "report.txt") >= 0);
    }

    @Test
    public void newFolderRenameMoveAndDelete() throws Exception {
        // new folder and rename through the naming screen
        Activity naming = Robolectric.buildActivity(DropboxModifyActivity.class,
                DropboxModifyActivity.newFolderIntent(app, server.domainId(), Dropbox.SourceType.User, me, "")).setup().get();
        ((EditText) naming.findViewById(R.id.modify_name_edit)).setText("Archive");
        naming.findViewById(R.id.modify_ok).performClick();
        // The naming screen finishes only after the folder is made, so finishing serves as the
        // completion signal.
        AppTestFixture.waitUntil("the new folder made", naming::isFinishing);
        String archive = find(list(), "Archive").get("id").getAsString();

        String fileId = saveFile("", "draft", "txt", "draft text");
        // Copies the disk into the local store so that the DAO lookup below finds the file that
        // was just saved on the server.
        syncNow();
        Dropbox draft = com.velbevan.db.service.dao.CloudDiskFileDao.getInstance().getFile(fileId);
        Activity rename = Robolectric.buildActivity(DropboxModifyActivity.class, DropboxModifyActivity.renameIntent(app, draft)).setup().get();
        ((EditText) rename.findViewById(R.id.modify_name_edit)).setText("final");
        rename.findViewById(R.id.modify_ok).performClick();
        AppTestFixture.waitUntil("the rename done", rename::isFinishing);
        // Server entries hold the name without its extension, so the renamed file is found as
        // "final".
        assertNotNull(find(list(), "final"));

        // move it into the folder
        ArrayList<String> ids = new ArrayList<>();
        ids.add(fileId);
        // The move screen's intent is assembled by hand from its extra keys: domain, owner, disk
        // type, a root parent and the ids to move.
        Intent moveIntent = new Intent(app, MoveToDropboxActivity.class).putExtra("KEY_INTENT_DOMAIN_ID", server.domainId())
                .putExtra("KEY_INTENT_SOURCE_ID", me).putExtra("KEY_INTENT_SOURCE_TYPE", Dropbox.SourceType.User)
                .putExtra("KEY_INTENT_PARENT_ID", "").putStringArrayListExtra("KEY_INTENT_MOVE_FILE_IDS", ids);
        MoveToDropboxActivity move = Robolectric.buildActivity(MoveToDropboxActivity.class, moveIntent).setup().get();
        move.moveTo(archive);
        AppTestFixture.waitUntil("the move done", move::isFinishing);
        // The move is checked on the server, where the file's parent_id must now be the folder's
        // id.
        assertEquals(archive, find(list(), "final").get("parent_id").getAsString());
        // a folder cannot move into itself
        ids.set(0, archive);
        MoveToDropboxActivity self = Robolectric.buildActivity(MoveToDropboxActivity.class, moveIntent).setup().get();
        self.moveTo(archive);
        String refused = app.getString(R.string.dropbox_move_into_itself);
        AppTestFixture.waitUntil("the refusal to move a folder into itself", () -> refused.equals(lastToast()));
        // After the refusal the move screen stays open.
        assertFalse(self.isFinishing());

        // select the folder in the list (long press) and delete it with what it holds
        DropboxActivity activity = Robolectric.buildActivity(DropboxActivity.class, DropboxActivity.newIntent(app)).setup().get();
        ListView list = activity.findViewById(R.id.dropbox_file_list);
        AppTestFixture.waitUntil("the Archive folder listed", () -> rowOf(list, "Archive") >= 0);
        int row = rowOf(list, "Archive");
        // The long-click listener is called directly, with the row as both position and id, and
        // this switches the screen into select mode.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        assertEquals(DropboxBaseActivity.Mode.Select, activity.mode);
        activity.findViewById(R.id.del_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bright_color).performClick();
        // list() returns entries at every level (the moved file was found in it with a non-root
        // parent), so an empty list shows that the folder's contents were deleted with it.
        AppTestFixture.waitUntil("the disk emptied", () -> list().size() == 0);
        assertEquals(0, list().size());
    }

    @Test
    public void fileDetailDownloadsAndPreviewsOnline() throws Exception {
        String fileId = saveFile("", "notes", "txt", "line one\nline two\n");
        syncNow();
        Dropbox notes = com.velbevan.db.service.dao.CloudDiskFileDao.getInstance().getFile(fileId);
        Activity detail = Robolectric.buildActivity(FileDetailActivity.class, FileDetailActivity.newIntent(app, notes, null)).setup().get();
        // The detail screen shows the name without its extension.
        assertEquals("notes", ((TextView) detail.findViewById(R.id.file_name)).getText().toString());

        detail.findViewById(R.id.download_function).performClick();
        AppTestFixture.waitUntil("the download done (open button)", () -> detail.findViewById(R.id.open_function).getVisibility() == View.VISIBLE);
        // Read again from the DAO because the download updates the stored record with its status
        // and local path.
        Dropbox stored = com.velbevan.db.service.dao.CloudDiskFileDao.getInstance().getFile(fileId);
        assertEquals(Dropbox.DownloadStatus.Downloaded, stored.downloadStatus);
        assertEquals("line one\nline two\n", read(new File(stored.localPath)));

        detail.findViewById(R.id.preview_online).performClick();
        AppTestFixture.waitUntil("the online preview pages shown", () -> detail.findViewById(R.id.preview_image_pager).getVisibility() == View.VISIBLE);
        // The two-line text file previews as a single page.
        assertEquals(1, ((android.support.v4.view.ViewPager) detail.findViewById(R.id.preview_image_pager)).getAdapter().getCount());
    }

    @Test
    public void deletingADownloadedFileRemovesItsCopyOnTheDevice() throws Exception {
        String fileId = saveFile("", "memo", "txt", "memo text");
        syncNow();
        Dropbox memo = com.velbevan.db.service.dao.CloudDiskFileDao.getInstance().getFile(fileId);
        FileDetailActivity detail = Robolectric.buildActivity(FileDetailActivity.class, FileDetailActivity.newIntent(app, memo, null)).setup().get();
        detail.findViewById(R.id.download_function).performClick();
        AppTestFixture.waitUntil("the download done (open button)", () -> detail.findViewById(R.id.open_function).getVisibility() == View.VISIBLE);
        File copy = new File(com.velbevan.db.service.dao.CloudDiskFileDao.getInstance().getFile(fileId).localPath);
        assertTrue(copy.exists());

        ((com.selnotro.atwork.modules.dropbox.detail.FileDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).deleteFile();
        AppTestFixture.waitUntil("the delete done", detail::isFinishing);
        // Deleting a downloaded file must also remove the local copy that the download wrote.
        assertFalse(copy.exists());
    }

    @Test
    public void pickCloudFilesToSendAndSaveAChatFileToTheDisk() throws Exception {
        saveFile("", "slides", "ppt", "slides");
        // Describes which disk to browse, the user's own disk in the server's domain, and opens it
        // in send mode.
        Dropbox source = new Dropbox();
        source.mDomainId = server.domainId();
        source.mSourceId = me;
        source.sourceType = Dropbox.SourceType.User;
        SaveToDropboxActivity pick = Robolectric.buildActivity(SaveToDropboxActivity.class,
                SaveToDropboxActivity.newIntent(app, source, DropboxBaseActivity.Mode.Send, false)).setup().get();
        ListView list = pick.findViewById(R.id.dropbox_file_list);
        AppTestFixture.waitUntil("slides.ppt listed", () -> rowOf(list, "slides.ppt") >= 0);
        list.performItemClick(null, rowOf(list, "slides.ppt"), 0);
        pick.findViewById(R.id.send_btn).performClick();
        AppTestFixture.waitUntil("the picked files sent back", pick::isFinishing);
        // The picked files come back as file chat messages in the result extra, named with their
        // extension.
        List<FileChatMessage> picked = (List<FileChatMessage>) shadowOf(pick).getResultIntent().getSerializableExtra("KEY_INTENT_SELECT_DROPBOX_SEND");
        assertEquals("slides.ppt", picked.get(0).name);

        // a file of a chat (its media already uploaded) saved into the user's disk
        Dropbox chatFile = new Dropbox();
        chatFile.mFileName = "minutes.txt";
        chatFile.fileExtension = "txt";
        // Reuses the media id of the picked slides file, so the saved entry points at media that
        // already exists on the server.
        chatFile.mMediaId = picked.get(0).mediaId;
        chatFile.mFileSize = 6;
        SaveToDropboxActivity save = Robolectric.buildActivity(SaveToDropboxActivity.class, SaveToDropboxActivity.newIntent(app, chatFile, true)).setup().get();
        save.findViewById(R.id.move_to_btn).performClick();
        AppTestFixture.waitUntil("the chat file saved", save::isFinishing);
        assertNotNull(find(list(), "minutes"));

        // a mail attachment (what AttachmentView.saveToDropbox sends) copied into the user's disk
        Intent mail = new Intent().setClassName(app, SaveToDropboxActivity.class.getName())
                .putExtra("KEY_INTENT_FILE_URI", android.net.Uri.fromFile(localFile("agenda.txt", "1. budget")))
                .putExtra("KEY_INTENT_FILE_NAME", "agenda.txt").putExtra("KEY_INTENT_TITLE", "Choose a folder")
                .putExtra("KEY_INTENT_FROM_MESSAGE", true).putExtra("KEY_INTENT_MOVE_OR_COPY", true);
        SaveToDropboxActivity attachment = Robolectric.buildActivity(SaveToDropboxActivity.class, mail).setup().get();
        attachment.findViewById(R.id.move_to_btn).performClick();
        AppTestFixture.waitUntil("the attachment uploaded to the disk", () -> null != find(list(), "agenda"));
        // 9 is the UTF-8 byte length of "1. budget", so the full attachment was uploaded.
        assertEquals(9, find(list(), "agenda").get("size").getAsLong());
    }

    @Test
    public void discussionSpaceReadOnlySettingKeepsOthersOut() throws Exception {
        String space = "domains/" + server.domainId() + "/Discussion/d-phoenix/dropbox";
        OrgDropboxActivity group = Robolectric.buildActivity(OrgDropboxActivity.class, OrgDropboxActivity.getIntent(app,
                Dropbox.SourceType.Discussion, "d-phoenix", server.domainId(), "Group files", "Project Phoenix", null, false, null, true, false)).setup().get();
        assertEquals("Group files", ((TextView) group.findViewById(R.id.title_name)).getText().toString());

        // alice owns d-phoenix: she makes its disk read only
        Activity setting = Robolectric.buildActivity(DropboxRWSettingActivity.class,
                DropboxRWSettingActivity.newIntent(app, "d-phoenix", server.domainId(), Dropbox.SourceType.Discussion, false)).setup().get();
        setting.findViewById(R.id.read_only_layout).performClick();
        // The toggle is confirmed on the server by polling the disk's settings until read_only is
        // true.
        AppTestFixture.waitUntil("the disk set read only", () -> settings(space).get("read_only").getAsBoolean());
        assertTrue(settings(space).get("read_only").getAsBoolean());

        // bob, a member, may still read it but no longer add to it
        AppTestFixture.login("bob", "bob123");
        // Status 0 in the body means the read was accepted for the member.
        assertEquals(0, call("GET", space, null).get("status").getAsInt());
        JsonObject denied = call("POST", space + "/folders", "{\"parent_id\":\"\",\"name\":\"x\"}");
        // The refusal arrives as a non-zero status inside an HTTP response that still succeeds,
        // because call() asserts success on every response.
        assertEquals(204003, denied.get("status").getAsInt());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void uploadLimitsComeFromTheDomainsPanSettings() {
        ChatPushService service = ChatPushService.getInstance();
        long userLimit = service.getUploadLimit(app, me, Dropbox.SourceType.User);
        // The user's limit comes from the domain's settings on the server.
        assertEquals(104857600L, userLimit);
        // One byte over the limit is over; exactly the limit is not.
        assertTrue(service.isOverUploadLimit(userLimit + 1, userLimit));
        assertFalse(service.isOverUploadLimit(userLimit, userLimit));
        // With a limit of 0, even Long.MAX_VALUE does not count as over.
        assertFalse(service.isOverUploadLimit(Long.MAX_VALUE, 0));
    }

    @Test
    public void readOnlyDiskLeavesChangesToItsOwner() {
        com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig config = new com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig();
        config.mSourceId = "d-phoenix";
        // A disk that is not read only allows changes to anyone.
        assertTrue(ChatPushService.hasCloudDiskRight(config));
        config.mReadOnly = true;
        // Once the disk is read only, someone who is neither its recorded owner nor its owner by
        // id is refused.
        assertFalse(ChatPushService.hasCloudDiskRight(config));
        // Recording this user as the disk's owner in local preferences restores the right.
        com.selnotro.atwork.infrastructure.orgsettings.DropboxPreferences.getInstance().setOwnerId(app, "d-phoenix", me);
        assertTrue(ChatPushService.hasCloudDiskRight(config));
        // Changes to the user's own disk are allowed even when it is marked read only.
        config.mSourceId = me;
        assertTrue(ChatPushService.hasCloudDiskRight(config));
    }

    // ------------------------------------------------------------------ helpers

    private static String lastToast() {
        // Returns the latest toast's text, read from its view tag, or null if no toast has been
        // shown yet.
        return null == ShadowToast.getLatestToast() ? null : (String) ShadowToast.getLatestToast().getView().getTag();
    }

    private void syncNow() {
        final boolean[] done = {false};
        // Pulls the user's disk listing into the local store; onSuccess sets the flag that the
        // wait below polls.
        ChatPushService.getInstance().syncDropbox(app, server.domainId(), Dropbox.SourceType.User, me, new ChatPushService.DropboxListCallback() {
            @Override
            public void onSuccess(List<Dropbox> dropboxList) {
                done[0] = true;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // An error fails the test from inside the callback; the wait only ends once
                // onSuccess has set the flag.
                throw new AssertionError(errorCode + " " + errorMsg);
            }
        });
        AppTestFixture.waitUntil("the disk synced", () -> done[0]);
    }

    private String createFolder(String parentId, String name) {
        // The JSON body is built by string concatenation, so names and ids must not contain quotes
        // or backslashes.
        JsonObject o = call("POST", disk + "/folders", "{\"parent_id\":\"" + parentId + "\",\"name\":\"" + name + "\"}");
        return o.getAsJsonObject("result").get("id").getAsString();
    }

    private String saveFile(String parentId, String name, String ext, String content) throws Exception {
        // The media id joins the name with System.nanoTime(), so saving the same name twice gives
        // two distinct ids, for example "m-notes" followed by digits.
        String mediaId = "m-" + name + System.nanoTime();
        // Step one uploads the raw bytes to the media endpoint under that id, with the file name
        // sent in the X-File-Name header.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(AppConfig.API_URL + "medias?file_id=" + mediaId
                + "&type=file&access_token=" + token()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-File-Name", name + "." + ext);
        c.getOutputStream().write(content.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        // Step two creates the disk entry that refers to the uploaded media; the entry declares
        // size 0, and the size checks elsewhere rely on the server.
        JsonObject o = call("POST", disk + "/files", "{\"parent_id\":\"" + parentId + "\",\"name\":\"" + name + "\",\"extension\":\"" + ext
                + "\",\"size\":0,\"media_id\":\"" + mediaId + "\"}");
        return o.getAsJsonObject("result").get("id").getAsString();
    }

    private JsonArray list() {
        // Returns the user disk's "files" array, in the form that find() searches.
        return call("GET", disk, null).getAsJsonObject("result").getAsJsonArray("files");
    }

    private JsonObject settings(String space) {
        return call("GET", space + "/settings", null).getAsJsonObject("result");
    }

    private static JsonObject find(JsonArray files, String name) {
        // Returns the first entry whose name (without extension) matches exactly, or null if none
        // does.
        for (JsonElement e : files) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject call(String method, String path, String body) {
        String url = AppConfig.API_URL + path + "?access_token=" + token();
        // Any method other than "GET" is sent as a POST with the given body.
        ApiResponse response = "GET".equals(method) ? HttpClient.getInstance().getHttp(url) : HttpClient.getInstance().postHttp(url, body);
        // Fails the test with the response's error text on any unsuccessful call, so callers can
        // read "result" without checking.
        assertTrue(response.error, response.isSuccess());
        return new JsonParser().parse(response.result).getAsJsonObject();
    }

    private String token() {
        return AccountManager.getInstance().getAccessToken(app);
    }

    private static int rowOf(ListView list, String fullName) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Header rows are skipped, and rows are matched by full name with extension, such as
            // "notes.txt".
            if (item instanceof Dropbox && !((Dropbox) item).header && fullName.equals(ChatPushService.fullName((Dropbox) item))) {
                return i;
            }
        }
        return -1;
    }

    private static int rowOfFunction(ListView list, FunctionType type) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof AboutMeItem && type == ((AboutMeItem) item).type) {
                return i;
            }
        }
        return -1;
    }

    private File localFile(String name, String content) throws Exception {
        // Written into the app's cache directory; an existing file with the same name is
        // overwritten.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
