/*
 * Turns a view click into a call to the fragment's read-only handler, and the clicked view is
 * passed through unchanged. Instances come only from create, because the constructor is private.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards view clicks to DropboxRWSettingFragment.onReadOnlyClick. Each click is reported to
 * MobileDispatcher first.
 */
final class RwSettingReadOnlyClickListener implements View.OnClickListener {
    /**
     * Set once at construction, and every click is delivered to this fragment.
     */
    private final DropboxRWSettingFragment fragment;

    private RwSettingReadOnlyClickListener(DropboxRWSettingFragment dropboxRWSettingFragment) {
        this.fragment = dropboxRWSettingFragment;
    }

    public static View.OnClickListener create(DropboxRWSettingFragment dropboxRWSettingFragment) {
        return new RwSettingReadOnlyClickListener(dropboxRWSettingFragment);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // report the click to the monitoring agent before handling it
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The strings give a class path, the method name onClick and its JVM descriptor, which
        // takes one View and returns void.
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/dropbox/fragment/DropboxRWSettingFragment$$Lambda$2", "onClick",
                "onClick(Landroid/view/View;)V");
        // If monitorListener throws, this handler call is never reached.
        this.fragment.onReadOnlyClick(view);
    }
}
