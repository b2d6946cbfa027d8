/*
 * Shows a red envelope message inside a chat bubble. The layout is inflated into this view once;
 * then bindEnvelope fills in the greeting line and picks the action label from the message's
 * expiry, its single or group type, its sender and its grab state. The label choices follow the
 * same cases RedEnvelopeHelper.openRedEnvelope uses to decide what a tap does.
 */
package com.selnotro.atwork.modules.wallet.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.wallet.envelope.RedEnvelopeHelper;

public class RedEnvelopeInChatView extends RelativeLayout {
    private TextView congratulationsText;
    private TextView handleText;

    public RedEnvelopeInChatView(Context context) {
        super(context);
        initViews();
    }

    public RedEnvelopeInChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout to this view, so findViewById on
        // the result searches this view's children.
        View redEnvelope = inflater.inflate(R.layout.component_red_envelope_in_chat, this);

        congratulationsText = (TextView) redEnvelope.findViewById(R.id.tv_congratulations);
        handleText = (TextView) redEnvelope.findViewById(R.id.tv_handle_red_envelope);
    }

    public void bindEnvelope(RedEnvelopeMessage redEnvelopeMessage) {
        // An empty remark falls back to the default congratulations hint.
        if (StringUtils.isEmpty(redEnvelopeMessage.mRemark)) {
            congratulationsText.setText(RedEnvelopeHelper.getCongratulationsHint());
        } else {
            congratulationsText.setText(redEnvelopeMessage.mRemark);
        }
        updateActionText(redEnvelopeMessage);
    }

    /**
     * Expired envelopes take the check label. For a single envelope, the sender sees
     * red_envelope_had_been_grabbed once it is taken and the check label before that; other users
     * see the check label once it is taken and click_to_gain before. A message of neither type
     * leaves handleText unchanged.
     */
    private void updateActionText(RedEnvelopeMessage redEnvelopeMessage) {
        if (redEnvelopeMessage.mRedEnvelopeExpired) {
            setViewClickCheckText(redEnvelopeMessage);
        } else if (redEnvelopeMessage.isSingleEnvelope()) {
            if (User.isLoginUser(AtworkApplication.appContext, redEnvelopeMessage.from)) {
                if (redEnvelopeMessage.mSnappedUp) {
                    handleText.setText(R.string.red_envelope_had_been_grabbed);
                } else {
                    setViewClickCheckText(redEnvelopeMessage);
                }
            } else {
                if (redEnvelopeMessage.mSnappedUp) {
                    setViewClickCheckText(redEnvelopeMessage);
                } else {
                    handleText.setText(R.string.click_to_gain);
                }
            }
        } else if (redEnvelopeMessage.isGroupEnvelope()) {
            if (redEnvelopeMessage.mSnappedUp) {
                handleText.setText(R.string.red_envelope_had_been_grabbed_out);
            } else {
                // Zero or less means this user has not grabbed a share yet, so the gain label is
                // shown; a positive amount leads to the check label.
                if (0 >= redEnvelopeMessage.mGrabbedMoney) {
                    handleText.setText(R.string.click_to_gain);
                } else {
                    setViewClickCheckText(redEnvelopeMessage);
                }
            }
        }
    }

    private void setViewClickCheckText(RedEnvelopeMessage redEnvelopeMessage) {
        if (RedEnvelopeHelper.isSelfSentEnvelope(redEnvelopeMessage)) {
            handleText.setText(R.string.click_to_check);
        } else {
            handleText.setText(R.string.click_to_check);
        }
    }
}
