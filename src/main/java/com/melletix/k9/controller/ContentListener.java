package com.melletix.k9.controller;

/**
 * Told when the content a view shows has changed (new text, a loaded attachment).
 */
public interface ContentListener {

    void onContentChanged();
}
