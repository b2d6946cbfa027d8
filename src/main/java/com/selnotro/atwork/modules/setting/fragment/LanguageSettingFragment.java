/*
 * Screen for choosing the app language. After the view is inflated, it finds the title-bar views
 * and the list, sets the title and the save text, attaches the back and save listeners, and fills
 * a RecyclerView with four language codes. Saving stores the adapter's current selection in
 * AppSettings and applies the saved locale to the activity. It then refreshes MainActivity and the
 * chat menu strings, and restarts MainActivity 100 ms later. A saving flag stops repeat saves and
 * stops back from leaving once a save has begun.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.orgsettings.AppSettings;
import com.selnotro.atwork.infrastructure.utils.locale.LocaleUtils;
import com.selnotro.atwork.modules.chat.messaging.ChatMessageMenu;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.adapter.LanguageSettingAdapter;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageSettingFragment extends BaseFragment {

    private TextView titleText;
    private TextView saveText;
    private ImageView backButton;

    private RecyclerView languageList;

    private LanguageSettingAdapter languageAdapter;
    private List<Integer> languageCodes;

    /**
     * Set by the first save and never cleared in this class. After that, onSaveClicked and
     * onBackPressed do nothing until the fragment is gone.
     */
    private boolean saving = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first, because the other three steps dereference the view fields it
        // assigns.
        bindViews(view);
        initTitleBar();
        bindListeners();
        initLanguageList();
    }

    private void bindViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        titleText = (TextView) view.findViewById(R.id.title_bar_common_title);
        saveText = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        languageList = (RecyclerView) view.findViewById(R.id.rw_language_setting);

    }

    private void initTitleBar() {
        titleText.setText(R.string.language_setting);
        saveText.setText(R.string.save);
        saveText.setVisibility(View.VISIBLE);
    }

    private void bindListeners() {
        backButton.setOnClickListener(LanguageBackClickListener.create(this));
        saveText.setOnClickListener(LanguageSaveClickListener.create(this));
    }

    void onBackClicked(View v) {
        onBackPressed();
    }

    void onSaveClicked(View v) {
        if (!saving) {
            saving = true;
            AppSettings.setLanguage(getActivity(), languageAdapter.getSelectedLanguage());
            // The locale is read back through LocaleUtils.getSavedLocale after setLanguage has
            // stored the choice. So the locale applied to the activity comes from the saved
            // setting, not straight from the adapter.
            Locale currentLocale = LocaleUtils.getSavedLocale(AtworkApplication.appContext);
            LocaleUtils.setLocale(getActivity(), currentLocale);

            MainActivity.refreshViews();
            ChatMessageMenu.loadStrings();

            // A no-argument Handler binds to the calling thread's Looper, here the UI thread of
            // the click. The restart therefore runs there about 100 ms later, after refreshViews
            // and loadStrings have been called.
            new Handler().postDelayed(LanguageRestartRunnable.create(this), 100);
        }
    }

    void restartMainActivity() {
        Intent intent = MainActivity.getMainIntent(getActivity(), true);
        // CLEAR_TOP applies when MainActivity is already in the task: the activities above it,
        // such as this screen's host, are closed and that instance receives the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void initLanguageList() {
        // language options shown in the list
        languageCodes = new ArrayList<>();
        // The adapter receives the codes in this order: -1, 0, 1, 2.
        languageCodes.add(-1);
        languageCodes.add(0);
        languageCodes.add(1);
        languageCodes.add(2);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        languageAdapter = new LanguageSettingAdapter(getActivity(), languageCodes);
        languageList.setLayoutManager(linearLayoutManager);
        languageList.setAdapter(languageAdapter);
    }

    @Override
    protected boolean onBackPressed() {
        // While a save is pending, back is ignored, so the screen stays until the restart. The
        // method returns false in every case.
        if(!saving){
            finish();
        }
        return false;
    }
}
