/*
 * Searches one cloud disk by file name as the user types and keeps earlier keywords per source id
 * in shared preferences. Each text change searches without saving. The keyboard search action, a
 * history tap or opening a result saves the keyword. Answers come back through
 * DropboxSearchResultCallback into onSearchResult, which drops answers for a keyword no longer
 * current, then sorts and shows the rest. A tapped folder is handed back to the calling activity;
 * a tapped file opens its detail page.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.ChatPushService;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.SharedPreferencesUtils;
import com.selnotro.atwork.modules.dropbox.activity.FileDetailActivity;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxSearchHistoryAdapter;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxSearchResultAdapter;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.KeyboardUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search of one cloud disk by file name, with the keywords searched before (newest first, at most
 * ten) while nothing is typed.
 */
public class DropboxSearchFragment extends BaseFragment {

    /**
     * Preferences file name; the key inside it is mSourceId, so each disk has its own history.
     */
    private static final String SP_FILE = "sp_dropbox_search";
    /**
     * History cap; saveHistory drops the oldest entries above this count.
     */
    private static final int MAX_HISTORY = 10;

    /**
     * The files found for a keyword.
     */
    public interface DropboxSearchCallback {
        void onSearchResult(String keyword, List result);
    }

    private String mDomainId;
    private String mSourceId;
    private Dropbox.SourceType mSourceType;
    private CloudDiskConfig mConfig;

    private EditText mSearchEdit;
    private View mClearView;
    private View mHistoryLayout;
    private ListView mHistoryList;
    private ListView mResultList;
    private TextView mNoResultView;
    private final List<String> mHistory = new ArrayList<>();
    private DropboxSearchHistoryAdapter mHistoryAdapter;
    private DropboxSearchResultAdapter mResultAdapter;
    /**
     * The trimmed keyword last passed to search. onSearchResult compares answers against it, and
     * loadData uses it to choose between history and results.
     */
    private String mKeyword = "";

