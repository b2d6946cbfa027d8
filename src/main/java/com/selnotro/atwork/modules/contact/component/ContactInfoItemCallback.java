/*
 * Positive-button handler for a dialog. It forwards the confirming DialogCallbacks, together with
 * the fragment and contact id captured by create, to the static
 * ContactInfoItemView.onCallConfirmed.
 */
package com.selnotro.atwork.modules.contact.component;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.support.BaseFragment;

final class ContactInfoItemCallback implements DialogCallbacks.PositiveListener {
    private final BaseFragment target;
    private final String contactId;

    private ContactInfoItemCallback(BaseFragment target, String contactId) {
        this.target = target;
        this.contactId = contactId;
    }

    public static DialogCallbacks.PositiveListener create(BaseFragment target, String contactId) {
        return new ContactInfoItemCallback(target, contactId);
    }

    @Override
    public void onAction(DialogCallbacks dialogCallbacks) {
        // No ContactInfoItemView instance is held, because onCallConfirmed is static and receives
        // all its state as arguments.
        ContactInfoItemView.onCallConfirmed(this.target, this.contactId, dialogCallbacks);

    }

}
