package com.selnotro.atwork.support.listener;

import com.selnotro.atwork.infrastructure.model.app.LocalApp;

/**
 * Opens a local app (the built-in mail client) tapped in the app list.
 */
public interface MailClickListener {
    void openLocalApp(LocalApp localApp);
}
