package com.selnotro.atwork.modules.bing.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.selnotro.atwork.modules.bing.adapter.BingSelectListAdapter;
import com.selnotro.atwork.modules.bing.model.BingModel;
import com.selnotro.atwork.modules.bing.model.BingSelectMode;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The receivers of a bing split into those who confirmed it (Read) and those who have not yet
 * (Unread), one tab each. Tapping a receiver opens the profile.
 */
public class ReadUnreadFilter extends BaseFragment {

    public enum Value {
        Read,
        Unread
    }

    private TextView readTab;
    private TextView unreadTab;
    private TextView emptyView;

    private BingModel bingModel;
    private Value value = Value.Unread;

    private final List<ShowListItem> shownMembers = new ArrayList<>();
    private BingSelectListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bing_read_unread, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleView = view.findViewById(R.id.title_bar_common_title);
        titleView.setText(R.string.bing_read_unread_title);
        view.findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
        readTab = view.findViewById(R.id.tv_read);
        unreadTab = view.findViewById(R.id.tv_unread);
        emptyView = view.findViewById(R.id.tv_empty);
        RecyclerView listView = view.findViewById(R.id.rv_contact_list);

        adapter = new BingSelectListAdapter(getActivity(), shownMembers, BingSelectMode.SHOW);
        adapter.setSelectListener(this::onMemberClick);
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        listView.setAdapter(adapter);

        readTab.setOnClickListener(v -> showMembers(Value.Read));
        unreadTab.setOnClickListener(v -> showMembers(Value.Unread));

        Bundle arguments = getArguments();
        if (null != arguments) {
            Value argument = (Value) arguments.getSerializable("DATA_READ_UNREAD");
            if (null != argument) {
                value = argument;
            }
            BingManager.getInstance().loadBing(getActivity(), arguments.getString("DATA_BING_ROOM_ID"), this::onBingLoaded);
        }
    }

    void onBingLoaded(BingModel bing) {
        if (null == bing || !isAdded()) {
            return;
        }
        bingModel = bing;
        showMembers(value);
    }

    /**
     * Read: the receivers no longer waiting to confirm; Unread: the ones still waiting.
     */
    private void showMembers(Value value) {
        this.value = value;
        if (null == bingModel) {
            return;
        }
        List<ShowListItem> read = new ArrayList<>();
        List<ShowListItem> unread = new ArrayList<>();
        for (BingMember member : bingModel.mMemberList) {
            if (bingModel.mUnhandledUserIds.contains(member.mUserId)) {
                unread.add(member);
            } else {
                read.add(member);
            }
        }
        readTab.setText(getString(R.string.bing_confirmed_count, read.size()));
        unreadTab.setText(getString(R.string.bing_unconfirmed_count, unread.size()));
        int selected = ContextCompat.getColor(getActivity(), R.color.common_blue_bg);
        int normal = ContextCompat.getColor(getActivity(), R.color.light_black);
        readTab.setTextColor(Value.Read == value ? selected : normal);
        unreadTab.setTextColor(Value.Unread == value ? selected : normal);

        shownMembers.clear();
        shownMembers.addAll(Value.Read == value ? read : unread);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(shownMembers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void onMemberClick(int position) {
        ShowListItem member = shownMembers.get(position);
        UserManager.getInstance().fetchUserById(getActivity(), member.getId(), member.getDomainId(), new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                if (isAdded()) {
                    startActivity(PersonalInfoActivity.newIntent(getActivity(), user));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }
}
