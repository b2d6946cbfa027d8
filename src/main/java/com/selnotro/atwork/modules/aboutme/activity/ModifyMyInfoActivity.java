package com.selnotro.atwork.modules.aboutme.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.ContactInfoItem;
import com.selnotro.atwork.modules.aboutme.account.ModifyMyInfoFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Edits one field: a field of the user (nickname, sex, birthday; named by its title) or a field
 * of an employee (its data schema item). The extras become the fragment's arguments.
 */
public class ModifyMyInfoActivity extends SingleFragmentActivity {

    public static final String INTENT_TYPE = "intent_type";
    public static final String INTENT_DATA_TYPE = "intent_data_type";
    public static final String INTENT_DATA_VALUE = "intent_data_value";
    public static final String INTENT_DATA_SCHEMA = "intent_data_schema";
    public static final String INTENT_DATA_EMPLOYEE = "intent_data_employee";

    /**
     * A field of the user, named by its title (e.g. the nickname string).
     */
    public static Intent createIntent(Context context, String title, String content) {
        Intent intent = new Intent(context, ModifyMyInfoActivity.class);
        intent.putExtra(INTENT_TYPE, false);
        intent.putExtra(INTENT_DATA_TYPE, title);
        intent.putExtra(INTENT_DATA_VALUE, content);
        return intent;
    }

    /**
     * A field of the employee, as its org's data schema describes it.
     */
    public static Intent newIntent(Context context, ContactInfoItem schema, String value, Employee employee) {
        Intent intent = new Intent(context, ModifyMyInfoActivity.class);
        intent.putExtra(INTENT_TYPE, true);
        intent.putExtra(INTENT_DATA_SCHEMA, schema);
        intent.putExtra(INTENT_DATA_EMPLOYEE, employee);
        intent.putExtra(INTENT_DATA_VALUE, value);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new ModifyMyInfoFragment();
    }
}
