package com.selnotro.atwork.modules.common.fragment;

/**
 * A screen that decides itself what the back key does (onBackPressed): its host activity asks it
 * first.
 */
public abstract class BackHandledFragment extends BaseFragment {

    /**
     * True when the back key was handled here.
     */
    @Override
    protected abstract boolean onBackPressed();
}
