/*
 * Turns a list of users into ListView rows with letter headers. setUsers flattens the users into
 * items, putting a FirstLetterItem header before the first user of each initial. Users whose
 * initial is not a letter are gathered under a trailing "#" header. getView builds a
 * LetterTitleItemView for headers and a FriendListItemVIew for users, and binds each user with its
 * visibility from ContactVisibilityCache. getPositionForSection lets a side index jump to a
 * header.
 */
package com.selnotro.atwork.modules.friend.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.helper.ContactVisibilityCache;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.friend.component.FriendListItemVIew;
import com.selnotro.atwork.modules.friend.component.LetterTitleItemView;
import com.selnotro.atwork.modules.friend.model.FirstLetterItem;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {
    public Context context;
    //选择模式
    public boolean selectMode;

    /**
     * Flat row model read by getCount, getItem, getView and the divider logic; it holds
     * FirstLetterItem headers and User rows.
     */
    public  List<ShowListItem> items = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getShowListItem(position);
    }

    public FriendListAdapter(Context context, boolean mode) {
        super();
        this.context = context;
        this.selectMode = mode;
    }

    public void setUsers(List<User> users) {
        // Replaces all rows; callers still have to call notifyDataSetChanged.
        items.clear();

        List<String> letters = new ArrayList<>();
        List<User> leftUsers = new ArrayList<>();
        //首字母不是字母的用户，放到 # 栏目
        String letter;
        for (User user : users) {
            if (!StringUtils.isEmpty(user.mPinyin)) {
                letter = user.mPinyin.subSequence(0, 1) + "";
            } else {
                // Falls back to the first character of the show name, which must be non-empty
                // here.
                letter = user.getShowName().subSequence(0, 1) +"";
            }

            if (!Character.isLetter(letter.charAt(0))) {
                leftUsers.add(user);
            } else {
                if (!letters.contains(letter)) {
                    //加入字母item
                    FirstLetterItem employeeItem = new FirstLetterItem(letter);
                    items.add(employeeItem);
                    letters.add(letter);
                }
                items.add(user);
            }
        }
        //添加 # 组item
        if(!CollectionUtils.isEmpty(leftUsers)) {
            FirstLetterItem groupItem = new FirstLetterItem("#");
            items.add(groupItem);
            items.addAll(leftUsers);
        }
    }


    @Override
    public int getItemViewType(int pos) {
        ShowListItem showListItem = getShowListItem(pos);
        if (showListItem instanceof FirstLetterItem) {
            // 0 for headers and 1 for users. With getViewTypeCount returning 2, a recycled
            // convertView always comes from a row of the same type, which keeps the casts in
            // getView valid.
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ShowListItem getShowListItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShowListItem showListItem = getShowListItem(position);
        View view = convertView;
        if (view == null) {
            if (showListItem instanceof FirstLetterItem) {
                view = new LetterTitleItemView(context);
            } else {
                FriendListItemVIew itemVIew = new FriendListItemVIew(context);
                view = itemVIew;
            }
        }

        // Header letters are always shown in upper case.
        if (showListItem instanceof FirstLetterItem) {
            ((LetterTitleItemView) view).setText(((FirstLetterItem) showListItem).letter.toUpperCase());
        } else {
            ((FriendListItemVIew) view).setSelectedMode(selectMode);
            ((FriendListItemVIew) view).bind(showListItem, ContactVisibilityCache.getInstance().isVisible(showListItem.getId()));


            // The divider depends on the next row, so it is recomputed on every bind of a recycled
            // view.
            updateDivider(position, ((FriendListItemVIew) view));
        }
        return view;
    }


    public void updateDivider(int position, FriendListItemVIew view) {

        try {
            // The line is hidden on the last row and on any row directly before a header, so no
            // divider sits above a letter group.
            if (position != getCount()-1) {
                if(getShowListItem(position+1) instanceof FirstLetterItem) {
                    view.hideLine();
                }else {
                    view.showLine();
                }
            } else {
                view.hideLine();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            ShowListItem showListItem = items.get(i);
            if (showListItem instanceof FirstLetterItem) {
                // section is a character code compared with the upper-cased header letter, so
                // header "b" matches section 'B'. The method returns -1 when no header matches.
                if (((FirstLetterItem) showListItem).letter.toUpperCase().charAt(0) == section){
                    return i;
                }
            }
        }

        return -1;
    }

}
