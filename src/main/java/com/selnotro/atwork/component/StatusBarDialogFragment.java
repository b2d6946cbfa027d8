/*
 * DialogFragment base that applies the default status bar styling to its dialog's window as soon
 * as its view has been created. onCreateView only defers to the superclass, so subclasses supply
 * the view.
 */
package com.selnotro.atwork.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.utils.statusbar.StatusBarHelper;

public class StatusBarDialogFragment  extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyStatusBar(view);
    }

    protected void applyStatusBar(View view) {
        // The root view must be a ViewGroup and the dialog must already exist at onViewCreated;
        // otherwise the cast or the getWindow call fails.
        StatusBarHelper.setDefaultStatusBar((ViewGroup) view, getDialog().getWindow());
    }

}
