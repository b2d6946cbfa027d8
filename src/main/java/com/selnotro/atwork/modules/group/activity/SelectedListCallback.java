/*
 * Confirm listener that hands the list captured at creation to
 * UserSelectActivity.createDiscussionFromList when the dialog is confirmed.
 */
package com.selnotro.atwork.modules.group.activity;

import java.util.List;

import com.selnotro.atwork.component.SelectDialogFragment;

final class SelectedListCallback implements SelectDialogFragment.ConfirmListener {
    private final UserSelectActivity activity;
    /**
     * A raw List: the element type is not checked here and the list is passed on unchanged.
     */
    private final List list;

    private SelectedListCallback(UserSelectActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    public static SelectDialogFragment.ConfirmListener create(UserSelectActivity activity, List list) {
        return new SelectedListCallback(activity, list);
    }

    @Override
    public void onConfirm() {
        activity.createDiscussionFromList(list);
    }
}
