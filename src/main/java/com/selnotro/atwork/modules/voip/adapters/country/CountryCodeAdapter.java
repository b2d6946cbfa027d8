/*
 * Lists a private copy of the given countries and tracks one selected country. The check mark
 * matches by country code, so any CountryInfo with the picked code shows as checked, including one
 * returned by findByCode. setSelectedCountry does not notify, so callers redraw the list after it.
 */
package com.selnotro.atwork.modules.voip.adapters.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.CountryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The countries to pick a dialing code from; the picked one is checked.
 */
public class CountryCodeAdapter extends BaseAdapter {

    private final Context mContext;

    private final List<CountryInfo> mCountries;

    private CountryInfo mSelected;

    public CountryCodeAdapter(Context context, List<CountryInfo> countries) {
        mContext = context;
        // Copied, so clear and later changes leave the caller's list untouched.
        mCountries = new ArrayList<>(countries);
    }

    public void setSelectedCountry(CountryInfo country) {
        // Does not call notifyDataSetChanged, so rows show the new check only when they are
        // redrawn.
        mSelected = country;
    }

    /**
     * The picked country's code, such as "+86"; null when none is picked.
     */
    public String getSelectedCountryCode() {
        return null == mSelected ? null : mSelected.countryCode;
    }

    /**
     * Returns the first country whose code equals the given one exactly. A null or unknown code
     * gives null.
     */
    public CountryInfo findByCode(String code) {
        if (null == code) {
            return null;
        }
        for (CountryInfo country : mCountries) {
            if (code.equals(country.countryCode)) {
                return country;
            }
        }
        return null;
    }

    public void clear() {
        mCountries.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCountries.size();
    }

    @Override
    public Object getItem(int position) {
        return mCountries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses each country's own index as the row id rather than its position, so an id stays
        // with its country.
        return mCountries.get(position).index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tangsdk_country_code_item, parent, false);
        }
        CountryInfo country = mCountries.get(position);
        ((TextView) convertView.findViewById(R.id.tv_country_name)).setText(country.countryENName);
        ((TextView) convertView.findViewById(R.id.tv_country_code)).setText(country.countryCode);
        ImageView check = (ImageView) convertView.findViewById(R.id.iv_country_checked);
        // With nothing selected, no row is checked. Otherwise only rows whose code equals the
        // selected code show the check.
        check.setVisibility(null != mSelected && country.countryCode.equals(mSelected.countryCode) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
