/*
 * Binds one MIME attachment part to a row with a name, size, icon, view button and download
 * button. populateFromPart must run first: it reads the part's name, type, disposition and size,
 * stores the account, message, handler and listener that every later action uses, hides buttons by
 * type and size, and loads a thumbnail on a background thread. A view tap calls
 * actionHandler.loadAttachment with action code 0. A download tap opens a save dialog that leads
 * to code 1 (local) or 2 (cloud), and a long press on download goes to the callback. saveToFile,
 * openAttachment and saveToDropbox copy the stored attachment, open it or hand it on through its
 * provider URI.
 */
package com.melletix.k9.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.g2.BitmapInjector;
import com.velbevan.db.service.repository.MediaIndexer;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.FileProviderUtils;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.encryption.FileCache;
import com.selnotro.atwork.infrastructure.utils.file.Base64Bytes;
import com.selnotro.eim.android.k9master.R;
import com.melletix.k9.Account;
import com.melletix.k9.K9;
import com.melletix.k9.ToastHelper;
import com.melletix.k9.controller.AttachmentActionHandler;
import com.melletix.k9.controller.ContentListener;
import com.melletix.k9.contacts.FileSizeFormatter;
import com.melletix.k9.helper.FileUtils;
import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.store.mime.MimeUtility;
import com.melletix.k9.store.ews.Part;
import com.melletix.k9.provider.EimAttachmentProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class AttachmentView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener
{
    private Context mContext;
    
    private Account mAccount;
    private Message message;

    private AttachmentActionHandler actionHandler;

    /**
     * Set by populateFromPart; every provider URI and loadAttachment call below uses this part's
     * attachment id.
     */
    public Part.PartBody attachmentPart;

    public String name;

    public String contentType;

    /**
     * Stays 0 unless the disposition carries a size parameter that parses as an int.
     */
    public long size;

    private ContentListener contentListener;

    public Button viewButton;

    public Button downloadButton;

    private AttachmentCallback callback;

    public interface AttachmentCallback
    {
        void onAttachmentLongClick(AttachmentView view);
    }

    public AttachmentView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        mContext = context;
    }

    public AttachmentView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
    }

    public AttachmentView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The child views are found by id, so the row layout must already be inflated into this frame
     * before this is called.
     */
    public boolean populateFromPart(Body body, Message message, Account account,
                     AttachmentActionHandler actionHandler, ContentListener contentListener)
            throws MessagingException {
        boolean firstClassAttachment = true;
        // Throws ClassCastException if the body is not a Part.PartBody.
        attachmentPart = (Part.PartBody) body;

        contentType = MimeUtility.decodeHeader(attachmentPart.getContentType());

        String contentDisposition =
                MimeUtility.decodeHeader(attachmentPart.getDisposition());
        
        // Name lookup order is the Content-Type "name" parameter, then the disposition "filename"
        // parameter, then a generated name.
        name = MimeUtility.getHeaderParameter(contentType, "name");
        if (name == null) {
            name = MimeUtility.getHeaderParameter(contentDisposition, "filename");
        }
        if (name == null) {
            String ext = MimeUtility.getExtensionByMimeType(contentType);
            // For example, an extension of "pdf" gives "noname.pdf", and no known extension gives
            // plain "noname"; either way the part is not reported as a regular attachment.
            name = "noname" + ((ext != null) ? "." + ext : "");
            firstClassAttachment = false;
        }

        if (contentDisposition != null) {
            String inlineAttachmentDisposition = MimeUtility.getHeaderParameter(contentDisposition, null);
            // matches() must cover the whole string, so only a value equal to "inline" in any
            // letter case passes.
            if (inlineAttachmentDisposition.matches("^(?i:inline)")) {
                if (attachmentPart.getHeader("Content-ID") != null) {
                    // An attachment with Content-Disposition "inline" and a "Content-ID" is
                    // treated as an inline image, not as a regular attachment.
                    firstClassAttachment = false;
                }
            }
        }

        mAccount = account;
        this.message = message;
        this.actionHandler = actionHandler;
        this.contentListener = contentListener;
        String sizeParam = MimeUtility.getHeaderParameter(contentDisposition, "size");

        if (sizeParam != null) {
            try {
                // A value outside int range or one that is not numeric throws and is ignored,
                // leaving size unchanged.
                size = Integer.parseInt(sizeParam);
            } catch (NumberFormatException e) {
                /* ignore */
            }
        }

        // Replaces the decoded header value with a type resolved from the part's MIME type and the
        // file name; button filtering and openFile use this resolved type.
        contentType = MimeUtility.resolveMimeType(attachmentPart.getMimeType(), name);

        TextView attachmentName = (TextView) findViewById(R.id.attachment_name);
        TextView attachmentInfo = (TextView) findViewById(R.id.attachment_info);
        ImageView attachmentIcon = (ImageView) findViewById(R.id.attachment_icon);
         viewButton = (Button) findViewById(R.id.view);
         downloadButton = (Button) findViewById(R.id.download);


        // The view button stays only if the type is on the accepted list and not on the rejected
        // list; the download check below follows the same rule with its own lists.
        if (!MimeUtility.mimeTypeMatches(contentType, K9.ACCEPTABLE_ATTACHMENT_VIEW_TYPES)
                || MimeUtility.mimeTypeMatches(contentType, K9.UNACCEPTABLE_ATTACHMENT_VIEW_TYPES)) {
            viewButton.setVisibility(View.GONE);
        }
        if (!MimeUtility.mimeTypeMatches(contentType, K9.ACCEPTABLE_ATTACHMENT_DOWNLOAD_TYPES)
                || MimeUtility.mimeTypeMatches(contentType, K9.UNACCEPTABLE_ATTACHMENT_DOWNLOAD_TYPES)) {
            downloadButton.setVisibility(View.GONE);
        }

        // Hide both buttons if the attachment is larger than 128MB
        if (size > 134217728) {
            viewButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        }

        viewButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        // Only download gets a long-press handler, so the view button never reaches onLongClick.
        downloadButton.setOnLongClickListener(this);

        
        attachmentName.setText(name);
        attachmentInfo.setText(FileSizeFormatter.formatSize(mContext,size));
        // The thumbnail is read through the content resolver in doInBackground, off the UI thread;
        // the icon is set in onPostExecute, back on the UI thread.
        AsyncTask at = new AsyncTask() {

            private Bitmap loadPreview(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                Bitmap bm = null;

                bm = getPreviewIcon();
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return bm;
            }
            
            @Override
            protected Object doInBackground(Object[] params) {
                MobileDispatcher.IxnodorThreadStart();
                Object preview =  loadPreview((Void[]) params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return preview;
            }
            
            
            @Override
            protected void onPostExecute(Object result) {
                // AsyncTask calls this Object version; the cast selects the Bitmap overload below
                // instead of recursing.
                onPostExecute((Bitmap) result);
            }
            protected void onPostExecute(Bitmap bm)
            {
                if (bm != null) {
                    attachmentIcon.setImageBitmap(bm);
                } else {
                    // A null bitmap, which covers any failure in getPreviewIcon, shows the
                    // placeholder drawable.
                    attachmentIcon.setImageResource(R.drawable.attached_image_placeholder);
                }
            }
        };
        at.execute(new Void[0]);

        // False for parts that needed a generated name or are inline with a Content-ID; true
        // otherwise.
        return firstClassAttachment;
    }

    @Override
    public void onClick(View view)
    {
        MobileDispatcher.monitorListener(new java.util.ArrayList(){{add(view);}},
                "com/fsck/k9/view/AttachmentView", "onClick", "onClick(Landroid/view/View;)V");
        // Taps from views with any other id are ignored.
        int id = view.getId();
        if (id == R.id.view) {
            viewAttachment();
        } else if (id == R.id.download) {
            showSaveOptions();
        }
    }

    @Override
    public boolean onLongClick(View view)
    {
        MobileDispatcher.monitorListener(new java.util.ArrayList(){{add(view);}},
                "com/fsck/k9/view/AttachmentView", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        boolean retval;
        if (view.getId() == R.id.download) {
            // callback is used without a null check, so setCallback must be called before a long
            // press on download. Returning true consumes the press, so no click follows it.
            callback.onAttachmentLongClick(this);
            retval = true;
        } else {
            retval = false;
        }

        return retval;
    }


    private Bitmap getPreviewIcon()
    {
        Bitmap bitmap = null;

        try {
            // Asks the attachment provider for a 62 by 62 thumbnail of this part.
            InputStream is = mContext.getContentResolver().openInputStream(
                    EimAttachmentProvider.getAttachmentThumbnailUri(mAccount, attachmentPart.getAttachmentId(), 62, 62));
            bitmap = BitmapInjector.decodeStream(is, "android.graphics.BitmapFactory", "decodeStream");
            is.close();
        } catch (Exception e){};

        return bitmap;
    }

    private void viewAttachment() {
        if (message != null) {
            // Does nothing until populateFromPart has supplied a message. The array's first
            // element tells the handler which action follows the load: 0 here, 1 from saveToLocal,
            // 2 from saveToCloud.
            actionHandler.loadAttachment(mAccount, message,
                    attachmentPart, new Object[]{0, this}, contentListener);
        }
    }

    private void showSaveOptions() {
        List<String> options = new ArrayList<String>();
        // The order of these items must match the switch below. Index 1 exists only when
        // AppConfig.DROPBOX_ENABLED is set.
        options.add("保存到本地");

        if (AppConfig.DROPBOX_ENABLED) {
            options.add("保存到网盘");
        }

        final String[] toArray = options.toArray(new String[]{});

        AlertDialog.Builder builder = new AlertDialog.Builder( getContext());
        builder.setItems(toArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // which is the tapped row's index, so 0 is always the local option and 1 appears
                // only when the cloud option was added.
                switch (which) {
                    case 0:
                        saveToLocal();
                        break;

                    case 1:
                        saveToCloud();
                        break;
                }

            }
        });
        builder.create();
        builder.show();
    }

   /**
    * save file to Dropbox
    */
    public void saveToDropbox() {
        // Passes the provider URI and file name to the Dropbox save activity, which is started by
        // class name, together with its title and mode flags.
        Uri uri = EimAttachmentProvider.getAttachmentUri(mAccount, attachmentPart.getAttachmentId());

        Intent intent = new Intent();
        intent.setClassName(getContext(), "com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity");
        intent.putExtra("KEY_INTENT_FILE_URI", uri);
        intent.putExtra("KEY_INTENT_FILE_NAME", name);
        intent.putExtra("KEY_INTENT_TITLE", "请选择目标目录");
        intent.putExtra("KEY_INTENT_FROM_MESSAGE", true);
        intent.putExtra("KEY_INTENT_MOVE_OR_COPY", true);
        getContext().startActivity(intent);
    }

    public void saveToFile(File directory) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // createUniqueFile picks a name that does not clash with an existing file in the
            // directory, after the attachment name is sanitized.
            File file = FileUtils.createUniqueFile(directory, FileUtils.sanitizeFilename(name));
            Uri uri = EimAttachmentProvider.getAttachmentUri(mAccount, attachmentPart.getAttachmentId());
            in = mContext.getContentResolver().openInputStream(uri);
            // Bytes from the provider are written through the Base64Bytes wrapper around the file
            // stream, not straight to the FileOutputStream.
            out = Base64Bytes.getOutputStream(new FileOutputStream(file));
            IOUtils.copy(in, out);
            out.flush();
            out.close();
            in.close();
            // Indexing and the success toast run only after both streams closed without an
            // IOException.
            MediaIndexer.getInstance().index(file.getPath());
            showSavedMessage(file.toString());
        } catch (IOException ioe) {
            if (K9.DEBUG) {
                // The stack trace is logged only in debug builds, but the error toast is always
                // shown.
                Log.e("k9", "Error saving attachment", ioe);
            }
            showSaveError();
        } finally {
            // Releases whichever stream is still open when an exception interrupts the copy; after
            // success both are closed again without effect.
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
        }
    }

    public void saveToDefaultDirectory() {
        saveToFile(new File(K9.getAttachmentDefaultPath()));
    }

    private void saveToCloud()
    {
        if (message != null) {
            actionHandler.loadAttachment(mAccount, message,
                    attachmentPart, new Object[]{2, this}, contentListener);
        }
    }

    public void saveToLocal() {
        // With external storage not mounted, the not-saved toast is shown and nothing is loaded.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastHelper.showToast(mContext, mContext.getString(R.string.message_view_status_attachment_not_saved));
        } else {
            if (message != null) {
                actionHandler.loadAttachment(mAccount, message,
                        attachmentPart, new Object[]{1, this}, contentListener);
            }
        }
    }


    public void openAttachment()
    {
        // No separator is added, so this matches the file saveToDefaultDirectory writes only when
        // the default path ends with one.
        String fileName = K9.getAttachmentDefaultPath() + FileUtils.sanitizeFilename(name);

        if (!com.selnotro.atwork.infrastructure.utils.FileUtils.isFileExist(fileName)) {
            // saveToFile runs synchronously here, so the copy has finished or failed before the
            // path is resolved below.
            saveToDefaultDirectory();
        }


        // The path is resolved asynchronously, and the callback opens the file it gets back.
        FileCache.getInstance().resolvePath(fileName, true, (secureFile) -> {
            File file = new File(secureFile);
            openFile(file);
        });
    }

    private void openFile(File file) {

        Uri uri;
        // A content URI from the FileProvider is used only when providers are enabled and the path
        // lies under a provider directory; otherwise a file URI is used.
        if(AppConfig.fileProviderEnabled && FilePaths.isProviderPath(file.getPath())) {
            uri = FileProviderUtils.getProviderUri(mContext, file);
        } else {
            uri = Uri.fromFile(file);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Generic binary attachments are offered to any app that can view files.
        if (contentType.equalsIgnoreCase("application/octet-stream")) {
            intent.setDataAndType(uri, "*/*");
        } else {
            intent.setDataAndType(uri, contentType);
        }

        // Grants the chosen app read access to the URI, which a content URI needs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        Intent chooser = Intent.createChooser(intent,
                mContext.getString(R.string.message_view_show_attachments_action));

        // With no app able to handle the type, the type is logged and shown in an error toast
        // instead of starting the chooser.
        if (chooser.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(chooser);
        } else {
            Log.e("k9", "Could not display attachment of type " + contentType);
            ToastHelper.showErrorToast(mContext, mContext.getString(R.string.message_view_no_viewer, contentType));
        }
    }

    public void showSavedMessage(String filepath)
    {
        // The saved-file path is inserted into the localized saved message with String.format.
        Toast toast = Toast.makeText(mContext,
                String.format(mContext.getString(R.string.message_view_status_attachment_saved), filepath), Toast.LENGTH_LONG);
        toast.show();
    }

    public void showSaveError()
    {
        ToastHelper.showErrorToast(mContext, mContext.getString(R.string.message_view_status_attachment_not_saved));
    }

    public AttachmentCallback getCallback()
    {
        return callback;
    }

    public void setCallback(AttachmentCallback callback)
    {
        this.callback = callback;
    }

}
