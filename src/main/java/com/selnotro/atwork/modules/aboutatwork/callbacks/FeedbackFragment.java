/*
 * Screen for writing and sending feedback text. onCreateView inflates the layout, then binds
 * views, attaches listeners and sets up the title bar, in that order because the later two steps
 * use the fields that bindViews fills. A text watcher keeps the send button enabled only while the
 * text is non-empty and shows a running count out of 1000. Sending shows a loading controller and
 * calls FeedbackService with the text and the app version name, with this fragment as the
 * callback; its onSuccess or onError dismisses the loader.
 */
package com.selnotro.atwork.modules.aboutatwork.callbacks;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.service2.FeedbackService;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.infrastructure.utils.PackageUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtils;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

public class FeedbackFragment extends BaseFragment implements FeedbackService.SendCallback {
    private static final String TAG = FeedbackFragment.class.getSimpleName();

    private ImageView backView;
    private TextView titleView;
    private TextView rightView;

    private EmojiconEditText editView;
    private TextView numberView;

    /**
     * Set in onAttach and used as the Context for the loading controller, the feedback request and
     * the version lookup, so sending relies on the fragment having been attached.
     */
    private Activity mActivity;
    private LoadingController loadingController;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        bindViews(view);
        setListeners();
        initTitleBar();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    private void setListeners() {
        editView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabled state and colour change together, so the gray colour marks a disabled
                // send button and black an enabled one.
                if (StringUtils.isEmpty(s.toString())) {
                    rightView.setEnabled(false);
                    rightView.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
                } else {
                    rightView.setEnabled(true);
                    rightView.setTextColor(getResources().getColor(R.color.common_item_black));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the StringUtils.countChars value, the same count that
                // onSendClicked checks against 1000; for example, 12 counted characters display as
                // "12/1000".
                int currentNumber = StringUtils.countChars(s.toString());

                String num = String.valueOf(currentNumber);
                String textNum = num + "/1000";
                numberView.setText(textNum);

            }
        });

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list,
                        "com/selnotro/atwork/modules/aboutatwork/fragment/FeedbackFragment$$Lambda$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                FeedbackFragment.this.onBackClicked(v);
            }
        });

        rightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list,
                        "com/selnotro/atwork/modules/aboutatwork/fragment/FeedbackFragment$$Lambda$2", "onClick",
                        "onClick(Landroid/view/View;)V");
                FeedbackFragment.this.onSendClicked(v);
            }
        });
    }

    void onBackClicked(View v) {
        onBackPressed();
    }

    void onSendClicked(View v) {
        String editStr = editView.getText().toString();
        int currentNumber = StringUtils.countChars(editStr);
        // Sends only when the count is between 1 and 1000; a count of 0 or, say, 1001 shows the
        // limit toast instead and leaves the text in place.
        if (currentNumber != 0 && currentNumber <= 1000) {
            // A new controller is created for each send. onSuccess and onError dismiss
            // whichever controller this field holds when the result arrives.
            loadingController = new LoadingController(mActivity);
            loadingController.show();

            FeedbackService.sendFeedback(mActivity, editStr, PackageUtils.getVersionName(mActivity), this);

        } else {
            ToastUtils.showToast(getResources().getString(R.string.feedback_num_limit));

        }
    }

    private void bindViews(View view) {

        backView = (ImageView) view.findViewById(R.id.title_bar_common_back);
        titleView = (TextView) view.findViewById(R.id.title_bar_common_title);

        rightView = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        // The send button starts disabled and gray, and the text watcher enables it once there is
        // text.
        rightView.setEnabled(false);
        rightView.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));

        editView = (EmojiconEditText) view.findViewById(R.id.feedback_edit);

        numberView = (TextView) view.findViewById(R.id.feedback_number_tv);

    }

    private void initTitleBar() {

        titleView.setText(getString(R.string.feedback));

        // The shared title bar's right text view is made visible and relabelled here so it serves
        // as the send button.
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(getString(R.string.send_ok));

    }

    @Override
    public void onSuccess() {
        // On success the loader is dismissed, a success toast is shown and the screen is finished,
        // so the typed text is discarded.
        loadingController.dismiss();
        ToastUtils.showToast(getString(R.string.feedback_success));
        finish();

    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // On failure the screen stays open with the text kept, so the user can press send again.
        loadingController.dismiss();
        ToastUtils.showToast(getString(R.string.feedback_fail));
    }

    @Override
    protected boolean onBackPressed() {
        // Both the title-bar back icon, through onBackClicked, and the fragment's own back
        // handling close the screen here without confirmation, even when unsent text exists.
        finish();
        return false;
    }
}
