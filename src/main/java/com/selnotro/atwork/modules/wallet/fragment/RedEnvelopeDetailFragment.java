/*
 * Shows the details of one red envelope message. The header holds the sender's name and avatar,
 * the envelope kind, the current user's grabbed amount and the remark; below it is a list of
 * grabbed records loaded from WalletTasks.queryRedEnvelopeGainDetail. The message comes from the
 * fragment arguments, and the grabbed amount and the all-grabbed state are written back through
 * RedEnvelopeHelper. A discussion envelope sent by the logged-in user and not yet fully grabbed
 * shows a resend bar. Resending dispatches the message again, and the local broadcast from
 * sendResendSuccessBroadcast then persists it and closes the loading dialog.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevan.cache.MessageListCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.wallet.request.EnvelopeIdRequest;
import com.selnotro.atwork.api.sdk.wallet.responseJson.QueryRedEnvelopeGainDetailResponseJson;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.manager.model.ContactRequest;
import com.selnotro.atwork.infrastructure.model.reward.RewardMode;
import com.selnotro.atwork.infrastructure.model.reward.RewardRecord;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeMessage;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.chat.dispatch.ChatMessageHandler;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;
import com.selnotro.atwork.modules.wallet.activity.MyWalletActivity;
import com.selnotro.atwork.modules.wallet.adapter.GrabRedEnvelopeInfoAdapter;
import com.selnotro.atwork.modules.wallet.manager.WalletTasks;
import com.selnotro.atwork.modules.wallet.envelope.RedEnvelopeHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.DisplayNameUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.modules.chat.dispatch.ChatListManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包详情界面
 */
public class RedEnvelopeDetailFragment extends BaseFragment {

    private View titleBar;
    private RecyclerView grabbedListView;
    private ImageView backButton;
    private TextView titleView;

    /**
     * One dialog is shared by the detail load and the resend. The load dismisses it in its
     * callbacks, while the resend dismisses it only when the success broadcast arrives.
     */
    private LoadingController loadingDialog;

    private View headerView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView actionView;
    private TextView moneyView;
    private TextView unitView;
    private TextView congratulationsView;

    private View bottomLineView;
    private TextView checkAccountView;
    private FrameLayout notifyContainer;
    private TextView notifyView;

    private TextView grabbedStatusView;

    /**
     * Set from the arguments in initData. Nearly every later step dereferences it, so it must be
     * set before initTitle, initRecyclerView and loadGainDetail run.
     */
    private RedEnvelopeMessage redEnvelopeMessage;
    /**
     * This is the same list instance the adapter holds, so adding to it and calling
     * notifyDataSetChanged refreshes the rows.
     */
    private List<RewardRecord> grabbedList;
    private GrabRedEnvelopeInfoAdapter adapter;

