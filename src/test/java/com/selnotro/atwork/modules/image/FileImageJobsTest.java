/*
 * Robolectric tests that drive the file picker, the image picker and its preview, the image editor
 * and the chat media viewer against a stub server, after a login done in setUp. Each test builds
 * an activity from its real intent, clicks or touches its views, then reads the result intent or
 * the views' state. Activities started for a result are not launched by Robolectric, so the tests
 * build them from the captured intent and feed their results back by hand. The chat viewer tests
 * fill the static message list on ImageSwitchInChatActivity, which outlives a test and so is
 * cleared first. Helpers write PNG and text files and upload media to the stub server.
 */
package com.selnotro.atwork.modules.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.cordova.plugin.model.ImgSelectedResponseJson;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.model.file.ImageFile;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.utils.FileBytesStore;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.component.ItemLargeDetailViewPager;
import com.selnotro.atwork.modules.image.activity.ImageEditActivity;
import com.selnotro.atwork.modules.image.activity.ImagePreviewActivity;
import com.selnotro.atwork.modules.image.activity.ImageSelectActivity;
import com.selnotro.atwork.modules.image.activity.ImageSwitchInChatActivity;
import com.selnotro.atwork.testing.AppTestFixture;
import com.selnotro.atwork.utils.AppInitUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The file picker, the image picker and preview, the image editor and the chat media viewer,
 * logged in as alice.
 */
@RunWith(RobolectricTestRunner.class)
public class FileImageJobsTest {

