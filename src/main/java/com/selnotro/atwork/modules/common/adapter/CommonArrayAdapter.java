/*
 * Fills each list row with the string at its index and, when icons has an entry there, that
 * drawable; rows are reused through convertView, and every row but the last gets a divider.
 */
package com.selnotro.atwork.modules.common.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * A list of text rows, each with the icon at the same index of icons when icons are given.
 */
public class CommonArrayAdapter extends ArrayAdapter<String> {

    /**
     * Drawable resource ids by row index; may be null or shorter than items, and rows without an
     * entry show no icon.
     */
    private final TypedArray icons;

    public CommonArrayAdapter(Context context, String[] items, TypedArray icons) {
        super(context, R.layout.item_common_array, items);
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_common_array, parent, false);
        }
        TextView nameText = (TextView) view.findViewById(R.id.tv_common_array_name);
        ImageView iconView = (ImageView) view.findViewById(R.id.iv_common_array_icon);
        nameText.setText(getItem(position));
        // With three items and two icons, rows 0 and 1 show icons and row 2 hides its icon view,
        // which matters because a reused row may still show an old icon.
        if (null != icons && position < icons.length()) {
            iconView.setImageResource(icons.getResourceId(position, 0));
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        // Every row but the last has a divider line.
        view.findViewById(R.id.v_common_array_line).setVisibility(getCount() - 1 > position ? View.VISIBLE : View.GONE);
        return view;
    }
}