    /**
     * Acts only on the resend-success action: the filter in registerReceiver2 carries just that
     * action, and the equals check ignores any other intent.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_RED_ENVELOPE_RE_SEND_SUCCESSFULLY".equals(intent.getAction())) {
                persistMessage();
                loadingDialog.dismiss();
                toast(R.string.send_success);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_red_envelope_detail, container, false);
        bindViews(view);
        bindListeners();
        // The receiver is registered here and unregistered in onDestroyView, so it is active only
        // while the view exists.
        registerReceiver2();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. initData sets redEnvelopeMessage and grabbedList, which initTitle and
        // initRecyclerView read, and loadGainDetail's callback uses the adapter that
        // initRecyclerView builds.
        initData();
        initTitle();
        initRecyclerView();
        loadGainDetail();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver2();
    }

    /**
     * Runs after a resend succeeds. It copies the new deliveryTime onto the cached copy of this
     * message if the cache holds one, then inserts the message through ChatMessageService and
     * updates its chat list entry.
     */
    private void persistMessage() {
        PostMessage findMessage = MessageListCache.getInstance().findMessage(redEnvelopeMessage);
        if (findMessage != null) {
            findMessage.deliveryTime = redEnvelopeMessage.deliveryTime;
        }
        ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, redEnvelopeMessage);
        ChatListManager.updateMessage(redEnvelopeMessage);
    }

    private void bindViews(View rootView) {
        titleBar = rootView.findViewById(R.id.v_title_bar_common);

        backButton = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        titleView = (TextView) rootView.findViewById(R.id.title_bar_common_title);

        grabbedListView = (RecyclerView) rootView.findViewById(R.id.rv_grabbed_info);
        bottomLineView = rootView.findViewById(R.id.v_line_bottom);

        notifyContainer = (FrameLayout) rootView.findViewById(R.id.fl_notify_red_envelope);
        notifyView = (TextView) rootView.findViewById(R.id.tv_notify_red_envelope);

        bindHeaderViews();

        // Created once per view and reused by both loadGainDetail and onResendClick.
        loadingDialog = new LoadingController(getActivity());

    }

    private void bindHeaderViews() {
        // Inflated without a parent, because it becomes the adapter's header in initRecyclerView
        // rather than part of the fragment layout.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_red_envelope_detail_header, null);

        avatarView = (ImageView) headerView.findViewById(R.id.iv_avatar);
        nameView = (TextView) headerView.findViewById(R.id.tv_name);
        actionView = (TextView) headerView.findViewById(R.id.tv_action);
        moneyView = (TextView) headerView.findViewById(R.id.tv_money_info);
        unitView = (TextView) headerView.findViewById(R.id.tv_unit);
        congratulationsView = (TextView) headerView.findViewById(R.id.tv_congratulations);

        checkAccountView = (TextView) headerView.findViewById(R.id.tv_check_account);
        grabbedStatusView = (TextView) headerView.findViewById(R.id.tv_grabbed_status);
    }

    private void registerReceiver2() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_RED_ENVELOPE_RE_SEND_SUCCESSFULLY");
        // Uses the application context's LocalBroadcastManager, the same one
        // sendResendSuccessBroadcast sends on, so only in-process broadcasts reach the receiver.
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver2() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(receiver);
    }

    private void bindListeners() {
        checkAccountView.setOnClickListener(RedEnvelopeWalletClickListener.create(this));
        backButton.setOnClickListener(RedEnvelopeDetailBackClickListener.create(this));
        notifyView.setOnClickListener(RedEnvelopeDetailResendClickListener.create(this));
    }

    /**
     * Opens MyWalletActivity. RedEnvelopeWalletClickListener, set on the check-account view, calls
     * this.
     */
    void onWalletClick(View v) {
        startActivity(MyWalletActivity.newIntent(getActivity()));
    }

    void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Stamps a fresh delivery time before dispatching and leaves the dialog showing; the receiver
     * dismisses it once the resend-success broadcast is sent.
     */
    void onResendClick(View v) {
        loadingDialog.show();
        redEnvelopeMessage.deliveryTime = DateUtils.getCurrentTimeWithOffset();
        ChatMessageHandler.dispatch(null, redEnvelopeMessage);
    }

    private void initData() {
        grabbedList = new ArrayList<>();
        Bundle arg = getArguments();
        if (null != arg) {
            // The message is expected under the key DATA_RED_ENVELOPE_MESSAGE as a Serializable
            // RedEnvelopeMessage; a value of any other type makes the cast throw.
            redEnvelopeMessage = (RedEnvelopeMessage) arg.getSerializable("DATA_RED_ENVELOPE_MESSAGE");
        }
    }

    private void initRecyclerView() {
        adapter = new GrabRedEnvelopeInfoAdapter(redEnvelopeMessage, grabbedList);

        // The header takes the first adapter position, ahead of the grabbed records.
        adapter.addHeaderView(headerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        grabbedListView.setLayoutManager(layoutManager);
        grabbedListView.setAdapter(adapter);
    }

    private void initTitle() {
        titleBar.setBackgroundColor(Color.parseColor("#C73E41"));
        backButton.setImageResource(R.mipmap.icon_back_white);
        titleView.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.white));
        bottomLineView.setVisibility(View.GONE);
        titleView.setText(R.string.red_envelop);

        unitView.setText(RedEnvelopeHelper.getCurrencyNameOrDefault());

        // EQUIVALENT maps to the normal label and RANDOM to the lucky label; any other mode leaves
        // the text from the layout.
        if (RewardMode.EQUIVALENT == redEnvelopeMessage.mRedEnvelopeRule) {
            actionView.setText(R.string.normal_red_envelope);
        } else if (RewardMode.RANDOM == redEnvelopeMessage.mRedEnvelopeRule) {
            actionView.setText(R.string.lucky_red_envelope);
        }

        // Waits for the first pre-draw, when the notify container has a measured height, and pads
        // the bottom of the list by that height. It then removes itself so it runs only once, and
        // returns false to cancel that draw pass.
        notifyContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                grabbedListView.setPadding(0, 0, 0, notifyContainer.getHeight());
                notifyContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        updateSenderName();

        AvatarLoader.showUserAvatar(avatarView, redEnvelopeMessage.from, redEnvelopeMessage.mFromDomain, false, true);

        updateMoneyView();

        congratulationsView.setText(redEnvelopeMessage.mRemark);
    }


    /**
     * A grabbed amount of zero or less hides the amount, the unit and the wallet link together.
     * For example, 0 hides all three, while a positive amount shows them with the value formatted
     * by RedEnvelopeHelper.
     */
    private void updateMoneyView() {
        if (0 >= redEnvelopeMessage.mGrabbedMoney) {
            moneyView.setVisibility(View.GONE);
            unitView.setVisibility(View.GONE);
            checkAccountView.setVisibility(View.GONE);

        } else {
            moneyView.setText(RedEnvelopeHelper.formatMoney(redEnvelopeMessage.mGrabbedMoney));

            moneyView.setVisibility(View.VISIBLE);
            unitView.setVisibility(View.VISIBLE);
            checkAccountView.setVisibility(View.VISIBLE);

        }
    }

    private void updateSenderName() {

        // For discussion chats the message's to field is added as the discussion id;
        // DisplayNameUtils then writes the name into nameView.
        ContactRequest contactRequest = ContactRequest.newRequest().setUserId(redEnvelopeMessage.from).setDomainId(redEnvelopeMessage.mFromDomain).setTextView(nameView);
        if (redEnvelopeMessage.isDiscussionChat()) {
            contactRequest.setDiscussionId(redEnvelopeMessage.to);
        }

        DisplayNameUtils.showName(contactRequest);

    }

    private void loadGainDetail() {
        EnvelopeIdRequest redEnvelopeIdReq = EnvelopeIdRequest.create()
                .setEnvelopeId(redEnvelopeMessage.mTransactionId);


        // The dialog is shown for the request, and both callbacks dismiss it.
        loadingDialog.show();

        WalletTasks.queryRedEnvelopeGainDetail(redEnvelopeIdReq, new ApiCallback<QueryRedEnvelopeGainDetailResponseJson.GainDetail>() {
            @Override
            public void onSuccess(QueryRedEnvelopeGainDetailResponseJson.GainDetail resultObject) {
                loadingDialog.dismiss();

                // The money is filled before the list is refreshed, and markSnappedUp runs last
                // because it only updates local state.
                fillGrabbedMoney(resultObject);

                updateStatusText(resultObject);

                if (shouldShowNotify(resultObject)) {
                    notifyContainer.setVisibility(View.VISIBLE);
                } else {
                    notifyContainer.setVisibility(View.GONE);
                }

                // Appends the members to the shared list. The list starts empty in initData, so
                // after one load it holds exactly the returned members.
                grabbedList.addAll(resultObject.members);
                adapter.notifyDataSetChanged();

                markSnappedUp(resultObject);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                // On failure the status line is hidden, and the list and notify bar stay as they
                // were.
                grabbedStatusView.setVisibility(View.GONE);
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    private boolean shouldShowNotify(QueryRedEnvelopeGainDetailResponseJson.GainDetail resultObject) {

        // True only when all three conditions hold: the message is a discussion chat, the
        // logged-in user sent it, and not every share has been taken.
        if (redEnvelopeMessage.isDiscussionChat()
                && User.isLoginUser(AtworkApplication.appContext, redEnvelopeMessage.from)
                && !isAllGrabbed(resultObject)) {
            return true;
        }

        return false;
    }


    /**
     * For example, mCount 5 with 3 members gives "3/5" plus the total amount and currency, while 5
     * members switches to the grabbed-out text with the amount and currency.
     */
    private void updateStatusText(QueryRedEnvelopeGainDetailResponseJson.GainDetail resultObject) {
        if (isAllGrabbed(resultObject)) {
            grabbedStatusView.setText(getStrings(R.string.red_envelope_grabbed_out_status, RedEnvelopeHelper.formatMoney(resultObject.amount), RedEnvelopeHelper.getCurrencyNameOrDefault()));
        } else {
            grabbedStatusView.setText(getStrings(R.string.discussion_red_envelope_grabbed_status, resultObject.members.size() + "/" + resultObject.mCount, RedEnvelopeHelper.formatMoney(resultObject.amount), RedEnvelopeHelper.getCurrencyNameOrDefault()));
        }
        grabbedStatusView.setVisibility(View.VISIBLE);
    }

    private boolean isAllGrabbed(QueryRedEnvelopeGainDetailResponseJson.GainDetail resultObject) {
        // Uses >= so that a member count above mCount still counts as all grabbed. For example, 3
        // of 3 and 4 of 3 are true, and 2 of 3 is false.
        return resultObject.members.size() >= resultObject.mCount;
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    /**
     * 修改红包信息在本地为`全部收取`
     *
     * @param resultObject 红包总览信息
     */
    private void markSnappedUp(QueryRedEnvelopeGainDetailResponseJson.GainDetail resultObject) {
        // A message that is already flagged is left alone, so the helper writes the flag only on a
        // load that first finds the envelope full.
        if (redEnvelopeMessage.mSnappedUp) {
            return;
        }

        if (isAllGrabbed(resultObject)) {
            RedEnvelopeHelper.markAsGrabbed(redEnvelopeMessage);
        }
    }

    private void fillGrabbedMoney(QueryRedEnvelopeGainDetailResponseJson.GainDetail resultObject) {
        // A positive stored amount is kept and no lookup is made; only a zero or negative amount
        // is replaced from the server's record for the current user.
        if (0 < redEnvelopeMessage.mGrabbedMoney) {
            return;
        }

        RewardRecord grabbedRedEnvelope = resultObject.findCurrentUserMember(AtworkApplication.appContext);

        if (null != grabbedRedEnvelope) {
            redEnvelopeMessage.mGrabbedMoney = grabbedRedEnvelope.amount;
            // Persists the new amount through RedEnvelopeHelper, then refreshes the header, which
            // shows the amount only if it is positive.
            RedEnvelopeHelper.updateGrabbedMoney(redEnvelopeMessage, redEnvelopeMessage.mGrabbedMoney);

            updateMoneyView();
        }
    }

    /**
     * Sends the resend-success action on the application's LocalBroadcastManager; every instance
     * whose view is alive then persists its message, dismisses its dialog and toasts.
     */
    public static void sendResendSuccessBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent("ACTION_RED_ENVELOPE_RE_SEND_SUCCESSFULLY"));
    }
}
