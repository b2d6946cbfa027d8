/*
 * Lists employee search matches in an ArrayAdapter, binding each Employee to an
 * EmployeeSearchListItemView with the current search key and with selection mode off. When more
 * than 20 employees are set, a centered title row built from the search_user_too_much string is
 * appended after them and rendered by a TitleItemView. getItemViewType separates the two kinds, so
 * recycled views are rebound only to items of the same kind.
 */
package com.selnotro.atwork.modules.contact.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.TitleItemView;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.contact.component.EmployeeSearchListItemView;
import com.selnotro.atwork.modules.search.model.SearchTextTitleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录联系人搜索adapter
 */
public class EmployeeSearchAdapter extends ArrayAdapter<ShowListItem> {
    private Activity mActivity;
    private String searchKey;

    public EmployeeSearchAdapter(Activity activity) {
        super(activity, 0, new ArrayList<>());
        this.mActivity = activity;
    }

    public void setKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setEmployees(List<Employee> employees) {
        // clear runs first, so each call replaces the previous results instead of adding to them.
        clear();
        addAll(employees);
        //超过20条时添加一个太多标题
        if(20 < employees.size()){
            add(createTooMuchTitleItem());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        ShowListItem currentItem = getItem(position);
        int viewType = getItemViewType(position);

        if (convertView == null) {
            // Type 1 marks the title row, and the same test decides both which view to create and
            // how to bind it.
            if(1 == viewType){
                itemView = new TitleItemView(mActivity);
            }else {
                itemView = new EmployeeSearchListItemView(mActivity);
            }
        } else {
            itemView = convertView;
        }

        if(1 == viewType){
            TitleItemView titleItemView = (TitleItemView)itemView;
            SearchTextTitleItem titleItem = (SearchTextTitleItem)currentItem;
            titleItemView.setTitle(titleItem.getTitle());
            if(titleItem.centered){
                titleItemView.setCenterLayout();
                titleItemView.setWhiteBackground();
            }
        } else {
            EmployeeSearchListItemView employeeSearchListItemView = (EmployeeSearchListItemView) itemView;
            // Selection mode is switched off on every bind, including for recycled rows.
            employeeSearchListItemView.setSelectedMode(false);
            employeeSearchListItemView.setData((Employee)currentItem, searchKey);
        }
        return itemView;
    }

    @Override
    public int getItemViewType(int position) {
        ShowListItem currentItem = getItem(position);
        if(currentItem instanceof SearchTextTitleItem){
            return 1;
        }else{
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


    /**
     * Creates a new title item on each call and marks it centered, so getView applies the centered
     * layout and the white background.
     */
    public SearchTextTitleItem createTooMuchTitleItem(){
        SearchTextTitleItem titleItem = new SearchTextTitleItem(mActivity.getResources().getString(R.string.search_user_too_much));
        titleItem.centered = true;
        return titleItem;
    }
}
