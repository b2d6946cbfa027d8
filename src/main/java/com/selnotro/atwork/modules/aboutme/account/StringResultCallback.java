package com.selnotro.atwork.modules.aboutme.account;

import com.selnotro.atwork.component.BottomPopDialog;

/**
 * Forwards the item chosen in a bottom dialog to ResultModel, along with the dialog it came from.
 */
final class StringResultCallback implements BottomPopDialog.ItemSelectListener {

    private final ResultModel resultModel;

    private final BottomPopDialog dialog;

    private StringResultCallback(final ResultModel resultModel, final BottomPopDialog dialog) {
        this.resultModel = resultModel;
        this.dialog = dialog;
    }

    public static BottomPopDialog.ItemSelectListener create(final ResultModel resultModel, final BottomPopDialog dialog) {
        return new StringResultCallback(resultModel, dialog);
    }

    @Override
    public void onItemSelected(String result) {
        this.resultModel.handleSelection(this.dialog, result);
    }
}