    /**
     * A fresh stub server per test, started in setUp and stopped in tearDown.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server is started before the login so the login has something to answer it.
        server = AppTestFixture.startServer();
        AppTestFixture.login("alice", "alice123");
        // what the main screen sets up for the signed-in user (the image loader and its caches)
        AppInitUtils.initialize(app);
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so the server started in setUp is stopped
        // every time.
        server.stop();
    }

    @Test
    public void filePickerBrowsesPhoneStorageAndKeepsTheCountLimit() throws Exception {
        // The files go under external storage so the picker's phone-storage category lists them.
        File root = Environment.getExternalStorageDirectory();
        File docs = new File(root, "Documents");
        docs.mkdirs();
        // "plan" is four UTF-8 bytes, which is why the picked item's size is asserted to be 4
        // below.
        write(new File(docs, "plan.txt"), "plan");
        write(new File(docs, "budget.xls"), "budget");
        // Robolectric's media store keeps no video thumbnails (no video_id column): this one
        // answers the picker's category counts with no media
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new EmptyMediaStore());

        // A limit of one file, tested by the second pick further down.
        Intent intent = FileSelectActivity.newIntent(app, FileSelectActivity.FileSelectMode.SEND, false)
                .putExtra(FileSelectActivity.KEY_MAX_COUNT, 1);
        // setup() takes the activity through create, start and resume, so its views exist and are
        // laid out.
        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
        picker.findViewById(R.id.select_local_file_layout).performClick();
        ListView categories = picker.findViewById(R.id.local_file_folder_listview);
        // The categories fill in asynchronously; at least five are needed before position 4 can be
        // clicked.
        AppTestFixture.waitUntil("the file categories listed", () -> categories.getCount() >= 5);
        // performItemClick takes the row view, the position and the id; position 4 is the fifth
        // category, phone storage.
        categories.performItemClick(categories.getAdapter().getView(4, null, categories), 4, 4); // phone storage

        ListView entries = picker.findViewById(R.id.sdcard_file_list_view);
        // Clicking the folder opens it, so the list then holds only the two files written above.
        entries.performItemClick(null, indexOf(entries, "Documents"), 0);
        assertEquals(2, entries.getCount());
        int plan = indexOf(entries, "plan.txt");
        // Here the real row view is built from the adapter and passed in, unlike the folder click,
        // which passes null.
        entries.performItemClick(entries.getAdapter().getView(plan, null, entries), plan, plan);
        assertEquals(1, picker.selectedFileList.size());
        // the limit is one file
        int budget = indexOf(entries, "budget.xls");
        // The second pick goes over the limit of one, so the selection stays at one file and a
        // toast is shown.
        entries.performItemClick(entries.getAdapter().getView(budget, null, entries), budget, budget);
        assertEquals(1, picker.selectedFileList.size());
        // The toast's text is compared through the tag on its view, with the limit formatted as
        // the string "1".
        assertEquals(app.getString(R.string.max_select_file_num, "1"), ShadowToast.getLatestToast().getView().getTag());

        picker.findViewById(R.id.send_btn).performClick();
        // The send button finishes with the picked files as a serializable list under this key.
        List<FileItem> picked = (List<FileItem>) shadowOf(picker).getResultIntent().getSerializableExtra("GET_FILE_LIST_FLAG");
        assertEquals("plan.txt", picked.get(0).title);
        assertEquals(4, picked.get(0).size);
    }

    @Test
    public void imagePickerPreviewUntickedImageIsLeftOut() throws Exception {
        // Both images start selected, since image() sets isSelected.
        ArrayList<ImageFile> selected = new ArrayList<>();
        selected.add(image(png("a.png", Color.RED)));
        selected.add(image(png("b.png", Color.BLUE)));
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class,
                ImageSelectActivity.createIntent(app).putExtra("multi_select_list", selected)).setup().get();
        // The preview is started for a result; the intent is captured here and the preview built
        // from it below.
        picker.findViewById(R.id.tv_preview).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(ImagePreviewActivity.class.getName(), preview.intent.getComponent().getClassName());

        ImagePreviewActivity previewActivity = Robolectric.buildActivity(ImagePreviewActivity.class, preview.intent).setup().get();
        // The counter reads "1/2" because the preview opens on the first of the two images, a.png.
        assertEquals("1/2", ((TextView) previewActivity.findViewById(R.id.image_preview_index)).getText().toString());
        ((CheckBox) previewActivity.findViewById(R.id.image_preview_select)).setChecked(false);
        previewActivity.findViewById(R.id.tv_send).performClick();
        Intent result = shadowOf(previewActivity).getResultIntent();
        // The image_send flag tells the picker to send straight away instead of only returning to
        // the grid.
        assertTrue(result.getBooleanExtra("image_send", false));

        // Hands the preview's result to the picker as its activity result, after which the picker
        // finishes with only b.png.
        shadowOf(picker).receiveResult(preview.intent, Activity.RESULT_OK, result);
        List<ImageFile> sent = (List<ImageFile>) shadowOf(picker).getResultIntent().getSerializableExtra("GET_IMAGE_LIST_FLAG");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).imagePath.endsWith("b.png"));
    }

    @Test
    public void imagePickerForAWebAppReturnsACompressedCopyNamedByTheDigestOfItsPath() throws Exception {
        // FileOutputStream does not create parent folders, so this long folder name with spaces, a
        // comma and parentheses is made first.
        new File(app.getCacheDir(), "Shared albums/Team offsite at the lake, June (photos from everyone)").mkdirs();
        ArrayList<ImageFile> selected = new ArrayList<>();
        selected.add(image(png("Shared albums/Team offsite at the lake, June (photos from everyone)/IMG_20240605_101530.png", Color.GREEN)));
        // as the web apps' image plugin asks for them: the picked images come back compressed
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class, ImageSelectActivity.createIntent(app)
                .putExtra("selectImages", true).putExtra("multi_select_list", selected)).setup().get();
        // The title bar's right text confirms the pick; with selectImages set, the images come
        // back as compressed copies.
        picker.findViewById(R.id.title_bar_common_right_text).performClick();

        List<ImgSelectedResponseJson> returned = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("data_select_imgs");
        String copy = returned.get(0).imageUrl;
        // The copy's name must be "compress_", then 32 lowercase hex digits, then ".jpg"; the path
        // is the failure message.
        assertTrue(copy, new File(copy).getName().matches("compress_[0-9a-f]{32}\\.jpg"));
        assertTrue(new File(copy).exists());
    }

    @Test
    public void imageEditorDrawsAndSendsANewImage() throws Exception {
        ImageFile original = image(png("photo.png", Color.WHITE));
        String originalPath = original.imagePath;
        Activity editor = openEditorWithABlueStroke(original);
        editor.findViewById(R.id.tv_send).performClick();
        // Sending completes when the editor finishes, so the test waits for that before reading
        // the result.
        AppTestFixture.waitUntil("the edited image sent", editor::isFinishing);

        ImageFile edited = (ImageFile) shadowOf(editor).getResultIntent().getSerializableExtra(ImageEditActivity.IMAGE_EXTRA_KEY);
        // The edit goes to a new file, so the path differs from the original.
        assertNotEquals(originalPath, edited.imagePath);
        assertTrue(new File(edited.imagePath).exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageEditorKeepsTheDrawingWhenSentFromTextMode() throws Exception {
        ImageFile original = image(png("sketch.png", Color.WHITE));
        String originalPath = original.imagePath;
        // The stroke is drawn in draw mode; the switch to text mode comes after it.
        Activity editor = openEditorWithABlueStroke(original);
        // to text mode, where no text is added, then send
        editor.findViewById(R.id.iv_text_input).performClick();
        editor.findViewById(R.id.tv_send).performClick();
        AppTestFixture.waitUntil("the edited image sent", editor::isFinishing);

        ImageFile edited = (ImageFile) shadowOf(editor).getResultIntent().getSerializableExtra(ImageEditActivity.IMAGE_EXTRA_KEY);
        assertNotEquals("the drawing was dropped", originalPath, edited.imagePath);
        Bitmap sent = android.graphics.BitmapFactory.decodeFile(edited.imagePath);
        // The image was all white and (20,20) lies on the line the helper's touches run along, so
        // any other colour there means the stroke was kept.
        assertNotEquals(Color.WHITE, sent.getPixel(20, 20));
    }

    @Test
    public void imageEditorAsksBeforeDroppingADrawingOnCancelFromTextMode() throws Exception {
        Activity editor = openEditorWithABlueStroke(image(png("draft.png", Color.WHITE)));
        editor.findViewById(R.id.iv_text_input).performClick();
        editor.findViewById(R.id.tv_cancel).performClick();

        // A drawing is pending, so cancel must raise the confirmation dialog and leave the editor
        // open.
        assertTrue("closed without asking", ShadowDialog.getLatestDialog() instanceof CommonAlertDialog);
        assertFalse(editor.isFinishing());
    }

    /** Opens the image editor on the image and draws one blue stroke. */
    private Activity openEditorWithABlueStroke(ImageFile original) {
        Activity editor = Robolectric.buildActivity(ImageEditActivity.class, ImageEditActivity.createIntent(app, original)).setup().get();
        View canvas = editor.findViewById(R.id.v_draw);
        // The canvas is sized to the image once it has loaded; touches before then would land on a
        // view with no size.
        AppTestFixture.waitUntil("the drawing canvas sized to the image", () -> canvas.getLayoutParams().width > 1);

        // Picks blue as the pen colour before the stroke is drawn.
        editor.findViewById(R.id.fl_blue).performClick();
        // All three events share t as their down time, while their event times step by 10 ms.
        long t = SystemClock.uptimeMillis();
        // obtain takes the down time, event time, action, x, y and meta state; the stroke runs
        // from (5,5) to (40,40).
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40, 40, 0));
        return editor;
    }

    @Test
    public void chatMediaViewerPagesTheImagesAndLoadsTheOriginal() throws Exception {
        // The list is static and keeps messages from earlier tests, so it is emptied before use.
        ImageSwitchInChatActivity.sImageMessages.clear();
        for (int i = 0; i < 2; i++) {
            ImageChatMessage message = new ImageChatMessage();
            message.deliveryId = "img-" + i;
            // The bytes are stored on the stub server under this media id, which the message then
            // refers to.
            message.mediaId = upload("media-" + i, png("m" + i + ".png", Color.GREEN));
            ImageSwitchInChatActivity.sImageMessages.add(message);
        }
        // the images of a chat with bob, with the domain's watermark on chat files
        AtworkApplication.getDomainSettings().chatFileSettings.showWatermark = true;
        ChatSession chat = new ChatSession();
        chat.identifier = "u1002";
        chat.type = SessionType.User;
        Activity viewer = Robolectric.buildActivity(ImageSwitchInChatActivity.class,
                ImageSwitchInChatActivity.newIntent(app, 0, chat)).setup().get();
        ItemLargeDetailViewPager pager = viewer.findViewById(R.id.image_switcher_view_paper);
        assertEquals(2, pager.getAdapter().getCount());
        // the watermark shows beneath the pictures, not over them
        View watermark = viewer.findViewById(R.id.watermark_bg);
        ViewGroup root = (ViewGroup) pager.getParent();
        // A ViewGroup draws its children in index order, so a lower index means the watermark is
        // drawn under the pager.
        assertTrue(watermark.isShown() && root.indexOfChild(watermark) < root.indexOfChild(pager));
        TextView counter = viewer.findViewById(R.id.counter);
        assertEquals("1/2", counter.getText().toString());
        // the first page's original comes from the server
        PostMessage first = ImageSwitchInChatActivity.sImageMessages.get(0);
        // The original is fetched in the background and written to the path FileBytesStore gives
        // for that message.
        AppTestFixture.waitUntil("the original of the first page downloaded", () -> new File(FileBytesStore.getOriginalFilePath(app, first)).exists());

        pager.setCurrentItem(1);
        // Moving the pager updates the counter at once, so no wait is needed.
        assertEquals("2/2", counter.getText().toString());
    }

    @Test
    public void chatMediaViewerShowsNoThumbnailOfAnotherVideo() throws Exception {
        ImageSwitchInChatActivity.sImageMessages.clear();
        for (int i = 0; i < 2; i++) {
            ChatPostMessage video = new ChatPostMessage();
            video.deliveryId = "video-" + i;
            video.mBodyType = MessageBodyType.Video;
            video.mediaId = upload("movie-" + i, png("movie" + i + ".png", Color.BLACK));
            ImageSwitchInChatActivity.sImageMessages.add(video);
        }
        // the first video has a thumbnail, the second none
        ((ChatPostMessage) ImageSwitchInChatActivity.sImageMessages.get(0)).thumbnails =
                java.nio.file.Files.readAllBytes(png("poster.png", Color.GREEN).toPath());
        Activity viewer = Robolectric.buildActivity(ImageSwitchInChatActivity.class,
                ImageSwitchInChatActivity.newIntent(app, 0, null)).setup().get();
        ViewGroup pager = viewer.findViewById(R.id.image_switcher_view_paper);
        // Both pages must already exist as child views so the second page's thumbnail can be
        // checked.
        assertEquals(2, pager.getChildCount());

        ImageView first = pager.getChildAt(0).findViewById(R.id.video_thumbnail);
        ImageView second = pager.getChildAt(1).findViewById(R.id.video_thumbnail);
        assertNotNull(first.getDrawable());
        // An image on the second page would mean the first video's thumbnail was shown where the
        // second has none.
        assertNull("the first video's thumbnail shown on the second", second.getDrawable());
    }

    // ------------------------------------------------------------------ helpers

    /** A media store without media: every query answers no rows. */
    private static final class EmptyMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // An empty cursor with the asked-for columns; a null projection gets one "_id" column
            // so the cursor still has a column.
            return new MatrixCursor(null == projection ? new String[]{"_id"} : projection);
        }

        @Override
        public String getType(Uri uri) {
            // Inserts, updates and deletes are never expected here, so they do nothing and report
            // no rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Finds the position of the directory entry with this name, or fails the test with an
     * AssertionError if none is listed.
     */
    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof com.selnotro.atwork.infrastructure.model.file.DirectoryListing.FileEntry
                    && name.equals(((com.selnotro.atwork.infrastructure.model.file.DirectoryListing.FileEntry) item).name)) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * An ImageFile for the file, with its path, its length in bytes and a selected flag, as the
     * pickers take them in.
     */
    private static ImageFile image(File file) {
        ImageFile image = new ImageFile();
        image.imagePath = file.getAbsolutePath();
        image.size = file.length();
        image.isSelected = true;
        return image;
    }

    /**
     * Writes a 64×48 PNG in one solid colour to the cache folder; a name with folders needs those
     * folders to exist first.
     */
    private File png(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Writes the text as UTF-8, so the file's length is its byte count, for example 4 for "plan".
     */
    private static void write(File file, String content) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
    }

    /**
     * Uploads the file's bytes to the stub server under the given media id, with the file name,
     * and returns that id.
     */
    private String upload(String mediaId, File file) throws Exception {
        AppTestFixture.uploadMedia(mediaId, file.getName(), java.nio.file.Files.readAllBytes(file.toPath()));
        return mediaId;
    }
}
