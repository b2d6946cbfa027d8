/*
 * Shows a gesture-password settings screen: a title bar with a back arrow, and a list whose rows
 * come from a string-array resource and are drawn by GestureCodeAdapter. Views and the back
 * listener are wired in onViewCreated. The adapter is built later in onActivityCreated, which runs
 * after onViewCreated, so listView is already set by then. Going back closes the host activity
 * with a left-to-right slide. Results delivered to this fragment switch the gesture code setting
 * in OrgManager and AccountManager, then redraw the list.
 */
package com.selnotro.atwork.modules.gesturecode.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.modules.gesturecode.adapter.GestureCodeAdapter;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GestureCodeManagerFragment extends BaseFragment{

    private static final String TAG = GestureCodeManagerFragment.class.getSimpleName();


    /**手势密码项列表*/
    private String[] gestureItems;

    /* UI */
    private ImageView backButton;
    private TextView titleView;
    private ListView listView;
    private GestureCodeAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_code_manager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        bindListeners();

        titleView.setText(R.string.gesture_password_manager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        gestureItems = getResources().getStringArray(R.array.gesture_code_manager_array);
        // The adapter is assigned only here, and onActivityResult dereferences it, so it relies on
        // this step having run first.
        adapter = new GestureCodeAdapter(this, gestureItems);
        listView.setAdapter(adapter);
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title_bar_common_title);
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        listView = (ListView) view.findViewById(R.id.list);

        // A null divider removes the lines drawn between rows.
        listView.setDivider(null);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> args = new ArrayList<>();
                args.add(v);
                // Before the back action runs, the click is reported to
                // MobileDispatcher.monitorListener. The report carries the view plus a fixed
                // class, method and signature description.
                MobileDispatcher.monitorListener(args,
                        "com/selnotro/atwork/modules/gesturecode/fragment/GestureCodeManagerFragment$$Lambda$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                onBackClicked(v);
            }
        });
    }

    void onBackClicked(View v) {
        onBackPressed();
    }

    @Override
    protected boolean onBackPressed() {
        mActivity.finish();
        // The transition is set directly after finish so that this slide replaces the default exit
        // animation for that finish.
        mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result changes settings. Request code 1 turns the gesture code off and
        // resets mLastCodeLockTime to -1. Request code 0 turns it on and sets mIsInitOpenCodeLock.
        // Any other code leaves both managers untouched.
        if(Activity.RESULT_OK == resultCode){
            if(1 == requestCode){
                OrgManager.getInstance().setGestureCodeEnabled(mActivity, false);
                AccountManager.getInstance().mLastCodeLockTime = -1L;
            }else if(requestCode == 0){
                OrgManager.getInstance().setGestureCodeEnabled(mActivity, true);
                AccountManager.getInstance().mIsInitOpenCodeLock = true;
            }
        }

        // This runs after every result, including cancelled ones and unknown request codes, so the
        // rows are always rebound.
        adapter.notifyDataSetChanged();
    }
}
