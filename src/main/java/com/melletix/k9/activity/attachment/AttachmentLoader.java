/*
 * Copies an attachment's content URI into a temporary file in the app's cache directory on a
 * background thread, using the Android loader framework. onStartLoading decides from the
 * attachment's state whether to hand back a finished result or to run loadInBackground, which
 * calls saveToTempFile. The one Attachment passed to the constructor is updated in place with the
 * file path and a COMPLETE or CANCELLED state and returned as the result.
 */
package com.melletix.k9.activity.attachment;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.melletix.k9.activity.misc.Attachment;
import com.melletix.k9.K9;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class AttachmentLoader extends AsyncTaskLoader<Attachment> {
    /**
     * The same instance is mutated by saveToTempFile and delivered as the result, so callers see
     * the new filename and state on the object they passed in.
     */
    private final Attachment attachment;

    public AttachmentLoader(final Context context, final Attachment attachment) {
        super(context);
        this.attachment = attachment;
    }

    @Override
    protected void onStartLoading() {
        // A COMPLETE attachment is delivered right away; METADATA or a flagged content change
        // starts the copy, and any other state without a content change starts nothing.
        if(attachment.state == Attachment.LoadState.COMPLETE ) {
            deliverResult(attachment);
        }
        if(takeContentChanged() || attachment.state == Attachment.LoadState.METADATA) {
            forceLoad();
        }
    }

    @Override
    public Attachment loadInBackground() {
       return saveToTempFile();
    }

    public Attachment saveToTempFile() {
        File file;
        InputStream in = null;
        try {
            Context context = getContext();
            // A null suffix makes File.createTempFile use ".tmp"; deleteOnExit only removes the
            // file when the VM exits.
            file = File.createTempFile("attachment", null, context.getCacheDir());
            file.deleteOnExit();
            if (K9.DEBUG) {
                Log.v("k9", "Saving attachment to " + file.getAbsolutePath());
            }
            in = context.getContentResolver().openInputStream(attachment.uri);
            // The nested finally blocks close the output stream and then the input stream even
            // when the copy throws.
            try {
                OutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    IOUtils.copy(in, out);
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            } finally {
                in.close();
            }
            attachment.filename = file.getAbsolutePath();
            attachment.state = Attachment.LoadState.COMPLETE;
        } catch (IOException ioe){
            ioe.printStackTrace();
            attachment.filename = null;
            attachment.state = Attachment.LoadState.CANCELLED;
        }
        return attachment;
    }
}
