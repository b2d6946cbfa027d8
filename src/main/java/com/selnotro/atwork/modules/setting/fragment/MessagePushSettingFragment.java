/*
 * Screen with three notification switches: a master notice switch, plus voice and shake switches
 * that only take effect while notices are on. onCreateView binds the views, wires the listeners,
 * then loads the stored flags from OrgManager into the switches. The switches are wired with
 * setOnClickNotPerformToggle, and the toggle methods here flip each switch and then save its new
 * checked state. Turning notices off hides and unchecks voice and shake and stores both as
 * disabled.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MessagePushSettingFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = MessagePushSettingFragment.class.getSimpleName();

    private ImageView backButton;
    private TextView titleText;

    private WorkplusSwitchCompat noticeSwitch;
    private WorkplusSwitchCompat voiceSwitch;
    private WorkplusSwitchCompat shakeSwitch;

    private View shakeLine;
    private View voiceLine;
    private RelativeLayout shakeContainer;
    private RelativeLayout voiceContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_push_setting, container,  false);
        bindViews(view);
        setup();
        initSwitches();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void bindViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        titleText = (TextView) view.findViewById(R.id.title_bar_common_title);
        noticeSwitch = (WorkplusSwitchCompat) view.findViewById(R.id.push_setting_notice_switch_btn);
        voiceSwitch = (WorkplusSwitchCompat) view.findViewById(R.id.push_setting_voice_switch_btn);
        shakeSwitch = (WorkplusSwitchCompat) view.findViewById(R.id.push_setting_shake_switch_btn);
        shakeContainer = (RelativeLayout)view.findViewById(R.id.activity_push_setting_shake_container);
        voiceContainer = (RelativeLayout)view.findViewById(R.id.activity_push_setting_voice_container);
        shakeLine = view.findViewById(R.id.line_shake);
        voiceLine = view.findViewById(R.id.line_voice);
    }

    private void setup() {
        backButton.setOnClickListener(this);
        noticeSwitch.setOnClickNotPerformToggle(NoticeToggleListener.create(this));

        voiceSwitch.setOnClickNotPerformToggle(VoiceToggleListener.create(this));
        shakeSwitch.setOnClickNotPerformToggle(ShakeToggleListener.create(this));
    }

    /**
     * Order matters. The switch is flipped first, setSubItemsEnabled then reads the new state, and
     * only after that is the master flag saved. Turning notices off therefore writes voice and
     * shake as false before the notice flag itself is stored.
     */
    void toggleNotice() {
        noticeSwitch.toggle();
        setSubItemsEnabled(noticeSwitch.isChecked());
        OrgManager.getInstance().setAllNotificationEnabled(getActivity(), noticeSwitch.isChecked());
    }

    void toggleVoice() {
        // The value saved is isChecked() after the flip, so the stored flag matches what the
        // switch now shows.
        voiceSwitch.toggle();
        OrgManager.getInstance().setVoiceEnabled(getActivity(), voiceSwitch.isChecked());
    }

    void toggleShake() {
        shakeSwitch.toggle();
        OrgManager.getInstance().setShakeEnabled(getActivity(), shakeSwitch.isChecked());
    }

    private void initSwitches() {
        titleText.setText(getString(R.string.push_message_setting));

        boolean allNotificationEnable = OrgManager.getInstance().isAllNotificationEnabled(getActivity());
        boolean voiceEnable = OrgManager.getInstance().isVoiceEnabled(getActivity());
        boolean shakeEnable = OrgManager.getInstance().isShakeEnabled(getActivity());

        // Switches are only ever checked here, never unchecked, so a false flag leaves a switch as
        // it was inflated.
        if(allNotificationEnable)
            noticeSwitch.setChecked(true);
        if(shakeEnable)
            shakeSwitch.setChecked(true);
        if(voiceEnable)
            voiceSwitch.setChecked(true);

        // This runs after the individual flags are applied, so when notices are off it overrides
        // any stored voice or shake value. Example: with notice false and voice true stored, voice
        // ends up unchecked, disabled, and saved back as false.
        setSubItemsEnabled(allNotificationEnable);
    }

    /**
     * Enabling restores visibility and the enabled state but does not touch the checked values.
     * After notices go off and back on, voice and shake therefore stay unchecked until tapped.
     */
    private void setSubItemsEnabled(boolean enable) {
        if(enable){
            shakeContainer.setVisibility(View.VISIBLE);
            voiceContainer.setVisibility(View.VISIBLE);
            voiceLine.setVisibility(View.VISIBLE);
            voiceSwitch.setEnabled(true);
            shakeSwitch.setEnabled(true);
        }else {
            shakeContainer.setVisibility(View.GONE);
            voiceContainer.setVisibility(View.GONE);
            voiceLine.setVisibility(View.GONE);
            //shake and voice are disabled and always OFF status
            voiceSwitch.setEnabled(false);
            voiceSwitch.setChecked(false);
            shakeSwitch.setEnabled(false);
            shakeSwitch.setChecked(false);

            OrgManager.getInstance().setShakeEnabled(getActivity(), false);
            OrgManager.getInstance().setVoiceEnabled(getActivity(), false);
        }
    }

    @Override
    public void onClick(View v) {
        List<Object> params = new ArrayList<>();
        params.add(v);
        MobileDispatcher.monitorListener(params,"com/selnotro/atwork/modules/setting/fragment/MessagePushSettingFragment", "onClick", "onClick(Landroid/view/View;)V");
        // Only the back button is registered with this listener, so there is a single case and
        // other ids do nothing.
        switch (v.getId()) {
            case R.id.title_bar_common_back:
                finish();
                break;
        }
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }
}
