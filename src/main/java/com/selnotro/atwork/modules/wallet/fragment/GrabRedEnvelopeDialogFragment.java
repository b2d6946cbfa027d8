/*
 * Shows the result of opening a red envelope: the sender's avatar and name, the amount grabbed or
 * a sold-out message, the remark, and the envelope type. The caller must call
 * setRedEnvelopeMessage before showing the dialog, because that stores the message in the
 * arguments bundle. onViewCreated reads the message back and fills the views, so the message comes
 * from the arguments rather than from a live reference. onCreateView binds the views and attaches
 * three listeners that call back into the package-private handlers here. Every handler dismisses
 * the dialog, and the detail handler first starts RedEnvelopeDetailActivity.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.StatusBarDialogFragment;
import com.selnotro.atwork.manager.model.ContactRequest;
import com.selnotro.atwork.infrastructure.model.reward.RewardMode;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeMessage;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.envelope.RedEnvelopeHelper;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.DisplayNameUtils;
import com.selnotro.atwork.utils.statusbar.StatusBarUtil;

public class GrabRedEnvelopeDialogFragment extends StatusBarDialogFragment {

    private ImageView giverAvatar;
    private TextView nameText;
    private TextView nameActionText;
    private TextView moneyInfoText;
    private TextView unitText;
    private TextView remarkText;
    private TextView checkDetailText;
    /**
     * Stays null until readArguments runs in onViewCreated, and populateData and
     * onCheckDetailClicked both read it, so setRedEnvelopeMessage must be called before the view
     * is created.
     */
    private RedEnvelopeMessage redEnvelopeMessage;
    private RelativeLayout rootLayout;
    private ImageView cancelButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the normal style with a no-action-bar theme; the dimmed backdrop comes from the
        // window background set in onViewCreated.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grab_red_envelope, container, false);
        bindViews(view);
        setClickListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Gives the dialog window the same semi-transparent colour that applyStatusBar uses for
        // the status bar.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent_70);
        // readArguments must run before populateData, because populateData dereferences
        // redEnvelopeMessage straight away.
        readArguments();
        populateData();
    }

    private void bindViews(View view) {
        rootLayout = view.findViewById(R.id.rl_root);
        giverAvatar = view.findViewById(R.id.iv_giver_avatar);
        nameText = view.findViewById(R.id.tv_name);
        nameActionText = view.findViewById(R.id.tv_name_action);
        moneyInfoText = view.findViewById(R.id.tv_money_info);
        unitText = view.findViewById(R.id.tv_unit);
        remarkText = view.findViewById(R.id.tv_congratulations_remark);
        checkDetailText = view.findViewById(R.id.tv_check_detail);
        cancelButton = view.findViewById(R.id.iv_cancel);
    }

    private void populateData() {
        loadGiverInfo();
        AvatarLoader.showUserAvatar(giverAvatar, redEnvelopeMessage.from, redEnvelopeMessage.mFromDomain, false, true);
        unitText.setText(RedEnvelopeHelper.getCurrencyNameOrDefault());
        remarkText.setText(redEnvelopeMessage.mRemark);
        // Any amount above zero shows the formatted amount with the currency unit visible. Zero or
        // less hides the unit and shows the grab_out string instead; for example, mGrabbedMoney 0
        // gives grab_out with no unit.
        if (0 < redEnvelopeMessage.mGrabbedMoney) {
            unitText.setVisibility(View.VISIBLE);
            moneyInfoText.setText(RedEnvelopeHelper.formatMoney(redEnvelopeMessage.mGrabbedMoney));
        } else {
            unitText.setVisibility(View.GONE);
            moneyInfoText.setText(R.string.grab_out);
        }

        // Only the EQUIVALENT and RANDOM rules set a label here; any other rule leaves
        // nameActionText as it was inflated.
        if (RewardMode.EQUIVALENT == redEnvelopeMessage.mRedEnvelopeRule) {
            nameActionText.setText(R.string.normal_red_envelope);
        } else if (RewardMode.RANDOM == redEnvelopeMessage.mRedEnvelopeRule) {
            nameActionText.setText(R.string.lucky_red_envelope);
        }
    }

    private void loadGiverInfo() {
        ContactRequest contactRequest = ContactRequest.newRequest()
                .setUserId(redEnvelopeMessage.from)
                .setDomainId(redEnvelopeMessage.mFromDomain)
                .setTextView(nameText);
        // For a discussion chat, the request also carries the message's to field as the discussion
        // id; otherwise only the user and domain ids are sent.
        if (redEnvelopeMessage.isDiscussionChat()) {
            contactRequest.setDiscussionId(redEnvelopeMessage.to);
        }
        DisplayNameUtils.showName(contactRequest);
    }

    private void setClickListeners() {
        cancelButton.setOnClickListener(GrabRedEnvelopeCancelClickListener.create(this));
        checkDetailText.setOnClickListener(GrabRedEnvelopeCheckDetailClickListener.create(this));
        rootLayout.setOnClickListener(GrabRedEnvelopeRootClickListener.create(this));
    }

    void onCancelClicked(View view) {
        dismiss();
    }

    void onCheckDetailClicked(View view) {
        // The intent is built with getActivity before dismiss is called, while the fragment is
        // still attached.
        startActivity(RedEnvelopeDetailActivity.newIntent(getActivity(), redEnvelopeMessage));
        dismiss();
    }

    void onRootClicked(View view) {
        dismiss();
    }

    @Override
    protected void applyStatusBar(View rootView) {
        StatusBarUtil.setStatusBarColor((ViewGroup) rootView, getDialog().getWindow(), ContextCompat.getColor(AtworkApplication.appContext, R.color.transparent_70));
    }

    /**
     * Overwrites any earlier arguments with a bundle holding the message as a Serializable under
     * DATA_RED_ENVELOPE_MESSAGE, the same key that readArguments uses.
     */
    public void setRedEnvelopeMessage(RedEnvelopeMessage redEnvelopeMessage) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA_RED_ENVELOPE_MESSAGE", redEnvelopeMessage);
        setArguments(bundle);
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        // If no arguments were set, redEnvelopeMessage stays null and populateData will fail on
        // it.
        if (null != arguments) {
            redEnvelopeMessage = (RedEnvelopeMessage) arguments.getSerializable("DATA_RED_ENVELOPE_MESSAGE");
        }
    }

}
