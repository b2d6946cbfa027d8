package com.melletix.k9;

import android.content.Context;
import android.widget.Toast;

/**
 * Short notices of the mail screens.
 */
public class ToastHelper {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** An error stays on screen longer than a notice. */
    public static void showErrorToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
