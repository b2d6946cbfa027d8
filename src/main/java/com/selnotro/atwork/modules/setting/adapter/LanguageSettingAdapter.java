/*
 * Lists language choices as integer codes in a RecyclerView and marks the chosen one with a check
 * icon. The selection starts from AppSettings.getLanguage, changes on row clicks routed through
 * LanguageItemClickListener, and is read back through getSelectedLanguage; the adapter itself does
 * not save it.
 */
package com.selnotro.atwork.modules.setting.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.orgsettings.AppSettings;

import java.util.List;

public class LanguageSettingAdapter extends RecyclerView.Adapter {

    public Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Language code currently checked; onBindViewHolder compares it with each row's code, so only
     * rows with an equal code show the check.
     */
    private int selectedLanguage;

    private List<Integer> languages;


    public LanguageSettingAdapter(final Context context, List<Integer> languageList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        languages = languageList;

        selectedLanguage = AppSettings.getLanguage(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_language_setting, parent, false);

        LanguageViewHolder vh = new LanguageViewHolder(view);
        // The listener is attached once per created view rather than per bind, and finds its row
        // later through the holder.
        view.setOnClickListener(LanguageItemClickListener.create(this, vh));

        return vh;
    }

    void onItemClick(LanguageViewHolder vh, View view) {
        int position = vh.getAdapterPosition();
        // NO_POSITION means the holder is no longer tied to an adapter row, so the click is
        // dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        selectedLanguage = languages.get(position);
        // Rebinding every row hides the old check and shows the new one; for codes [-1, 0, 2],
        // clicking the third row sets selectedLanguage to 2.
        notifyDataSetChanged();

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LanguageViewHolder languageViewHolder = (LanguageViewHolder) holder;

        int language = languages.get(position);
        String languageName = getLanguageName(language);

        languageViewHolder.titleText.setText(languageName);
        if (language == selectedLanguage) {
            languageViewHolder.checkIcon.setVisibility(View.VISIBLE);

        } else {
            languageViewHolder.checkIcon.setVisibility(View.GONE);
        }
    }

    @NonNull
    private String getLanguageName(int language) {
        String languageName = "";
        // Codes map as -1 system default, 0 simplified Chinese, 1 traditional Chinese and 2
        // English; any other code leaves the title empty.
        if (-1 == language)
            languageName = mContext.getString(R.string.auto_system_language);
        else if (0 == language)
            languageName = mContext.getString(R.string.simplified_chinese);
        else if (1 == language)
            languageName = mContext.getString(R.string.traditional_chinese);
        else if (2 == language)
            languageName = mContext.getString(R.string.english);
        return languageName;
    }

    public int getSelectedLanguage() {
        return selectedLanguage;
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    static class LanguageViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView checkIcon;

        public LanguageViewHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.tv_title);
            checkIcon = (ImageView) v.findViewById(R.id.arrow_right);
        }
    }

}
