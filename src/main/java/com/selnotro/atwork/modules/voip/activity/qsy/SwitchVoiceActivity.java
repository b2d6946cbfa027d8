/*
 * Phone-switch screen for a call in progress: a list shows the VoIP route and the phone numbers
 * from the call controller's callback, and picking one asks VoipCallController to move the call
 * there, or shows a toast if it is already the current route. A popup dial pad lets the user type
 * any number. It plays DTMF touch tones, has a country-code key that rewrites the number's prefix
 * through CountryCodeActivity, and has a call key that is enabled only while the number field has
 * text. onCreate builds the views before the dial pad, the dial pad before its key setup, and both
 * before listeners are bound, since each step uses fields the previous one filled. Every switch or
 * dial request finishes the activity.
 */
package com.selnotro.atwork.modules.voip.activity.qsy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.ActivityUtil;
import com.selnotro.atwork.modules.voip.adapter.phone.VoipListAdapter;
import com.selnotro.atwork.modules.voip.call.VoipCallController;
import com.selnotro.atwork.modules.voip.prompt.DisplayUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SwitchVoiceActivity extends Activity implements TextWatcher, View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener {

    /**
     * Set to this activity in onCreate; used to inflate the dial pad, build intents and resolve
     * strings.
     */
    private Context context;
    private ImageView backButton;
    private ListView phoneListView;
    private Button showDialpadButton;

    /**
     * Holds the dial pad layout inflated in initDialpad, full width and 364 dp tall; the
     * show-dial-pad button shows it over the bottom of the screen, and the hide button or
     * onDestroy dismisses it.
     */
    private PopupWindow dialpadPopup;
    private EditText numberEdit;
    private Button zeroButton,
            oneButton,
            twoButton,
            threeButton,
            fourButton,
            fiveButton,
            sixButton,
            sevenButton,
            eightButton,
            nineButton,
            asteriskButton,
            sharpButton;
    private Button startCallButton, backSpaceButton, hideDialpadButton, countryCodeButton;
    /**
     * Request code for CountryCodeActivity; onActivityResult acts only on results that carry this
     * code.
     */
    private static final int REQUEST_COUNTRY_CODE = 1;
    /**
     * Current country prefix, shown on the country key; onActivityResult strips it from the start
     * of the number before putting the newly picked code in front.
     */
    private String countryCode = "+86";
    /**
     * Shared by all tone-playing keys and created by the first successful setupButton call; if
     * construction throws, it stays null and the keys still type but play no tone.
     */
    private ToneGenerator toneGenerator;
    private VoipListAdapter listAdapter;
    /**
     * Current route: the controller's phone number, or the VoIP label string when that is empty;
     * onItemClick compares each pick against it.
     */
    private String voipType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MobileDispatcher.enterActivityLifeCycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tangsdk_switch_voice_layout);

        // Registered with ActivityUtil here and unregistered at the end of onDestroy.
        ActivityUtil.register(SwitchVoiceActivity.this);
        context = this;
        initViews();
        initDialpad();
        setupDialpadButtons();
        initAdapter();
        setListeners();
        MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onCreate");
    }

    /**
     * Sends every dial pad key, the back, call, show and hide buttons, and list rows to this
     * activity's own onClick and onItemClick; the country key and the long press on '0' get their
     * own listeners in setupExtraButtons instead.
     */
    private void setListeners() {
        backButton.setOnClickListener(this);
        zeroButton.setOnClickListener(this);
        oneButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        fourButton.setOnClickListener(this);
        fiveButton.setOnClickListener(this);
        sixButton.setOnClickListener(this);
        sevenButton.setOnClickListener(this);
        eightButton.setOnClickListener(this);
        nineButton.setOnClickListener(this);
        asteriskButton.setOnClickListener(this);
        sharpButton.setOnClickListener(this);

        //起拨，遗弃号码  删除号码
        startCallButton.setOnClickListener(this);
        backSpaceButton.setOnClickListener(this);
        // A long press on backspace goes to onLongClick, which clears the whole number.
        backSpaceButton.setOnLongClickListener(this);
        showDialpadButton.setOnClickListener(this);
        hideDialpadButton.setOnClickListener(this);
        phoneListView.setOnItemClickListener(this);
        // Watching the number field lets onTextChanged switch the call key on and off.
        numberEdit.addTextChangedListener(this);
    }

    private void initDialpad() {
        // Inflated with no parent because the layout lives in a PopupWindow, not in the activity
        // layout; the 364 dp height is converted to pixels for the popup.
        View view = LayoutInflater.from(context).inflate(R.layout.tangsdk_dialpad_layout, null);
        dialpadPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(context, 364.0F));
        numberEdit = (EditText) view.findViewById(R.id.dialpad_number_et);
        // The number field takes input only from the pad keys, so the soft keyboard is kept from
        // appearing.
        disableSoftInput(numberEdit);
        zeroButton = (Button) view.findViewById(R.id.dialpad_zero);
        oneButton = (Button) view.findViewById(R.id.dialpad_one);
        twoButton = (Button) view.findViewById(R.id.dialpad_two);
        threeButton = (Button) view.findViewById(R.id.dialpad_three);
        fourButton = (Button) view.findViewById(R.id.dialpad_four);
        fiveButton = (Button) view.findViewById(R.id.dialpad_five);
        sixButton = (Button) view.findViewById(R.id.dialpad_six);
        sevenButton = (Button) view.findViewById(R.id.dialpad_seven);
        eightButton = (Button) view.findViewById(R.id.dialpad_eight);
        nineButton = (Button) view.findViewById(R.id.dialpad_nine);
        asteriskButton = (Button) view.findViewById(R.id.dialpad_asterisk);
        sharpButton = (Button) view.findViewById(R.id.dialpad_sharp);
        startCallButton = (Button) view.findViewById(R.id.start_call_btn);
        backSpaceButton = (Button) view.findViewById(R.id.back_space_btn);
        hideDialpadButton = (Button) view.findViewById(R.id.hidden_dialpad_btn);
        countryCodeButton = (Button) view.findViewById(R.id.dialpad_country_code);
    }

    /**
     * Gives the eleven keys listed here a touch tone; setupExtraButtons adds the '*' key and the
     * special behavior of the other keys.
     */
    private void setupDialpadButtons() {
        setupButton(zeroButton);
        setupButton(oneButton);
        setupButton(twoButton);
        setupButton(threeButton);
        setupButton(fourButton);
        setupButton(fiveButton);
        setupButton(sixButton);
        setupButton(sevenButton);
        setupButton(eightButton);
        setupButton(nineButton);
        setupButton(sharpButton);
        setupExtraButtons();
    }

    /**
     * A key plays its touch tone when pressed; the click then types it.
     */
    private void setupButton(Button button) {
        // The generator is built at volume 80 on the DTMF stream; if construction throws, the
        // error is logged, the field stays null and the next call tries again.
        if (null == toneGenerator) {
            try {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
            } catch (RuntimeException e) {
                Log.e("SwitchVoiceActivity", "no touch tones: " + e.getMessage());
            }
        }
        // Resolved once per key; a key without a DTMF mapping gets -1 and never plays a tone.
        final int tone = dtmfTone(button.getId());
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Plays 150 ms only on touch-down; returning false leaves the event to normal
                // click handling, so the same touch still types the digit through onClick.
                if (MotionEvent.ACTION_DOWN == event.getAction() && null != toneGenerator && tone >= 0) {
                    toneGenerator.startTone(tone, 150);
                }
                return false;
            }
        });
    }

    /**
     * '*' plays its tone too, a long press on '0' types '+', the call key waits for a number, and
     * the country key picks the country code the number starts with.
     */
    private void setupExtraButtons() {
        setupButton(asteriskButton);
        // The '+' goes in at the cursor; returning true consumes the long press, so releasing the
        // key does not also type '0'.
        zeroButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                numberEdit.getText().insert(numberEdit.getSelectionStart(), "+");
                return true;
            }
        });
        // Starts disabled because the field is empty and no text change has fired yet for
        // onTextChanged to act on.
        startCallButton.setEnabled(false);
        countryCodeButton.setText(countryCode);
        countryCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CountryCodeActivity.class);
                // The current code is passed under the same extra key that the result is read back
                // from.
                intent.putExtra("extra_country_code", countryCode);
                startActivityForResult(intent, REQUEST_COUNTRY_CODE);
            }
        });
    }

    /**
     * Maps a key's view id to its ToneGenerator DTMF constant, with '*' mapped to TONE_DTMF_S and
     * '#' to TONE_DTMF_P; any other id yields -1, which onTouch treats as no tone.
     */
    private static int dtmfTone(int keyId) {
        if (keyId == R.id.dialpad_zero) return ToneGenerator.TONE_DTMF_0;
        if (keyId == R.id.dialpad_one) return ToneGenerator.TONE_DTMF_1;
        if (keyId == R.id.dialpad_two) return ToneGenerator.TONE_DTMF_2;
        if (keyId == R.id.dialpad_three) return ToneGenerator.TONE_DTMF_3;
        if (keyId == R.id.dialpad_four) return ToneGenerator.TONE_DTMF_4;
        if (keyId == R.id.dialpad_five) return ToneGenerator.TONE_DTMF_5;
        if (keyId == R.id.dialpad_six) return ToneGenerator.TONE_DTMF_6;
        if (keyId == R.id.dialpad_seven) return ToneGenerator.TONE_DTMF_7;
        if (keyId == R.id.dialpad_eight) return ToneGenerator.TONE_DTMF_8;
        if (keyId == R.id.dialpad_nine) return ToneGenerator.TONE_DTMF_9;
        if (keyId == R.id.dialpad_asterisk) return ToneGenerator.TONE_DTMF_S;
        if (keyId == R.id.dialpad_sharp) return ToneGenerator.TONE_DTMF_P;
        return -1;
    }

    /**
     * The country picked for the number: its code replaces the one the number starts with.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_COUNTRY_CODE == requestCode && RESULT_OK == resultCode && null != data) {
            String code = data.getStringExtra("extra_country_code");
            // A cancelled pick, a missing intent or an empty code leaves both the number and the
            // prefix unchanged.
            if (TextUtils.isEmpty(code)) {
                return;
            }
            String number = numberEdit.getText().toString();
            // Example: with countryCode "+86" and number "+86123", the number is stripped to "123"
            // and a pick of "+1" gives "+1123"; a number "123" that does not start with the old
            // code also gets "+1" put in front, giving "+1123".
            if (number.startsWith(countryCode)) {
                number = number.substring(countryCode.length());
            }
            countryCode = code;
            countryCodeButton.setText(code);
            // setText fires onTextChanged, which enables the call key; the cursor is then moved to
            // the end so later digits are appended.
            numberEdit.setText(code + number);
            numberEdit.setSelection(numberEdit.getText().length());
        }
    }


    /**
     * 初始化控件
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        phoneListView = (ListView) findViewById(R.id.phone_listview);
        showDialpadButton = (Button) findViewById(R.id.show_dailpad_btn);
    }

    private void initAdapter() {
        ArrayList<String> voipAddress = VoipCallController.getInstance().getCallCallback().getPhoneNumbers();
        voipType = VoipCallController.getInstance().getPhoneNumber();
        if (TextUtils.isEmpty(voipType)) {
            voipType = getString(R.string.tangsdk_voice_voip_type);
        }
        // The adapter gets both the numbers and the current route; onItemClick later reads entries
        // back through getItemValue.
        listAdapter = new VoipListAdapter(context, voipAddress, voipType);
        phoneListView.setAdapter(listAdapter);
    }


    @Override
    public void onStart() {
        MobileDispatcher.enterActivityLifeCycleMethod(this, "onStart");
        super.onStart();
        MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        MobileDispatcher.enterActivityLifeCycleMethod(this, "onStop");
        super.onStop();
        MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onStop");
    }

    @Override
    protected void onDestroy() {
        Log.i("SwitchVoiceActivity","onDestroy");
        super.onDestroy();
        // release frees the generator's resources and nulling the field stops later use; a popup
        // that is still showing is dismissed so it does not outlive this activity's window.
        if (null != toneGenerator) {
            toneGenerator.release();
            toneGenerator = null;
        }
        if (null != dialpadPopup && dialpadPopup.isShowing()) {
            dialpadPopup.dismiss();
        }
        ActivityUtil.unregister(SwitchVoiceActivity.this);
    }

    @Override
    public void onClick(View view) {
        // Each click is first reported to MobileDispatcher with this class, the method name and
        // its descriptor, then dispatched by view id; onLongClick and onItemClick do the same.
        List<Object> monitorArgs = new ArrayList<>();
        monitorArgs.add(view);
        MobileDispatcher.monitorListener(monitorArgs, "com/selnotro/atwork/modules/voip/activity/qsy/SwitchVoiceActivity",
                "onClick", "onClick(Landroid/view/View;)V");
        int id = view.getId();
        Editable editable = numberEdit.getText();
        // Digits and symbols go in at the cursor rather than at the end, so the user can edit
        // inside the number.
        int selectionStart = numberEdit.getSelectionStart();
        if (id == R.id.back_btn) {
            onBackPressed();
        } else if (id == R.id.dialpad_zero) {
            editable.insert(selectionStart, "0");
        } else if (id == R.id.dialpad_one) {
            editable.insert(selectionStart, "1");
        } else if (id == R.id.dialpad_two) {
            editable.insert(selectionStart, "2");
        } else if (id == R.id.dialpad_three) {
            editable.insert(selectionStart, "3");
        } else if (id == R.id.dialpad_four) {
            editable.insert(selectionStart, "4");
        } else if (id == R.id.dialpad_five) {
            editable.insert(selectionStart, "5");
        } else if (id == R.id.dialpad_six) {
            editable.insert(selectionStart, "6");
        } else if (id == R.id.dialpad_seven) {
            editable.insert(selectionStart, "7");
        } else if (id == R.id.dialpad_eight) {
            editable.insert(selectionStart, "8");
        } else if (id == R.id.dialpad_nine) {
            editable.insert(selectionStart, "9");
        } else if (id == R.id.dialpad_asterisk) {
            editable.insert(selectionStart, "*");
        } else if (id == R.id.dialpad_sharp) {
            editable.insert(selectionStart, "#");
        } else if (id == R.id.start_call_btn) {
            startCall();
        } else if (id == R.id.back_space_btn) {
            if (editable != null && editable.length() > 0) {
                // Deletes the character before the cursor: "123" with the cursor at 2 becomes
                // "13", and with the cursor at 0 nothing is removed.
                if (selectionStart > 0) {
                    editable.delete(selectionStart - 1, selectionStart);
                }
            }
        } else if (id == R.id.hidden_dialpad_btn) {
            if (dialpadPopup != null && dialpadPopup.isShowing()) {
                dialpadPopup.dismiss();
            }
        } else if(id == R.id.show_dailpad_btn) {
            // The "show dial pad" button brings up the key pad over the bottom of the screen.
            dialpadPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }

    }

    /**
     * Sends the trimmed number to VoipCallController, shows the waiting toast and closes; it is
     * reached only through the call key, which is enabled only while the field has text.
     */
    private void startCall() {
        String phoneNum = numberEdit.getText().toString().trim();
        VoipCallController.getInstance().dialPhone(phoneNum);
        Toast.makeText(
                getApplicationContext(),
                context.getString(R.string.tangsdk_wait_phone_call),
                Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onLongClick(View v) {
        List<Object> monitorArgs = new ArrayList<>();
        monitorArgs.add(v);
        MobileDispatcher.monitorListener(monitorArgs, "com/selnotro/atwork/modules/voip/activity/qsy/SwitchVoiceActivity",
                "onLongClick", "onLongClick(Landroid/view/View;)Z");
        //删除按钮长按，清空号码
        numberEdit.setText("");
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The call key follows the field: empty disables it, and any character, even a lone '+',
        // enables it.
        if (TextUtils.isEmpty(String.valueOf(s))) {
            startCallButton.setEnabled(false);
        } else {
            startCallButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 skips the enter animation, while the exit uses the tangsdk_push_bottom_out
        // animation resource.
        overridePendingTransition(0, R.anim.tangsdk_push_bottom_out);

    }

    /**
     * 禁止键盘弹出
     *
     * @param editText
     */
    public void disableSoftInput(EditText editText) {
        // On API 10 and below the field's input type is set to TYPE_NULL; above that the window
        // keeps the soft input hidden and setShowSoftInputOnFocus(false) is invoked by reflection,
        // and a reflection failure is only printed, which leaves the window-level hiding in place.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", Boolean.TYPE);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<Object> monitorArgs = new ArrayList<>();
        monitorArgs.add(parent);
        monitorArgs.add(view);
        monitorArgs.add(Integer.valueOf(position));
        monitorArgs.add(Long.valueOf(id));
        MobileDispatcher.monitorListener(monitorArgs, "com/selnotro/atwork/modules/voip/activity/qsy/SwitchVoiceActivity",
                "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        // Each row's value is either the VoIP label string or a phone number; an empty value is
        // ignored.
        String data = listAdapter.getItemValue(position);
        if (!TextUtils.isEmpty(data)) {
            //网络
            if (data.equals(context.getString(R.string.tangsdk_voice_voip_type))) {
                if (voipType.equals(data)) {//当前是网络，选择网络
                    Toast
                            .makeText(context, getString(R.string.tangsdk_current_same_as_select_voip), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    VoipCallController.getInstance().startPhoneCall();
                    Toast.makeText(
                            context,
                            context.getString(R.string.tangsdk_wait_switch_to_voip),
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                // For a number, picking the current one shows a toast naming it through
                // String.format; any other number is dialed through dialPhone and the screen
                // closes.
                if (!TextUtils.isEmpty(voipType)) {
                    if (voipType.equals(data)) {//当前是某个号码，继续选择某个号码
                        Toast
                                .makeText(context, String.format(getString(R.string.tangsdk_current_same_as_select_phone), data), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        VoipCallController.getInstance().dialPhone(data);
                        Toast.makeText(
                                context,
                                context.getString(R.string.tangsdk_wait_phone_call),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        }
    }
}
