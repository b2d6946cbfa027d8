/*
 * Bridges a WorkplusBottomPopDialog item selection to ResultModel.handleSelection, handing the
 * model both the dialog that produced the selection and the selected string.
 */
package com.selnotro.atwork.modules.aboutme.account;

import com.selnotro.atwork.component.WorkplusBottomPopDialog;

final class StringResultCallback implements WorkplusBottomPopDialog.ItemSelectListener {

    private final ResultModel resultModel;

    private final WorkplusBottomPopDialog dialog;

    private StringResultCallback(final ResultModel resultModel, final WorkplusBottomPopDialog dialog) {
        this.resultModel = resultModel;
        this.dialog = dialog;
    }

    public static WorkplusBottomPopDialog.ItemSelectListener create(final ResultModel resultModel, final WorkplusBottomPopDialog dialog) {
        return new StringResultCallback(resultModel, dialog);
    }

    @Override
    public void onItemSelected(String result) {
        // Forwards the picked string unchanged; the dialog reference is the one given at creation,
        // not looked up here.
        this.resultModel.handleSelection(this.dialog, result);
    }
}
