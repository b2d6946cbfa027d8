package com.selnotro.atwork.modules.bing.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.chat.search.ChatSearchManager;
import com.selnotro.atwork.modules.contact.adapter.ContactSearchAdapter;
import com.selnotro.atwork.utils.KeyboardUtil;

import java.util.List;

/**
 * Searches the stored bings and replies: by the typed text the senders with matching bings and the
 * matching bings/replies; a sender opens the bings with that contact; a bing opens its detail.
 * Back from a contact's bings returns to the overview.
 */
public class BingSearchFragment extends DialogFragment {

    private EditText searchEdit;
    private ImageView clearView;
    private ListView resultList;
    private ContactSearchAdapter searchAdapter;

    private String searchKey = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bing_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchEdit = view.findViewById(R.id.et_search);
        clearView = view.findViewById(R.id.iv_clear);
        resultList = view.findViewById(R.id.lv_search_result);
        TextView cancelView = view.findViewById(R.id.tv_cancel);

        searchAdapter = new ContactSearchAdapter(getActivity());
        resultList.setAdapter(searchAdapter);

        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                search(s.toString());
            }
        });
        clearView.setOnClickListener(v -> searchEdit.setText(""));
        cancelView.setOnClickListener(v -> dismissSearch());
        resultList.setOnItemClickListener(this::onResultClick);

        getDialog().setOnKeyListener(this::onDialogKey);
    }

    void search(String key) {
        searchKey = key;
        searchAdapter.clear();
        searchAdapter.setKey(key);
        if (StringUtils.isEmpty(key)) {
            clearView.setVisibility(View.GONE);
            return;
        }
        clearView.setVisibility(View.VISIBLE);
        ChatSearchManager.getInstance().searchContacts(AtworkApplication.appContext, key, key, this::onContactsFound);
        ChatSearchManager.getInstance().searchMessages(AtworkApplication.appContext, key, key, this::onBingsFound);
    }

    void onContactsFound(String key, List<BingWithContactSearch> contacts) {
        // results of an older search text are dropped
        if (isAdded() && key.equals(searchKey)) {
            searchAdapter.addContactResults(contacts);
        }
    }

    void onBingsFound(String key, List<SearchBingItem> items) {
        if (isAdded() && key.equals(searchKey)) {
            searchAdapter.addBingResults(items);
        }
    }

    void onResultClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = searchAdapter.getItem(position);
        if (item instanceof BingWithContactSearch) {
            final BingWithContactSearch contact = (BingWithContactSearch) item;
            ChatSearchManager.getInstance().searchAllMessages(AtworkApplication.appContext, searchKey, contact.getId(),
                    (key, items) -> showContactBings(contact, key, items));
        } else if (item instanceof SearchBingItem) {
            SearchBingItem bingItem = (SearchBingItem) item;
            KeyboardUtil.hideKeyboard(getActivity(), searchEdit);
            startActivity(BingDetailActivity.newIntent(getActivity(), bingItem.getToId()));
        }
    }

    void showContactBings(BingWithContactSearch contact, String key, List<SearchBingItem> items) {
        if (isAdded() && key.equals(searchKey)) {
            searchAdapter.showBingSearchResult(contact, items);
        }
    }

    boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
            dismissSearch();
            return true;
        }
        return false;
    }

    /**
     * From a contact's bings back to the overview, else the search closes.
     */
    void dismissSearch() {
        if (searchAdapter.isBingLoaded()) {
            searchAdapter.refreshList();
        } else {
            KeyboardUtil.hideKeyboard(getActivity(), searchEdit);
            dismissAllowingStateLoss();
        }
    }
}
