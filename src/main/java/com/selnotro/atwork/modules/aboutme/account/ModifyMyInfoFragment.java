/*
 * Edits one profile field on its own screen: either a field of the signed-in user or a
 * schema-defined property of an employee, chosen by the "intent_type" boolean argument.
 * onCreateView finds the views, wires the listeners and reads the arguments, then shows one of
 * three input areas: a text box, a radio group built at runtime, or a date picker. The save action
 * in the title bar reads the value back from the visible area, checks it, and sends it through
 * UserManager or EmployeeFetcher. On success the screen closes; on failure the loading dialog is
 * dismissed and the error handled. State set in parseArguments is read later by both the bind and
 * save paths.
 */
package com.selnotro.atwork.modules.aboutme.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.Employee.EmployeeFetcher;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.request.UserUpdateRequest;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.helper.EmployeeManager;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.ContactInfoItem;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as its own click listener for the back button, the clear button and the save text in the
 * title bar; onClick tells them apart by view id.
 */
public class ModifyMyInfoFragment extends BaseFragment implements View.OnClickListener {

    private final static String TAG = ModifyMyInfoFragment.class.getSimpleName();

    private ImageView backButton;
    private TextView titleText;
    private EditText editText;
    private ImageView cancelButton;
    private TextView rightText;
    /**
     * In local mode this holds the localized field label, such as the value of R.string.nickname.
     * Every branch decides what to show or save by comparing it with those resource strings, and
     * it also becomes the screen title.
     */
    private String mType;
    private LoadingController loadingDialog;
    private RelativeLayout textLayout;
    private RadioGroup radioGroup;
    /**
     * Maps each runtime-created RadioButton's view id to the raw option value it stands for, so
     * saving can turn the checked id back into that value.
     */
    private SparseArray<String> radioValues;
    /**
     * Value shown when the screen opens. Text and radio modes call length() and equalsIgnoreCase
     * on it, so the "intent_data_value" argument must be present in those modes. Date modes parse
     * it as epoch milliseconds.
     */
    private String originalValue;
    /**
     * Upper bound checked against StringUtils.getCharLength of the nickname before it is saved.
     */
    private int maxNicknameLength = 40;
    /**
     * Filled only in local mode when the field is the sex field; holds the localized male and
     * female labels in that order.
     */
    private String[] sexOptions;
    private RelativeLayout radioLayout;
    private RelativeLayout dateLayout;
    private DatePicker datePicker;
    /**
     * Activity saved in onAttach; used as the context for new RadioButtons, for formatted strings
     * and for keyboard calls.
     */
    private Activity mActivity;
    /**
     * Employee-mode description of the property being edited; its type picks the input area and
     * its mOptions and mProperty drive the radio choices.
     */
    private ContactInfoItem schema;
    private Employee employee;
    private boolean isEmployeeMode = false;


    /**
     * The radio mapping is created here so it exists before any bind method adds entries to it.
     */
    public ModifyMyInfoFragment() {
        radioValues = new SparseArray<>();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_modify_my_info, container, false);

        initViews(root);
        initListeners();
        parseArguments();

        if (isEmployeeMode) {
            bindEmployeeInfo();
        } else {
            bindLocalInfo();
        }