    /**
     * Kept in a field so the same callback instance forwards every answer to onSearchResult.
     */
    private final DropboxSearchCallback mSearchCallback = (keyword, result) -> onSearchResult(keyword, result);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dropbox_search, container, false);
        Bundle args = getArguments();
        mDomainId = args.getString("KEY_INTENT_DOMAIN_ID");
        mSourceId = args.getString("KEY_INTENT_SOURCE_ID");
        mSourceType = (Dropbox.SourceType) args.getSerializable("KEY_INTENT_SOURCE_TYPE");
        mConfig = (CloudDiskConfig) args.getSerializable("KEY_INTENT_DROPBOX_CONFIG");

        mSearchEdit = (EditText) view.findViewById(R.id.search_edit);
        mClearView = view.findViewById(R.id.search_clear);
        mHistoryLayout = view.findViewById(R.id.search_history_layout);
        mHistoryList = (ListView) view.findViewById(R.id.search_history_list);
        mResultList = (ListView) view.findViewById(R.id.search_result_list);
        mNoResultView = (TextView) view.findViewById(R.id.search_no_result);

        mHistoryAdapter = new DropboxSearchHistoryAdapter(getActivity(), mHistory);
        mHistoryList.setAdapter(mHistoryAdapter);
        mResultAdapter = new DropboxSearchResultAdapter(getActivity());
        mResultList.setAdapter(mResultAdapter);

        mHistoryList.setOnItemClickListener(SearchItemClickListener.create(this));
        view.findViewById(R.id.search_cancel).setOnClickListener(SearchCancelClickListener.create(this));
        mClearView.setOnClickListener(SearchClearKeywordClickListener.create(this));
        view.findViewById(R.id.search_history_clear).setOnClickListener(SearchClearHistoryClickListener.create(this));
        mResultList.setOnItemClickListener(SearchResultItemClickListener.create(this));
        mSearchEdit.setOnFocusChangeListener(SearchFocusChangeListener.create(this));
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mClearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // Every edit starts a search without saving history, so only deliberate searches
                // are remembered.
                search(s.toString().trim(), false);
            }
        });
        mSearchEdit.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts the keyboard's search action or an Enter key event; either one searches the
            // current text and saves it to history.
            if (EditorInfo.IME_ACTION_SEARCH == actionId || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
                search(mSearchEdit.getText().toString().trim(), true);
                KeyboardUtil.hideKeyboard(mSearchEdit);
                return true;
            }
            return false;
        });
        // History is read from preferences on the thread pool rather than during view creation on
        // the main thread.
        ThreadPool.getExecutor().execute(DropboxLoadRunnable.create(this));
        return view;
    }

    /**
     * Reads the keywords searched before (off the main thread).
     */
    void loadData() {
        String stored = SharedPreferencesUtils.getString(getActivity(), SP_FILE, mSourceId, "");
        final List<String> history = new ArrayList<>();
        if (!TextUtils.isEmpty(stored)) {
            // Stored form is the keywords joined by newlines, e.g. "b\na\nc" gives [b, a, c].
            history.addAll(Arrays.asList(stored.split("\n")));
        }
        Activity activity = getActivity();
        if (null != activity) {
            // The list and adapter are changed only on the UI thread. History is shown only if
            // nothing was typed while it loaded.
            activity.runOnUiThread(() -> {
                mHistory.clear();
                mHistory.addAll(history);
                mHistoryAdapter.notifyDataSetChanged();
                showHistory(TextUtils.isEmpty(mKeyword));
            });
        }
    }

    private void saveHistory(String keyword) {
        // Moves a repeated keyword to the top instead of duplicating it: [a, b, c] plus b gives
        // [b, a, c]. An eleventh new keyword removes the last entry, keeping ten.
        mHistory.remove(keyword);
        mHistory.add(0, keyword);
        while (mHistory.size() > MAX_HISTORY) {
            mHistory.remove(mHistory.size() - 1);
        }
        SharedPreferencesUtils.putString(getActivity(), SP_FILE, mSourceId, TextUtils.join("\n", mHistory));
        mHistoryAdapter.notifyDataSetChanged();
    }

    private void showHistory(boolean show) {
        // The history block needs both the history side shown and at least one saved entry. The
        // no-result text is hidden only when history is shown, because onSearchResult sets it
        // otherwise.
        mHistoryLayout.setVisibility(show && !mHistory.isEmpty() ? View.VISIBLE : View.GONE);
        mResultList.setVisibility(show ? View.GONE : View.VISIBLE);
        if (show) {
            mNoResultView.setVisibility(View.GONE);
        }
    }

    private void search(String keyword, boolean remember) {
        mKeyword = keyword;
        // An empty keyword clears the results and returns to history without a request.
        if (TextUtils.isEmpty(keyword)) {
            mResultAdapter.setSearchResults(new ArrayList<>(), "");
            showHistory(true);
            return;
        }
        if (remember) {
            saveHistory(keyword);
        }
        showHistory(false);
        ChatPushService.getInstance().searchDropbox(getActivity(), mDomainId, mSourceType, mSourceId, keyword, DropboxSearchResultCallback.create(mSearchCallback));
    }

    void onSearchResult(String keyword, List result) {
        // an answer to a keyword typed over already is dropped
        if (!isAdded() || !TextUtils.equals(keyword, mKeyword)) {
            return;
        }
        List<Dropbox> files = new ArrayList<>();
        // The raw list is cast item by item to Dropbox.
        for (Object item : result) {
            files.add((Dropbox) item);
        }
        // folders first, then by name
        java.util.Collections.sort(files, DropboxSortComparator.getInstance());
        mResultAdapter.setSearchResults(files, keyword);
        mNoResultView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void onHistoryItemClick(AdapterView<?> parent, View view, int position, long id) {
        String keyword = mHistoryAdapter.getHistoryAt(position);
        // setText already fires the text watcher's unsaved search; the next call repeats it with
        // remember set, so the keyword moves to the top of the history.
        mSearchEdit.setText(keyword);
        mSearchEdit.setSelection(keyword.length());
        search(keyword, true);
    }

    void onSearchItemClick(AdapterView<?> parent, View view, int position, long id) {
        Dropbox dropbox = mResultAdapter.getFileAt(position);
        // Any tapped result, folder or file, saves the current keyword.
        saveHistory(mKeyword);
        KeyboardUtil.hideKeyboard(mSearchEdit);
        if (dropbox.mIsDir) {
            // Folders go back to the caller under KEY_INTENT_SEARCH_DIR_SELECT with RESULT_OK;
            // files open FileDetailActivity with the disk config from the arguments.
            Intent data = new Intent();
            data.putExtra("KEY_INTENT_SEARCH_DIR_SELECT", dropbox);
            mActivity.setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            startActivity(FileDetailActivity.newIntent(getActivity(), dropbox, mConfig));
        }
    }

    /**
     * Cancel: leaves the search.
     */
    void onCancelClick(View view) {
        KeyboardUtil.hideKeyboard(mSearchEdit);
        finish();
    }

    /**
     * Clears the keyword.
     */
    void onClearKeywordClick(View view) {
        // Clearing the text goes through the text watcher, which hides the clear button and shows
        // the history.
        mSearchEdit.setText("");
    }

    /**
     * Clears the keywords searched before.
     */
    void onClearHistoryClick(View view) {
        mHistory.clear();
        // Stores an empty string, which loadData reads as no history.
        SharedPreferencesUtils.putString(getActivity(), SP_FILE, mSourceId, "");
        mHistoryAdapter.notifyDataSetChanged();
        showHistory(true);
    }

    void onSearchFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus opens the keyboard; losing focus does nothing here.
            KeyboardUtil.showKeyboard(getActivity(), view);
        }
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return true;
    }
}
