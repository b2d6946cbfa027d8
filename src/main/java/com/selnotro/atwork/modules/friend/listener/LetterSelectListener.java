/*
 * Connects the side letter bar to the friends fragment: each time the touched letter changes, the
 * fragment scrolls to that letter's section.
 */
package com.selnotro.atwork.modules.friend.listener;

import com.selnotro.atwork.component.sortlistview.SideBar;

final class LetterSelectListener implements SideBar.OnTouchingLetterChangedListener {
    private final MyFriendsFragment fragment;

    private LetterSelectListener(MyFriendsFragment fragment) {
        this.fragment = fragment;
    }

    public static SideBar.OnTouchingLetterChangedListener create(MyFriendsFragment fragment) {
        return new LetterSelectListener(fragment);
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        fragment.scrollToSection(letter);
    }
}