        return root;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard tied to the text box whenever the screen leaves the foreground.
        KeyboardUtil.hideKeyboard(getActivity(), editText);
    }

    private void initViews(View root) {
        backButton = (ImageView) root.findViewById(R.id.title_bar_common_back);
        titleText = (TextView) root.findViewById(R.id.title_bar_common_title);
        rightText = (TextView) root.findViewById(R.id.title_bar_common_right_text);
        editText = (EditText) root.findViewById(R.id.modify_tel_edit);
        cancelButton = (ImageView) root.findViewById(R.id.modify_tel_cancelBtn);
        textLayout = (RelativeLayout) root.findViewById(R.id.rl_modify_text);
        radioLayout = (RelativeLayout) root.findViewById(R.id.rl_radio);
        radioGroup = (RadioGroup) root.findViewById(R.id.rg_select);
        dateLayout = (RelativeLayout) root.findViewById(R.id.rl_date_picker);
        datePicker = (DatePicker) root.findViewById(R.id.dpPicker);
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Keeps the save text and the clear button in step with the box: an empty box greys the
        // save text and hides the clear button, and any text turns the save text black and shows
        // the clear button.
        editText.addTextChangedListener(new TextWatcher() {
            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                if (getString(R.string.nickname).equals(mType)) {
                    previousText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    rightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
                    cancelButton.setVisibility(View.GONE);
                    return;
                }

                rightText.setTextColor(getResources().getColor(R.color.common_item_black));
                cancelButton.setVisibility(View.VISIBLE);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each time the checked button changes, the listener arguments and a method descriptor are
        // passed to MobileDispatcher.monitorListener. Control then goes to onRadioChanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                List<Object> args = new ArrayList<>();
                args.add(group);
                args.add(Integer.valueOf(checkedId));
                MobileDispatcher.monitorListener(args,
                        "com/selnotro/atwork/modules/aboutme/fragment/ModifyMyInfoFragment$$Lambda$1", "onCheckedChanged",
                        "onCheckedChanged(Landroid/widget/RadioGroup;I)V");
                onRadioChanged(group, checkedId);
            }
        });
    }

    /**
     * Selecting any option marks the save text as active by turning it black, undoing the grey set
     * when the radio area was first shown.
     */
    void onRadioChanged(RadioGroup group, int checkedId) {
        rightText.setTextColor(getResources().getColor(R.color.common_item_black));
    }

    /**
     * Does nothing when there are no arguments. Otherwise the mode decides whether the schema and
     * employee or only the field label are read, and the original value is read in both cases.
     * prepareOptions runs last because it depends on the mode, label and schema just set.
     */
    private void parseArguments() {
        if (getArguments() != null) {
            // A missing "intent_type" key reads as false, which selects local mode.
            isEmployeeMode = getArguments().getBoolean("intent_type");

            //显示Employee信息
            if (isEmployeeMode) {
                schema = (ContactInfoItem) getArguments().getParcelable("intent_data_schema");
                employee = getArguments().getParcelable("intent_data_employee");
            } else {
                //显示本人信息
                mType = getArguments().getString("intent_data_type");
            }

            originalValue = getArguments().getString("intent_data_value");

            // In local mode this call dereferences mType, so the "intent_data_type" argument must
            // be supplied there. In employee mode it dereferences schema.
            prepareOptions();

            // Shown here unconditionally; the text branches of the bind methods then hide it again
            // when the original value is empty.
            cancelButton.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Sets up the local-user editor. Nickname, email and telephone share the text box, sex gets
     * two radio buttons, and birthday gets the date picker. The title and the save text are set
     * last, whatever the branch.
     */
    private void bindLocalInfo() {

        // 昵称或邮箱或固话
        if (getString(R.string.nickname).equals(mType) || getString(R.string.email).equals(mType) || getString(R.string.tel).equals(mType)) {
            textLayout.setVisibility(View.VISIBLE);
            editText.setText(originalValue);
            // Puts the cursor after the existing text, so the user can append or delete without
            // tapping first.
            editText.setSelection(originalValue.length());
            editText.setHint(getFormattedString(R.string.please_input_modify_info));
            // Limits input to phone-style characters, but only when the field is the telephone
            // one.
            setPhoneInputType();
            if (TextUtils.isEmpty(originalValue)) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
            editText.requestFocus();
            // After 300 ms, runs hideKeyboard between MobileDispatcher thread start and end
            // markers, giving the focus request time to take effect.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MobileDispatcher.IxnodorThreadStart();
                    hideKeyboard();
                    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                }
            }, 300);

        } else if (getString(R.string.sex).equals(mType)) {    // 性别
            radioLayout.setVisibility(View.VISIBLE);
            // Starts grey because no choice has been changed yet; onRadioChanged turns it black.
            rightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
            for (int i = 0; i < sexOptions.length; i++) {
                String item = sexOptions[i];
                RadioButton radioButton = new RadioButton(mActivity);

                // Within this branch mType is always the sex label, so each option gets the male
                // label when it matches R.string.male, ignoring case, and the female label
                // otherwise.
                if (getString(R.string.sex).equals(mType)) {
                    if (getString(R.string.male).equalsIgnoreCase(item)) {
                        radioButton.setText(R.string.male);
                    } else {
                        radioButton.setText(R.string.female);
                    }
                } else {

                    radioButton.setText(item);
                }


                // The button is added to the group before its id is read, because RadioGroup gives
                // an id to a child that has none when it is added. The id stored just below is
                // that assigned one.
                radioGroup.addView(radioButton);
                // Pre-checks the option equal to the saved value, ignoring case. If nothing
                // matches, no button is checked and saving asks the user to choose.
                if (originalValue.equalsIgnoreCase(item)) {
                    radioButton.setChecked(true);
                }
                radioValues.put(radioButton.getId(), item);
            }
        } else if (getString(R.string.birthday).equals(mType)) {
            dateLayout.setVisibility(View.VISIBLE);
            rightText.setTextColor(getResources().getColor(R.color.common_item_black));

            try {
                // Formats the stored millisecond timestamp with the short date pattern, then
                // splits on hyphens and reads the year, month and day by position. This relies on
                // the pattern producing year-month-day.
                String timestamp = DateUtils.formatTime(Long.parseLong(originalValue), DateUtils.getShortDatePattern(AtworkApplication.appContext));

                String[] arr = timestamp.split("-");
                int year = Integer.valueOf(arr[0]);
                int month = Integer.valueOf(arr[1]);
                int dayOfMonth = Integer.valueOf(arr[2]);

                // DatePicker months are zero-based, so a text month of 3 becomes 2. For example,
                // "1990-03-15" initializes the picker to 15 March 1990. The listener only reports
                // each change to MobileDispatcher.monitorListener.
                datePicker.init(year, month - 1, dayOfMonth, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        List<Object> args = new ArrayList<>();
                        args.add(view);
                        args.add(Integer.valueOf(year));
                        args.add(Integer.valueOf(monthOfYear));
                        args.add(Integer.valueOf(dayOfMonth));
                        MobileDispatcher.monitorListener(args,
                                "com/selnotro/atwork/modules/aboutme/fragment/ModifyMyInfoFragment$$Lambda$3", "onDateChanged",
                                "onDateChanged(Landroid/widget/DatePicker;III)V");
                    }
                });
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        titleText.setText(mType);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(getString(R.string.save));
    }

    /**
     * Delegates to KeyboardUtil.showKeyboard for the text box, using the attached activity.
     */
    void hideKeyboard() {
        KeyboardUtil.showKeyboard(mActivity, editText);
    }

    /**
     * Employee counterpart of bindLocalInfo, keyed on schema.type. The text, mobile, email and
     * telephone types share the text box, RADIO builds buttons from schema.mOptions, and DATE uses
     * the picker. The title comes from KeyboardUtil.getSchemaName for the schema.
     */
    private void bindEmployeeInfo() {
        // 文本、手机、邮箱或固话
        if (Employee.DataSchemaType.TEXT.equalsIgnoreCase(schema.type) || Employee.DataSchemaType.MOBILE_PHONE.equalsIgnoreCase(schema.type)
                || Employee.DataSchemaType.EMAIL.equalsIgnoreCase(schema.type) || Employee.DataSchemaType.TEL_PHONE.equalsIgnoreCase(schema.type)) {
            textLayout.setVisibility(View.VISIBLE);
            editText.setText(originalValue);
            editText.setSelection(originalValue.length());
            editText.setHint(getFormattedString(R.string.please_input_modify_info));
            setPhoneInputType();
            if (TextUtils.isEmpty(originalValue)) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
            editText.requestFocus();
            // After 300 ms, and between MobileDispatcher thread markers, asks KeyboardUtil to show
            // the keyboard for the focused text box.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MobileDispatcher.IxnodorThreadStart();
                    KeyboardUtil.showKeyboard(mActivity, editText);
                    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                }
            }, 300);

        } else if (Employee.DataSchemaType.RADIO.equalsIgnoreCase(schema.type)) {    // 单选项
            radioLayout.setVisibility(View.VISIBLE);
            rightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
            for (int i = 0; i < schema.mOptions.size(); i++) {
                String item = schema.mOptions.get(i);
                RadioButton radioButton = new RadioButton(mActivity);

                // For a gender property the raw options are shown as localized labels: "male" gets
                // the male label and any other option the female label. Any other property shows
                // its options as they are.
                if ("gender".equalsIgnoreCase(schema.mProperty)) {
                    if ("male".equalsIgnoreCase(item)) {
                        radioButton.setText(R.string.male);
                    } else {
                        radioButton.setText(R.string.female);
                    }
                } else {
                    radioButton.setText(item);
                }

                radioGroup.addView(radioButton);
                if (originalValue.equalsIgnoreCase(item)) {
                    radioButton.setChecked(true);
                }
                // Stores the raw option string, such as "male", not the label, so saving sends the
                // value the schema defines.
                radioValues.put(radioButton.getId(), item);
            }
        } else if (Employee.DataSchemaType.DATE.equalsIgnoreCase(schema.type)) {
            dateLayout.setVisibility(View.VISIBLE);
            rightText.setTextColor(getResources().getColor(R.color.common_item_black));

            try {
                // Same parsing as the local birthday branch, but with the full date pattern from
                // DateUtils.getDatePattern; the picker's month is again the text month minus one.
                String timestamp = DateUtils.formatTime(Long.valueOf(originalValue), DateUtils.getDatePattern(AtworkApplication.appContext));

                String[] arr = timestamp.split("-");
                int year = Integer.valueOf(arr[0]);
                int month = Integer.valueOf(arr[1]);
                int dayOfMonth = Integer.valueOf(arr[2]);

                datePicker.init(year, month - 1, dayOfMonth, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        List<Object> args = new ArrayList<>();
                        args.add(view);
                        args.add(Integer.valueOf(year));
                        args.add(Integer.valueOf(monthOfYear));
                        args.add(Integer.valueOf(dayOfMonth));
                        MobileDispatcher.monitorListener(args,
                                "com/selnotro/atwork/modules/aboutme/fragment/ModifyMyInfoFragment$3",
                                "onDateChanged", "onDateChanged(Landroid/widget/DatePicker;III)V");
                    }
                });
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        titleText.setText(KeyboardUtil.getSchemaName(this.schema));
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(getString(R.string.save));
    }


    /**
     * Builds the radio choices before binding. In local sex mode it builds the two localized
     * labels. For an employee gender property with no options it fills schema.mOptions with "male"
     * and "female", so the radio branch always has two buttons to build.
     */
    private void prepareOptions() {
        if (!isEmployeeMode && mType.equals(getString(R.string.sex))) {
            sexOptions = new String[]{getString(R.string.male), getString(R.string.female)};
        } else if (isEmployeeMode && "gender".equalsIgnoreCase(schema.mProperty)
                && CollectionUtils.isEmpty(schema.mOptions)) {

            schema.mOptions = new ArrayList<>();
            schema.mOptions.add("male");
            schema.mOptions.add("female");
        }
    }

    /**
     * Shows a loading dialog, then sends the update. A nickname goes through updateUserName with
     * only the name set. Every other field goes through updateUserProfile with only the field that
     * matches mType filled in. Both callbacks dismiss the dialog; success also shows a toast,
     * hides the keyboard and closes the screen.
     */
    private void updateUserInfo(final String data) {
        loadingDialog = new LoadingController(getActivity());
        loadingDialog.showMessage(getFormattedString(R.string.updating_contact_info));
        UserUpdateRequest request = new UserUpdateRequest();
        if (getString(R.string.nickname).equals(mType)) {
            request.name = data;
            UserManager.getInstance().updateUserName(mActivity, mType, request, new UserApi.UserResultCallback() {
                @Override
                public void success() {
                    loadingDialog.dismiss();
                    ToastUtils.showToast(getFormattedString(R.string.update_contact_info_success));
                    KeyboardUtil.hideKeyboard(getActivity(), editText);
                    finish();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    loadingDialog.dismiss();
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            });
        } else {
            if (getString(R.string.tel).equals(mType)) {
                request.phone = data;
            }
            if (getString(R.string.email).equals(mType)) {
                request.email = data;
            }
            if (getString(R.string.birthday).equals(mType)) {
                request.birthday = data;
            }
            // Converts the localized label kept in radioValues back to the API's "male" or
            // "female". For example, choosing the female button yields the R.string.female text,
            // which sets gender to "female".
            if (getString(R.string.sex).equals(mType)) {
                if (getString(R.string.male).equalsIgnoreCase(data)) {
                    request.gender = "male";
                }
                if (getString(R.string.female).equalsIgnoreCase(data)) {
                    request.gender = "female";
                }
            }
            UserManager.getInstance().updateUserProfile(getActivity(), mType, request, new UserApi.UserResultCallback() {
                @Override
                public void success() {
                    loadingDialog.dismiss();
                    ToastUtils.showToast(getFormattedString(R.string.update_contact_info_success));
                    KeyboardUtil.hideKeyboard(getActivity(), editText);
                    finish();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    loadingDialog.dismiss();
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Returns without any feedback when the employee or schema argument was missing. Otherwise it
     * builds a JSON property change from the employee, the schema and the new value, and sends it
     * to EmployeeFetcher with the employee's org code and id.
     */
    private void updateEmployeeInfo(String data) {
        if (employee == null || schema == null) {
            return;
        }

        loadingDialog = new LoadingController(getActivity());
        loadingDialog.showMessage(getFormattedString(R.string.updating_contact_info));

        String employeeJson = EmployeeManager.getInstance().buildPropertyChangeJson(employee, schema, data);
        EmployeeFetcher.getInstance().fetchEmployee(mActivity, employee.orgCode, employee.id, employeeJson, new EmployeeFetcher.EmployeeFetchListener() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                ToastUtils.showToast(getFormattedString(R.string.update_contact_info_success));
                KeyboardUtil.hideKeyboard(getActivity(), editText);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                // The generic failure toast appears only when ErrorHandler.handleError returns
                // false for this code and message.
                if (!ErrorHandler.handleError(errorCode, errorMsg)) {
                    ToastUtils.showToast(getFormattedString(R.string.ModifyEmployee_common));
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        // Passes the clicked view and a method descriptor to MobileDispatcher.monitorListener
        // before the click is handled.
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/aboutme/fragment/ModifyMyInfoFragment",
                "onClick", "onClick(Landroid/view/View;)V");

        switch (v.getId()) {
            case R.id.title_bar_common_back:
                KeyboardUtil.hideKeyboard(mActivity, editText);
                finish();
                break;
            case R.id.modify_tel_cancelBtn:
                // Clearing the box fires the text watcher, which then greys the save text and
                // hides this button.
                editText.setText("");
                break;
            case R.id.title_bar_common_right_text:

                if (isEmployeeMode) {
                    saveEmployeeInfo();
                } else {
                    saveLocalInfo();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Reads and checks the value from the input area matching mType, then passes it on. Empty
     * text, an over-long nickname, a nickname containing emoji, or no radio choice each show a
     * toast and stop. If mType matches no branch, result stays empty and updateUserInfo still
     * runs.
     */
    private void saveLocalInfo() {
        String result = "";
        //处理昵称邮箱和固话
        if (getString(R.string.nickname).equals(mType) || getString(R.string.email).equals(mType) || getString(R.string.tel).equals(mType)) {
            result = editText.getText().toString();
            if (TextUtils.isEmpty(result)) {
                ToastUtils.showToast(getFormattedString(R.string.please_input_modify_info));
                return;
            } else {
                if (getString(R.string.nickname).equals(mType)) {
                    if (StringUtils.getCharLength(result) > maxNicknameLength) {
                        ToastUtils.showToast(getString(R.string.nickname_too_long));
                        return;
                    }
                    if (BurnStateManager.containsEmoji(result)) {
                        ToastUtils.showToast(getString(R.string.not_support_emoji));
                        return;
                    }
                }
            }
        } else if (getString(R.string.sex).equals(mType)) {   //处理性别
            int checkedId = radioGroup.getCheckedRadioButtonId();
            if (-1 == checkedId) {
                ToastUtils.showToast(getFormattedString(R.string.please_radio_modify_info));
                return;
            }
            // Looks up the checked button's id in the map filled during binding, which returns
            // that button's option string.
            result = radioValues.get(checkedId);
        } else if (getString(R.string.birthday).equals(mType)) {    //处理生日
            Calendar cal = Calendar.getInstance();
            // Calendar.getInstance starts at the current moment, and only the year, month and day
            // are replaced. The saved value therefore keeps today's time of day. For example,
            // picking 15 March 1990 gives getMonth() 2, and the result is the millisecond count
            // for that date as a decimal string.
            cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            result = String.valueOf(cal.getTimeInMillis());
        }

        updateUserInfo(result);
    }

    /**
     * Employee counterpart of saveLocalInfo, keyed on schema.type. Non-empty text must also pass
     * checkValidInput before updateEmployeeInfo is called.
     */
    private void saveEmployeeInfo() {
        String result = "";

        // 文本、手机、邮箱或固话
        if (Employee.DataSchemaType.TEXT.equalsIgnoreCase(schema.type) || Employee.DataSchemaType.MOBILE_PHONE.equalsIgnoreCase(schema.type)
                || Employee.DataSchemaType.EMAIL.equalsIgnoreCase(schema.type) || Employee.DataSchemaType.TEL_PHONE.equalsIgnoreCase(schema.type)) {

            result = editText.getText().toString();

            if (TextUtils.isEmpty(result)) {
                ToastUtils.showToast(getFormattedString(R.string.please_input_modify_info));
                return;
            } else if (!checkValidInput(result)) {

                ToastUtils.showToast(getFormattedString(R.string.please_input_right_form));
                return;
            }

        } else if (Employee.DataSchemaType.RADIO.equalsIgnoreCase(schema.type)) {   //处理单选项
            int checkedId = radioGroup.getCheckedRadioButtonId();
            if (-1 == checkedId) {
                ToastUtils.showToast(getFormattedString(R.string.please_radio_modify_info));
                return;
            }
            result = radioValues.get(checkedId);
        } else if (Employee.DataSchemaType.DATE.equalsIgnoreCase(schema.type)) {    //处理日期
            Calendar cal = Calendar.getInstance();
            cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            result = String.valueOf(cal.getTimeInMillis());
        }

        updateEmployeeInfo(result);
    }


    @Override
    protected boolean onBackPressed() {
        // Closes the hosting activity directly, with a left-to-right slide transition, instead of
        // leaving the back press to the default handling.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        return false;
    }




    /**
     * Fills the single format argument of the given string resource with the field's display name:
     * the schema name in employee mode, the mType label otherwise.
     */
    private String getFormattedString(int resId) {
        return isEmployeeMode ? mActivity.getString(resId, KeyboardUtil.getSchemaName(this.schema)): mActivity.getString(resId, mType);
    }

    /**
     * Plain TEXT always passes. Both MOBILE_PHONE and TEL_PHONE go through the same phone checker,
     * and EMAIL goes through the email checker.
     */
    private boolean checkValidInput(String value) {
        boolean validPhone = true;

        if (Employee.DataSchemaType.MOBILE_PHONE.equalsIgnoreCase(schema.type)) {
            boolean  isValid = BurnStateManager.getPhoneChecker().isValidPhone(value);
            validPhone = isValid;
        } else if (Employee.DataSchemaType.TEL_PHONE.equalsIgnoreCase(schema.type)) {
            boolean  isValid = BurnStateManager.getPhoneChecker().isValidPhone(value);
            validPhone = isValid;
        } else if (Employee.DataSchemaType.EMAIL.equalsIgnoreCase(schema.type)) {
            boolean isValidEmail = BurnStateManager.getEmailChecker().isValidEmail(value);
            validPhone = isValidEmail;
        }

        return validPhone;
    }

    /**
     * Applies the phone keypad and restricts typing to digits and hyphens, but only for the local
     * telephone field or an employee mobile or telephone property. All other fields keep the
     * layout's default input type.
     */
    private void setPhoneInputType() {
        if (!isEmployeeMode && getString(R.string.tel).equals(mType)) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setKeyListener( DigitsKeyListener.getInstance("0123456789-"));
        } else if (isEmployeeMode && (Employee.DataSchemaType.MOBILE_PHONE.equalsIgnoreCase(schema.type) || Employee.DataSchemaType.TEL_PHONE.equalsIgnoreCase(schema.type))) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setKeyListener( DigitsKeyListener.getInstance("0123456789-"));
        }
    }

}
