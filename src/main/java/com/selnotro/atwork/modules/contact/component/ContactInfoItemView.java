/*
 * Shows one key/value row on a personal-info screen, optionally with action buttons. setInfoData
 * fills the key and value, formatting date-typed values from a numeric timestamp string.
 * setContactData, setNonSmsData and setEmailData wire the actions. For phone numbers, a tap on the
 * value asks for CALL_PHONE, shows a confirm dialog and then dials; there is also an optional SMS
 * button. For email, a tap on the value opens an email to that address. All three setters add a
 * copy button. Click-listener classes in this package call back into the static and
 * package-private handlers here.
 */
package com.selnotro.atwork.modules.contact.component;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.ContactInfoItem;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.contact.callback.PersonalInfoFragment;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.CameraUtil;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;
import com.selnotro.theme.view.ThemeColors;

/**
 * 单的属性Item，显示key和value
 */
public class ContactInfoItemView extends LinearLayout {
    private TextView keyView;
    private TextView valueView;

    private TextView sendSmsView;
    private TextView copyView;

    public ContactInfoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public ContactInfoItemView(Context context) {
        super(context);
        initViews(context);

    }

    public ContactInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_contact_info, this);
        keyView = (TextView) view.findViewById(R.id.contact_info_key);
        valueView = (TextView) view.findViewById(R.id.contact_info_value);
        sendSmsView = (TextView) view.findViewById(R.id.send_sms_to);

        copyView = (TextView) view.findViewById(R.id.copy);

    }

    public void setInfoData(ContactInfoItem contactSchemaItem, String value) {
        String formatValue = value;
        // The type is compared case-insensitively. A date value must be a decimal long, or
        // Long.valueOf throws NumberFormatException.
        if (Employee.DataSchemaType.DATE.equalsIgnoreCase(contactSchemaItem.type)) {
            formatValue = DateUtils.formatTime(Long.valueOf(value), DateUtils.getDatePattern(AtworkApplication.appContext));
        }

        // The key text comes from the schema item through KeyboardUtil.getSchemaName.
        String key = KeyboardUtil.getSchemaName(contactSchemaItem);

        keyView.setText(key);
        valueView.setText(formatValue);
    }

    /**
     * Same as the overload above, except the caller supplies the key text instead of deriving it
     * from the schema.
     */
    public void setInfoData(ContactInfoItem contactSchemaItem, String key, String value) {
        String formatValue = value;
        if (Employee.DataSchemaType.DATE.equalsIgnoreCase(contactSchemaItem.type)) {
            formatValue = DateUtils.formatTime(Long.valueOf(value), DateUtils.getDatePattern(AtworkApplication.appContext));
        }

        valueView.setText(formatValue);
        keyView.setText(key);
    }


    public void setContactData(PersonalInfoFragment personalInfoFragment, String phone) {
        valueView.setTextColor(ThemeColors.getDividerColor());
        // The value tap dials, the SMS button texts the same number, and the copy button copies
        // it.
        setPhoneClick(personalInfoFragment, phone);
        sendSmsView.setVisibility(VISIBLE);

        sendSmsView.setOnClickListener(ContactInfoClickListener.create(this, phone, personalInfoFragment));

        setCopyAction(personalInfoFragment.getActivity(), phone);
    }

    void onSmsClick(String phone, PersonalInfoFragment personalInfoFragment, View v) {
        // TextUtils.isEmpty covers both null and "", so both show a "no mobile" toast instead of
        // opening SMS.
        if (TextUtils.isEmpty(phone)) {
            personalInfoFragment.toast( getResources().getString(R.string.personal_info_no_mobile));
        } else {
            CameraUtil.sendSms(personalInfoFragment.getActivity(), phone, null);
        }
    }

    public void setNonSmsData(PersonalInfoFragment personalInfoFragment, String phone) {
        valueView.setTextColor(ThemeColors.getDividerColor());
        setPhoneClick(personalInfoFragment, phone);
        // The SMS button is hidden, but the call-on-tap and copy actions are still wired.
        sendSmsView.setVisibility(GONE);

        setCopyAction(personalInfoFragment.mActivity, phone);
    }



    public void setEmailData(Activity activity, String email) {
        valueView.setTextColor(ThemeColors.getDividerColor());
        // Tapping the email value opens an email to that address through CameraUtil.sendEmail.
        valueView.setOnClickListener(ContactInfoShareClickListener.create(activity, email));
        setCopyAction(activity, email);
    }


    private void setCopyAction(Activity activity, String content) {
        copyView.setVisibility(VISIBLE);
        copyView.setOnClickListener(ContactInfoItemClickListener.create(activity, content));
    }

    static void onShareClick(Activity activity, String email, View v) {
        CameraUtil.sendEmail(activity, email);
    }

    static void onCopyClick(Activity activity, String content, View v) {
        // Puts the content on the system clipboard as plain text, then confirms with a toast.
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(content);
        ToastUtils.showToast(activity.getString(R.string.copy_success));
    }

    /**
     * Takes a BaseFragment, so the permission request and dialog in onPhoneClick work from any
     * BaseFragment.
     */
    private void setPhoneClick(BaseFragment personalInfoFragment, String phone) {
        valueView.setOnClickListener(ContactInfoItemActionListener.create(this, personalInfoFragment, phone));
    }


    void onPhoneClick(final BaseFragment fragment, final String phone, View v) {
        // The call happens only after CALL_PHONE is granted and the user confirms the dialog. A
        // denial shows the denial notice instead and makes no call.
        PermissionManager.getInstance().requestPermissions(fragment, new String[]{Manifest.permission.CALL_PHONE} ,new PermissionCallback() {
            @Override
            public void onAllPermissionsGranted() {
                CommonAlertDialog d = new CommonAlertDialog(fragment.getActivity(), CommonAlertDialog.Style.SIMPLE);

                // The phone number is formatted into the call_phone string for the confirm text;
                // the positive button leads to onCallConfirmed.
                d.setContentText(String.format(fragment.getString(R.string.call_phone), phone))
                        .setPositiveListener(ContactInfoItemCallback.create(fragment, phone))
                        .show();
            }

            @Override
            public void onPermissionDenied(String permission) {
                KeyboardUtil.showPermissionDenied(fragment.getActivity(), permission);
            }
        });

    }

    /**
     * Reached only from the dialog's positive button, and dials the number.
     */
    static void onCallConfirmed(BaseFragment fragment, String phone, DialogCallbacks dialog) {
        CameraUtil.callPhone(fragment.getActivity(), phone);
    }
}
