/*
 * Connects the avatar grid's invalid-position touch callback to
 * VoipSelectModeFragment.onInvalidPosition. It passes the touched position through and returns the
 * fragment's result, which the shown fragment always sets to false.
 */
package com.selnotro.atwork.modules.voip.history;

import com.selnotro.atwork.component.WhiteClickRecycleView;

final class InvalidPositionListener implements WhiteClickRecycleView.OnInvalidPositionTouchListener {
    private final VoipSelectModeFragment fragment;

    private InvalidPositionListener(VoipSelectModeFragment fragment) {
        this.fragment = fragment;
    }

    public static WhiteClickRecycleView.OnInvalidPositionTouchListener create(VoipSelectModeFragment fragment) {
        return new InvalidPositionListener(fragment);
    }

    @Override
    public boolean onInvalidPositionTouch(int position) {
        return fragment.onInvalidPosition(position);
    }
}
