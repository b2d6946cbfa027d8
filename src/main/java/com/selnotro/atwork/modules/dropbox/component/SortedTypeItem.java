/*
 * Section view that shows a list of Dropbox entries as an image grid and reports the tapped entry.
 * The listener is fixed at construction, and setList feeds entries into the SortedImageAdapter
 * created in initView. Grid taps go through SortedTypeItemClickListener to onItemClick, which
 * looks up the entry by position in that adapter and passes it to the listener.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.AtWorkGridView;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.dropbox.adapter.SortedImageAdapter;

import java.util.List;

public class SortedTypeItem extends LinearLayout {

    private AtWorkGridView gridView;
    private View lineView;
    private SortedImageAdapter adapter;
    /**
     * Set only by the constructor, and onItemClick uses it without a null check.
     */
    private OnDropboxSelectedListener mListener;

    public interface OnDropboxSelectedListener{
        void onSelected(Dropbox dropbox);
    }

    public SortedTypeItem(Context context,OnDropboxSelectedListener listener) {
        super(context);
        mListener = listener;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_sorted_type_item, this);
        gridView = (AtWorkGridView) view.findViewById(R.id.sorted_image_grid);
        lineView = view.findViewById(R.id.v_line);

        // One adapter per view; setList replaces its contents rather than attaching a new adapter.
        adapter = new SortedImageAdapter(context);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(SortedTypeItemClickListener.create(this));
    }

    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's current list, so the result reflects the last setList
        // call.
        mListener.onSelected(adapter.getFileAt(position));
    }

    /**
     * GONE frees the divider's space when it is hidden.
     */
    public void setLineVisible(boolean isVisible){
        if(isVisible){
            lineView.setVisibility(VISIBLE);
        }else {
            lineView.setVisibility(GONE);
        }
    }

    public void setList(List<Dropbox> dropboxes){
        adapter.setList(dropboxes);
    }

}
