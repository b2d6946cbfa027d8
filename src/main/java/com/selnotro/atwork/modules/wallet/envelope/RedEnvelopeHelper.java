/*
 * Wallet helpers for red envelope messages: currency naming, money formatting, and tap handling
 * that either opens the detail screen or requests a grab. openRedEnvelope chooses between the two
 * from the message's expiry, type, sender and grab state. grabEnvelope calls WalletTasks, and its
 * result updates the message through updateGrabbedMoney, markAsGrabbed or markAsExpired before a
 * dialog, the detail screen or a toast is shown. Each of those three updaters changes the given
 * message and any matching copy in MessageListCache, stores it through ChatMessageService and
 * refreshes the chat list, so the bubble labels follow the new state.
 */
package com.selnotro.atwork.modules.wallet.envelope;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.wallet.responseJson.GrabRedEnvelopeResponseJson;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.locale.LocaleUtils;
import com.selnotro.atwork.modules.chat.messaging.ChatHelper;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.fragment.GrabRedEnvelopeDialogFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtils;
import com.velbevan.cache.MessageListCache;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.wallet.manager.WalletTasks;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class RedEnvelopeHelper {

    /**
     * Falls back to the coin string resource when the configured name for the current locale is
     * empty.
     */
    public static String getCurrencyNameOrDefault() {
        String currencyName = getCurrencyName();
        if (StringUtils.isEmpty(currencyName)) {
            currencyName = AtworkApplication.getResourceString(R.string.coin);
        }
        return currencyName;
    }

    public static String getCurrencyName() {
        // Chinese locales read the Chinese name from AppConfig, and every other locale reads the
        // English one.
        if (LocaleUtils.isChineseLocale(AtworkApplication.appContext)) {
            return AppConfig.getInstance().getCurrencyNameZh();
        } else {
            return AppConfig.getInstance().getCurrencyNameEn();
        }
    }

    public static boolean isSelfSentEnvelope(RedEnvelopeMessage redEnvelopeMessage) {
        // True only for group envelopes sent by the logged-in user; a single envelope from that
        // user returns false.
        return redEnvelopeMessage.isGroupEnvelope() && User.isLoginUser(AtworkApplication.appContext, redEnvelopeMessage.from);
    }

    public static void openRedEnvelope(Fragment fragment, RedEnvelopeMessage redEnvelopeMessage) {


        // An expired envelope is never grabbed: only a user who is not the sender and has grabbed
        // nothing gets the expired toast, and everyone else gets the detail screen.
        if (redEnvelopeMessage.mRedEnvelopeExpired) {
            if (0 >= redEnvelopeMessage.mGrabbedMoney && !User.isLoginUser(AtworkApplication.appContext, redEnvelopeMessage.from)) {
                ToastUtils.showToast(R.string.red_envelope_expired);
            } else {
                startDetailActivity(fragment, redEnvelopeMessage);
            }
            return;
        }


        // The sender of a single envelope always gets details; any other user grabs it until it is
        // snapped up.
        if (redEnvelopeMessage.isSingleEnvelope()) {
            if (User.isLoginUser(AtworkApplication.appContext, redEnvelopeMessage.from)) {
                startDetailActivity(fragment, redEnvelopeMessage);
            } else {
                if (redEnvelopeMessage.mSnappedUp) {
                    startDetailActivity(fragment, redEnvelopeMessage);
                } else {
                    grabEnvelope(fragment, redEnvelopeMessage);
                }
            }
        } else if (redEnvelopeMessage.isGroupEnvelope()) {
            if (redEnvelopeMessage.mSnappedUp) {
                startDetailActivity(fragment, redEnvelopeMessage);
            } else {
                // A positive grabbed amount means this user already has a share, so details open
                // instead of a second grab; a message that is neither single nor group does
                // nothing.
                if (0 >= redEnvelopeMessage.mGrabbedMoney) {
                    grabEnvelope(fragment, redEnvelopeMessage);
                } else {
                    startDetailActivity(fragment, redEnvelopeMessage);
                }
            }
        }
    }

    private static void startDetailActivity(Fragment fragment, RedEnvelopeMessage redEnvelopeMessage) {
        Intent intent = RedEnvelopeDetailActivity.newIntent(fragment.getActivity(), redEnvelopeMessage);
        fragment.startActivity(intent);
    }

    public static String getCongratulationsHint() {
        return AtworkApplication.getResourceString(R.string.give_red_envelope_congratulations_hint);
    }

    public static void grabEnvelope(Fragment fragment, RedEnvelopeMessage redEnvelopeMessage) {
        // The loading dialog is dismissed first in both callbacks, before any dialog, screen or
        // toast follows.
        LoadingController loadingController = new LoadingController(fragment.getActivity());
        loadingController.show();
        WalletTasks.grabRedEnvelope(redEnvelopeMessage.mTransactionId, new ApiCallback<GrabRedEnvelopeResponseJson>() {
            @Override
            public void onSuccess(GrabRedEnvelopeResponseJson responseJSON) {
                loadingController.dismiss();
                // The amount is stored on the message before the message is handed to the grab
                // dialog.
                long grabbedMoney = responseJSON.result.amount;
                updateGrabbedMoney(redEnvelopeMessage, grabbedMoney);
                showGrabDialog(fragment, redEnvelopeMessage);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loadingController.dismiss();
                // Three error codes are handled here: one marks the envelope snapped up and still
                // shows the grab dialog, one opens details, and one marks it expired and shows a
                // toast; every other code goes to ErrorHandler.
                if (207043 == errorCode) {
                    markAsGrabbed(redEnvelopeMessage);
                    showGrabDialog(fragment, redEnvelopeMessage);
                } else if (207042 == errorCode) {
                    startDetailActivity(fragment, redEnvelopeMessage);
                } else if (207040 == errorCode) {
                    markAsExpired(redEnvelopeMessage);
                    ToastUtils.showToast(R.string.red_envelope_expired);
                } else {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }

            }
        });
    }

    private static void showGrabDialog(Fragment fragment, RedEnvelopeMessage redEnvelopeMessage) {
        GrabRedEnvelopeDialogFragment grabRedEnvelopeDialogFragment = new GrabRedEnvelopeDialogFragment();
        grabRedEnvelopeDialogFragment.setRedEnvelopeMessage(redEnvelopeMessage);
        grabRedEnvelopeDialogFragment.show(fragment.getChildFragmentManager(), "grabRedEnvelope");
    }

    public static String formatMoney(long money) {
        // Money is in hundredths and FLOOR rounding never rounds up: 1250 gives "12.50", 100 gives
        // "1.00".
        DecimalFormat format = new DecimalFormat("0.00");
        format.setRoundingMode(RoundingMode.FLOOR);
        return format.format(money / 100.0);
    }

    public static void updateGrabbedMoney(RedEnvelopeMessage redEnvMsg, long grabbedMoney) {
        // The passed message and the cached list copy may be different objects, so both are
        // updated before the message is stored.
        redEnvMsg.setGrabbedMoney(grabbedMoney);
        PostMessage pullMessage = MessageListCache.getInstance().findMessage(redEnvMsg);
        if (null != pullMessage) {
            ((RedEnvelopeMessage) pullMessage).setGrabbedMoney(grabbedMoney);
        }

        // Storing and then refreshing makes the chat list rebind and pick up the new amount.
        ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, redEnvMsg);
        ChatHelper.refreshMessageList();
    }

    /**
     * Same three steps as updateGrabbedMoney, with the snapped-up flag in place of the amount.
     */
    public static void markAsGrabbed(RedEnvelopeMessage redEnvelopeMessage) {
        redEnvelopeMessage.markSnappedUp();
        PostMessage pullMessage = MessageListCache.getInstance().findMessage(redEnvelopeMessage);
        if (null != pullMessage) {
            ((RedEnvelopeMessage) pullMessage).markSnappedUp();
        }

        ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, redEnvelopeMessage);
        ChatHelper.refreshMessageList();
    }

    /**
     * Same steps for the expired flag; after this, openRedEnvelope takes the expired branch for
     * the message and does not request a grab.
     */
    public static void markAsExpired(RedEnvelopeMessage redEnvelopeMessage) {
        redEnvelopeMessage.markExpired();
        PostMessage pullMessage = MessageListCache.getInstance().findMessage(redEnvelopeMessage);
        if (null != pullMessage) {
            ((RedEnvelopeMessage) pullMessage).markExpired();
        }

        ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, redEnvelopeMessage);
        ChatHelper.refreshMessageList();
    }
}
