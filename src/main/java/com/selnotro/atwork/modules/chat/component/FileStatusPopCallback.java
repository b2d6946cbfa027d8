/*
 * Adapts a PopUpView item selection to FileStatusView.onPopItemSelected. It adds the PopUpView
 * captured by create, so the handler receives the popup that fired together with the selected item
 * text and its position.
 */
package com.selnotro.atwork.modules.chat.component;

import com.selnotro.atwork.component.popview.PopUpView;

final class FileStatusPopCallback implements PopUpView.PopItemClickListener {
    private final FileStatusView fileStatusView;
    private final PopUpView popView;

    private FileStatusPopCallback(FileStatusView fileStatusView, PopUpView popView) {
        this.fileStatusView = fileStatusView;
        this.popView = popView;
    }

    public static PopUpView.PopItemClickListener create(FileStatusView fileStatusView, PopUpView popView) {
        return new FileStatusPopCallback(fileStatusView, popView);
    }

    @Override
    public void onItemSelected(String item, int position) {
        // The stored popView is passed first, ahead of the item and position, because the
        // PopItemClickListener callback itself does not supply the popup.
        this.fileStatusView.onPopItemSelected(this.popView, item, position);
    }
}
