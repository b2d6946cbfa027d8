/*
 * Lists the contacts whose sync failed and opens a contact's profile when its row is tapped.
 * onCreateView builds the list view, an adapter over the shared items list, and the back and row
 * listeners. onActivityCreated then fills items from the serialized list in the arguments and puts
 * the count in the title. A row tap looks the user up by id and domain through UserManager, then
 * starts PersonalInfoActivity on success or passes the error to ErrorHandler.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.activity.SyncContactFailedActivity;
import com.selnotro.atwork.modules.contact.adapter.ContactItemAdapter;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;

public class SyncContactFailedFragment extends BaseFragment {

    private static final String TAG = SyncContactFailedFragment.class.getSimpleName();

    /**
     * The adapter is built over this instance and only refreshed with notifyDataSetChanged, so the
     * list is refilled in place and never reassigned.
     */
    private ArrayList<ShowListItem> items = new ArrayList();

    private ListView mListView;
    private ContactItemAdapter adapter;

    private TextView titleView;
    private ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sync_contact_failed, container, false);
        mListView = v.findViewById(R.id.lv_record_sync_failed);
        titleView = v.findViewById(R.id.title_bar_common_title);
        backButton = v.findViewById(R.id.title_bar_common_back);
        adapter = new ContactItemAdapter(getActivity(), items);
        mListView.setAdapter(adapter);
        // Bound here, after backButton and mListView have been found, because bindListeners uses
        // both.
        bindListeners();
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments the list stays empty and the title keeps the text from the layout.
        if (bundle == null) {
            return;
        }

        ArrayList<ShowListItem> showListItems = (ArrayList<ShowListItem>) bundle.getSerializable(SyncContactFailedActivity.EXTRA_SYNC_FAILED_LIST);
        // Cleared first so that a repeated onActivityCreated call does not add the same rows
        // twice.
        items.clear();
        items.addAll(showListItems);

        // The row count is the format argument: three failed contacts format sync_fail_record with
        // 3.
        titleView.setText(getString(R.string.sync_fail_record, items.size()));
        adapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        backButton.setOnClickListener(SyncContactFailedBackListener.create(this));
        mListView.setOnItemClickListener(SyncContactFailedItemListener.create(this));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    void onBackClicked(View v) {
        finish();
    }

    /**
     * Position i indexes items directly, which lines up with the rows because the adapter shows
     * this same list.
     */
    void onItemClicked(AdapterView<?> adapterView, View view, int i, long l) {
        ShowListItem showListItem = items.get(i);
        // The lookup is asynchronous. On success, the profile activity is started from whatever
        // getActivity() returns when the result arrives.
        UserManager.getInstance().fetchUserById(mActivity, showListItem.getId(), showListItem.getDomainId(), new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                startActivity(PersonalInfoActivity.newIntent(getActivity(), user));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    @Override
    protected boolean onBackPressed() {
        // Closes through BaseFragment.finish, the same path the title-bar back button takes.
        finish();
        return false;
    }
}
