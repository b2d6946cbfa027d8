/*
 * Shows one field of the user's profile as a key/value row and opens an edit screen when it is
 * tapped. A caller binds the row through setMyAccountCommonInfo, for schema fields with avatar and
 * gender shown specially, or through setMyAccountRecordInfo, for an explicit key and value. Both
 * store the activity, field, raw value and employee. applyRowStyle then sets the arrow, background
 * and click listener from the field's type and mOpsable flag. RowClickListener calls back into
 * openModifyPage, which depends on that stored state, while the avatar row gets
 * AvatarClickListener.
 */
package com.selnotro.atwork.modules.aboutme.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.ContactInfoItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.ViewVisibilityUtils;
import com.selnotro.atwork.modules.aboutme.account.AvatarPopupFragment;
import com.selnotro.atwork.modules.aboutme.activity.ModifyMyInfoActivity;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.KeyboardUtil;

public class MyAccountInfoItemView extends RelativeLayout {

    private TextView keyView;

    private TextView valueView;

    /**
     * Raw value as passed in, before any date formatting; openModifyPage passes this to the edit
     * screen, not the displayed text.
     */
    private String mValue;

    private ImageView iconView;

    private View dividerView;

    /**
     * Set by both bind methods and used by openModifyPage to start the edit screen; it is null
     * until one of them runs.
     */
    private Activity mActivity;

    private ContactInfoItem infoField;

    private Employee employee;

    private String recordKey;

    private RelativeLayout rootLayout;

    private ImageView arrowView;

    private AvatarPopupFragment.AvatarPopupCallback changeListener;

    public MyAccountInfoItemView(Context context) {
        super(context);
        initViews(context);
    }

    public MyAccountInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MyAccountInfoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_my_account_info, this);
        rootLayout = (RelativeLayout) view.findViewById(R.id.my_account_info_layout);
        keyView = (TextView) view.findViewById(R.id.my_account_info_key);
        valueView = (TextView) view.findViewById(R.id.my_account_info_value);
        iconView = (ImageView) view.findViewById(R.id.my_account_info_icon);
        arrowView = (ImageView) view.findViewById(R.id.my_account_info_arrow);
        dividerView = view.findViewById(R.id.v_qrcode_common_divider);
    }

    public void setMyAccountCommonInfo(Activity activity, ContactInfoItem infoField, String infoValue, User user, Employee employee) {
        mActivity = activity;
        this.infoField = infoField;
        mValue = infoValue;
        this.employee = employee;
        // The key label is derived from the field's schema, whereas setMyAccountRecordInfo uses
        // the caller's recordKey.
        keyView.setText(KeyboardUtil.getSchemaName(this.infoField));
        // Avatar rows need a non-null user and gender rows a non-null employee; neither branch
        // writes infoValue to the value view.
        if ("avatar".equalsIgnoreCase(this.infoField.mProperty)) {
            loadAvatar(user, mActivity);
        } else if ("gender".equalsIgnoreCase(infoField.mProperty)) {
            showGender();
        } else {
            // Plain rows leave icon and value visibility as inflated, and only DATE fields are
            // reformatted.
            if (Employee.DataSchemaType.DATE.equalsIgnoreCase(infoField.type)) {
                // A value that fails to parse, including null, leaves timestamp at 0, and 0 shows
                // as empty text. For example, "abc" or "0" both give "", while any other number is
                // formatted with the pattern from DateUtils.getDatePattern.
                long timestamp = 0;
                     try {
                         timestamp = Long.valueOf(infoValue);
                     } catch (NumberFormatException e) {
                         e.printStackTrace();
                     }
                    if (0 == timestamp) {
                        infoValue = "";
                    } else {
                        String pattern = DateUtils.getDatePattern(AtworkApplication.appContext);
                        infoValue = DateUtils.formatTime(timestamp, pattern);
                    }

                }
            valueView.setText(infoValue);
        }
        applyRowStyle(infoField);
    }

    /**
     * A date recordValue that does not parse as a long shows as empty text.
     */
    public void setMyAccountRecordInfo(Activity activity, ContactInfoItem infoField, String recordKey, String recordValue, Employee employee) {
        mActivity = activity;
        this.infoField = infoField;
        this.recordKey = recordKey;
        mValue = recordValue;
        this.employee = employee;
        // Unlike setMyAccountCommonInfo, a value of 0 is formatted as a date here instead of being
        // blanked.
        if (Employee.DataSchemaType.DATE.equalsIgnoreCase(infoField.type)) {
            try {
                long timestamp = Long.valueOf(recordValue);
                String pattern = DateUtils.getDatePattern(AtworkApplication.appContext);
                recordValue = DateUtils.formatTime(timestamp, pattern);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                recordValue = "";
            }
        }
        keyView.setText(recordKey);
        valueView.setText(recordValue);
        applyRowStyle(infoField);
    }

    private void loadAvatar(User user, Activity activity) {
        iconView.setVisibility(View.VISIBLE);
        valueView.setVisibility(View.GONE);
        ImageLoader.displayImage(user.mAvatar, iconView, ImageLoader.defaultOptions());
    }

    private void showGender() {
        iconView.setVisibility(View.GONE);
        valueView.setVisibility(View.VISIBLE);

        // LayoutParams here resolves to RelativeLayout.LayoutParams, so the cast needs the icon's
        // parent in the layout to be a RelativeLayout.
        LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        iconView.setLayoutParams(layoutParams);

        // "male" and "female" match ignoring case; any other value, null included, shows empty
        // text.
        if ("male".equalsIgnoreCase(employee.gender)) {
            valueView.setText(R.string.male);

        } else if ("female".equalsIgnoreCase(employee.gender)) {
            valueView.setText(R.string.female);
        } else {
            valueView.setText("");
        }
    }

    private void applyRowStyle(ContactInfoItem infoField) {
        // A non-SELECT editable field gets the arrow and the pressed-state background. Any other
        // field gets a plain white background, and the arrow keeps whatever visibility it had.
        if (!Employee.DataSchemaType.SELECT.equalsIgnoreCase(infoField.type) && infoField.mOpsable) {
            arrowView.setVisibility(View.VISIBLE);
            setBackgroundResource(R.drawable.bg_item_common_selector);
        } else {
            setBackgroundResource(R.color.white);
        }
        bindClick(infoField);
    }

    private void bindClick(ContactInfoItem infoField) {
        // The avatar row gets the shared avatar listener whatever its type or mOpsable. Other rows
        // become clickable only when they are non-SELECT and editable, and otherwise keep any
        // listener set before.
        if ("avatar".equalsIgnoreCase(infoField.mProperty)) {
            setOnClickListener(AvatarClickListener.getInstance());

        } else if (!Employee.DataSchemaType.SELECT.equalsIgnoreCase(infoField.type)){
            if (infoField.mOpsable) {
                // A new listener per bind keeps a reference to this row, so the tap reaches
                // openModifyPage.
                setOnClickListener(RowClickListener.create(this));
            }
        }

    }

    // Avatar row taps have no action of their own here.
    static void onAvatarClick(View view) {
    }

    void openModifyPage(View v) {
        Intent intent;
        // The edit screen receives the field, the raw mValue and the employee; the slide
        // transition is applied after startActivity.
        intent = ModifyMyInfoActivity.newIntent(mActivity, infoField, mValue, employee);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void setDividerVisible(boolean visible) {
        ViewVisibilityUtils.setVisible(dividerView, visible);
    }

    public void setChangeListener(AvatarPopupFragment.AvatarPopupCallback changeListener) {
        this.changeListener = changeListener;
    }
}
