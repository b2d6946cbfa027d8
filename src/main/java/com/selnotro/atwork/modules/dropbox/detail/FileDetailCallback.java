/*
 * Adapts the dialog component's positive-button callback to the fragment's onDialogConfirmed,
 * handing over the DialogCallbacks object it receives. It makes no MobileDispatcher call, so
 * confirmations are not reported the way clicks are.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class FileDetailCallback implements DialogCallbacks.PositiveListener {
    private final FileDetailFragment fragment;

    private FileDetailCallback(FileDetailFragment fileDetailFragment) {
        this.fragment = fileDetailFragment;
    }

    public static DialogCallbacks.PositiveListener create(FileDetailFragment fileDetailFragment) {
        return new FileDetailCallback(fileDetailFragment);
    }

    @Override
    public void onAction(DialogCallbacks callbacks) {
        this.fragment.onDialogConfirmed(callbacks);
    }
}
