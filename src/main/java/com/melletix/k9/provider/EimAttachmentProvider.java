/*
 * Answers content requests for attachments held in the local store. Each request's path is split
 * into account uuid, attachment id and format. attachment() resolves the first two to the stored
 * attachment and file() to its file. openFile serves that file read-only, or a PNG thumbnail
 * scaled from it and cached in the app's cache directory. A failed lookup raises
 * FileNotFoundException, which getType turns into null and query into an empty cursor.
 */
package com.melletix.k9.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.store.ews.LocalStore;
import com.melletix.k9.store.mime.MimeUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Serves the stored attachments of the mail accounts:
 * content://AUTHORITY/{account uuid}/{attachment id}/RAW for the file and
 * content://AUTHORITY/{account uuid}/{attachment id}/THUMBNAIL/{width}/{height} for a scaled
 * picture of an image attachment. Attachments are written by the local store; the provider only
 * reads them.
 */
public class EimAttachmentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.selnotro.eim.android.k9master.attachmentprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private static final String FORMAT_RAW = "RAW";
    private static final String FORMAT_THUMBNAIL = "THUMBNAIL";

    /**
     * Builds the path that attachment() reads back: account uuid, attachment id, then the format;
     * for id 42 the path is /{uuid}/42/RAW.
     */
    public static Uri getAttachmentUri(Account account, long id) {
        return CONTENT_URI.buildUpon()
                .appendPath(account.getUuid())
                .appendPath(Long.toString(id))
                .appendPath(FORMAT_RAW)
                .build();
    }

    /**
     * For a 100 by 80 thumbnail of id 42 the path is /{uuid}/42/THUMBNAIL/100/80; openFile reads
     * the width and height from the fourth and fifth segments.
     */
    public static Uri getAttachmentThumbnailUri(Account account, long id, int width, int height) {
        return CONTENT_URI.buildUpon()
                .appendPath(account.getUuid())
                .appendPath(Long.toString(id))
                .appendPath(FORMAT_THUMBNAIL)
                .appendPath(Integer.toString(width))
                .appendPath(Integer.toString(height))
                .build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private LocalStore.LocalAttachmentBody attachment(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // The format segment is required here even though only the uuid and id are used, so a path
        // like /{uuid}/42 is not found.
        if (segments.size() < 3) {
            throw new FileNotFoundException(uri.toString());
        }
        Account account = Preferences.getPreferences(getContext()).getAccount(segments.get(0));
        LocalStore.LocalAttachmentBody attachment = null;
        if (account != null) {
            try {
                attachment = LocalStore.getInstance(account, getContext()).getAttachment(Long.parseLong(segments.get(1)));
            } catch (NumberFormatException e) {
                attachment = null;
            }
        }
        if (attachment == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return attachment;
    }

    private File file(Uri uri) throws FileNotFoundException {
        Account account = Preferences.getPreferences(getContext()).getAccount(uri.getPathSegments().get(0));
        // Looks up the attachment first, so an unknown id fails with FileNotFoundException; the
        // returned file may still be absent, which openFile checks.
        return LocalStore.getInstance(account, getContext()).getAttachmentFile(attachment(uri).getAttachmentId());
    }

    @Override
    public String getType(Uri uri) {
        try {
            List<String> segments = uri.getPathSegments();
            // Thumbnails are written only as PNG, so their type is known without looking up the
            // attachment.
            if (segments.size() > 2 && FORMAT_THUMBNAIL.equals(segments.get(2))) {
                return "image/png";
            }
            LocalStore.LocalAttachmentBody attachment = attachment(uri);
            return MimeUtility.resolveMimeType(attachment.getMimeType(), attachment.getName());
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        File file = file(uri);
        if (!file.exists()) {
            throw new FileNotFoundException(uri.toString());
        }
        // A THUMBNAIL path without both sizes falls through and serves the raw file.
        if (segments.size() > 4 && FORMAT_THUMBNAIL.equals(segments.get(2))) {
            // The cache key joins the uuid and the id: account abc, id 42 at 100 by 80 gives
            // thmb_abc_42_100x80.png.
            file = thumbnail(file, segments.get(0) + "_" + segments.get(1), Integer.parseInt(segments.get(3)), Integer.parseInt(segments.get(4)));
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** A PNG of the image scaled to the size, kept in the cache folder. */
    private File thumbnail(File source, String id, int width, int height) throws FileNotFoundException {
        File thumbnail = new File(getContext().getCacheDir(), "thmb_" + id + "_" + width + "x" + height + ".png");
        // A cached thumbnail is reused as is; a new one is made only when none exists for that id
        // and size.
        if (thumbnail.exists()) {
            return thumbnail;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
        if (bitmap == null) {
            // BitmapFactory returns null for data it cannot decode, and this is reported as not
            // found like any other missing file.
            throw new FileNotFoundException("Not an image: " + source);
        }
        // Scales to exactly the requested size, so the picture's aspect ratio is not kept.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        try {
            FileOutputStream out = new FileOutputStream(thumbnail);
            boolean written = scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // A failed compress leaves a partial file; deleting it keeps the existence check above
            // from serving it.
            if (!written) {
                thumbnail.delete();
                throw new FileNotFoundException("Unable to write " + thumbnail);
            }
        } catch (IOException e) {
            throw new FileNotFoundException("Unable to write " + thumbnail + ": " + e);
        }
        return thumbnail;
    }

    /** The display name and size of an attachment (OpenableColumns). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no projection, the name and size columns are returned.
        String[] columns = projection == null ? new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE} : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        try {
            LocalStore.LocalAttachmentBody attachment = attachment(uri);
            Object[] row = new Object[columns.length];
            // Requested columns other than name and size stay null in the row.
            for (int i = 0; i < columns.length; i++) {
                if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                    row[i] = attachment.getName();
                } else if (OpenableColumns.SIZE.equals(columns[i])) {
                    row[i] = attachment.getSize();
                }
            }
            cursor.addRow(row);
        } catch (FileNotFoundException e) {
            // no such attachment: an empty cursor
        }
        return cursor;
    }

    /** Attachments are written by the local store, not through this provider. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /** Attachments are written by the local store, not through this provider. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** Attachments are removed with their message by the local store, not through this provider. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
