/*
 * Runs ErrorHandler under Robolectric to pin which codes handleError acts on (returns true) and
 * which it leaves to the caller (returns false). It counts ACTION_TOKEN_EXPIRE broadcasts to show
 * that only the unauthorized code sends one. The second test pins getErrorMsg's choice between a
 * type-specific message and a common one.
 */
package com.selnotro.atwork.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * ErrorHandler's split of error codes into the common ones it acts on and the caller's own.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerTest {

    @Test
    public void commonCodesAreHandledOthersAreLeftToTheCaller() {
        Context context = RuntimeEnvironment.getApplication();
        // Each test sets the static appContext itself before any ErrorHandler call, so neither
        // test depends on running after the other.
        BaseApplication.appContext = context;
        // A one-element array lets the anonymous receiver increment a count held by the enclosing
        // method.
        final int[] tokenExpired = {0};
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                tokenExpired[0]++;
            }
        }, new IntentFilter(ErrorHandler.ACTION_TOKEN_EXPIRE));

        // A network error is left to the caller, which falls back to its stored data.
        assertFalse(ErrorHandler.handleError(ErrorHandler.CODE_NETWORK_ERROR, "timeout"));
        assertTrue(ErrorHandler.handleError(503));
        assertFalse(ErrorHandler.handleError(201009, "captcha needed"));
        // None of the three codes above sent a token-expiry broadcast.
        assertEquals(0, tokenExpired[0]);

        assertTrue(ErrorHandler.handleError(ErrorHandler.HTTP_UNAUTHORIZED, null));
        // LocalBroadcastManager delivers through the main looper, so the count changes only after
        // the looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals(1, tokenExpired[0]);
    }

    @Test
    public void typedErrorsFallBackToTheirOwnMessage() {
        Context context = RuntimeEnvironment.getApplication();
        BaseApplication.appContext = context;
        assertEquals(context.getString(R.string.error_qrcode),
                ErrorHandler.getErrorMsg(context, ErrorHandler.ErrorType.Qrcode, 204003));
        // A common code keeps its common message whatever the request was.
        assertEquals(context.getString(R.string.network_not_good),
                ErrorHandler.getErrorMsg(context, ErrorHandler.ErrorType.Qrcode, ErrorHandler.CODE_NETWORK_ERROR));
        // A Login-typed error with code 201001 is handled by ErrorHandler even when the message is
        // empty.
        assertTrue(ErrorHandler.handleError(ErrorHandler.ErrorType.Login, 201001, ""));
    }
}
