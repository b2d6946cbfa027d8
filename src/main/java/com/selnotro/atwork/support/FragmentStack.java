/*
 * Swaps fragments in one container of a FragmentActivity and mirrors the back stack with its own
 * stack of tags. add and replace commit a back-stack transaction, first popping any earlier entry
 * with the same tag and everything above it, then pushing the tag, so both stacks stay in step.
 * showOrAdd instead shows or adds a fragment while hiding all others, touching neither stack. Each
 * operation commits and then calls executePendingTransactions, so the change is applied before the
 * method returns.
 */
package com.selnotro.atwork.support;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.selnotro.atwork.infrastructure.utils.LogUtil;

import java.util.List;
import java.util.Stack;

public class FragmentStack {
    private static final String TAG = FragmentStack.class.getSimpleName();

    private FragmentActivity activity;
    private int containerId;


    /**
     * fragment tag's stack
     */
    private Stack<String> tagStack;

    public FragmentStack(FragmentActivity activity, int containerId) {
        // A null activity is rejected up front, since every later call goes through its support
        // FragmentManager.
        if (activity == null) {
            throw new IllegalArgumentException(
                    "invalid argument on " + TAG);
        }

        this.activity = activity;
        this.containerId = containerId;
        tagStack = new Stack<String>();
    }

    /**
     * add a Fragment to be displayed
     */
    public void add(Fragment fragment, String tag) {
        addOrReplace(fragment, "add", tag);
    }

    /**
     * replace the container's content with a Fragment to be displayed
     */
    public void replace(Fragment fragment, String tag) {
        addOrReplace(fragment, "replace", tag);
    }

    /**
     * A fragment already registered under tag is reused rather than added again; the passed
     * fragment is then ignored.
     */
    public void showOrAdd(Fragment fragment, String tag){
        FragmentTransaction trans = beginTransaction();

        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment foundFragment = fm.findFragmentByTag(tag);

        if (null != foundFragment) {
            trans.show(foundFragment);

            hideOthers(fm, foundFragment, trans);

        } else {
            trans.add(containerId, fragment, tag);
            hideOthers(fm, fragment, trans);
        }

        trans.commit();
        fm.executePendingTransactions();
    }

    private void hideOthers(FragmentManager fm, Fragment currentFragment, FragmentTransaction trans) {
        // Null entries in the list are skipped; every other fragment but the current one is hidden
        // in the same transaction.
        List<Fragment> fragments = fm.getFragments();

        for (Fragment fragment : fragments) {

            if (null != fragment) {
                if (currentFragment != fragment) {
                    trans.hide(fragment);
                }
            }
        }
    }


    private void addOrReplace(Fragment fragment, String method, String tag) {
        FragmentTransaction trans = beginTransaction();

        if (method.equalsIgnoreCase("add")) {
            trans.add(containerId, fragment, tag);
        } else {
            trans.replace(containerId, fragment, tag);
        }

        trans.addToBackStack(tag);
        // Popping runs before the push so re-adding a tag drops the old entry: with tags
        // [a][b][c], add(x, "b") pops c and b, then pushes b, leaving [a][b].
        popTo(tag);
        tagStack.push(tag);
        trans.commit();

        activity.getSupportFragmentManager().executePendingTransactions();
    }


    /**
     * find the tag in the stack, and pop out it and all the fragments above it
     * e.g. assume we have a stack of fragments: [a][b][c][d]
     * then popTo("c")
     * result:[a][b]
     *
     * @param tag fragment tag
     */
    private void popTo(String tag) {
        while (tagStack.contains(tag) && tagStack.size() > 0) {
            String popCandidate = tagStack.lastElement();
            if (popCandidate.equalsIgnoreCase(tag)) {
                popBackStack();
                tagStack.pop();
                break;
            } else {
                popBackStack();
                tagStack.pop();
            }
        }
    }

    /**
     * pop the current fragment if more than one entry is on the back stack
     *
     * @return whether a fragment was popped
     */
    public boolean navigateBack() {
        boolean canPop = true;
        // One entry is always kept, so the first fragment is never popped and false is returned
        // instead.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            popBackStack();
            tagStack.pop();
        } else {
            canPop = false;
        }
        return canPop;
    }

    public Fragment getCurrentFragment() {
        // lastElement throws NoSuchElementException when no tag has been pushed yet, so call this
        // only after add or replace.
        LogUtil.e(TAG, "--------------" + tagStack.size());
        return activity.getSupportFragmentManager().findFragmentByTag(tagStack.lastElement());
    }

    private FragmentTransaction beginTransaction() {
        return activity.getSupportFragmentManager().beginTransaction();
    }

    private void popBackStack() {
        activity.getSupportFragmentManager().popBackStack();
    }


}
