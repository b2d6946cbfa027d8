package com.melletix.k9.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * {@link DialogFragment} used to display an indeterminate progress dialog.
 */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * Interface that {@link Activity}s must implement to know when the progress dialog is canceled.
     */
    public interface CancelListener {
        /**
         * Called when the progress dialog is canceled.
         *
         * @param fragment
         *         The {@link ProgressDialogFragment} that was canceled.
         */
        void onProgressDialogCancelled(ProgressDialogFragment fragment);
    }


    /**
     * Create a new {@link ProgressDialogFragment} instance.
     *
     * @param title
     *         The title of the progress dialog.
     * @param message
     *         The message of the progress dialog.
     *
     * @return A new {@link ProgressDialogFragment} instance.
     */
    public static ProgressDialogFragment newInstance(String title, String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();

        // Title and message go in the arguments bundle so the framework can rebuild the fragment
        // with them after a configuration change or process restart.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args.getString("title");
        String message = args.getString("message");

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setTitle(title);
        dialog.setMessage(message);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Activity activity = getActivity();
        // Only a hosting activity that implements CancelListener is told about the cancel.
        // getActivity() is null once the fragment is detached, and then no callback is made.
        if (activity != null && activity instanceof CancelListener) {
            ((CancelListener) activity).onProgressDialogCancelled(this);
        }

        super.onCancel(dialog);
    }
}
