/*
 * Adapts the seek bar listener to the fragment. Each progress change is passed to onRangeChanged
 * with the same seek bar and the same left and right values.
 */
package com.selnotro.atwork.modules.setting.fragment;

import com.selnotro.atwork.component.seekbar.BaseSeekBar;
import com.selnotro.atwork.component.seekbar.sliding.listener.SlidingChangeListener;

/**
 * Forwards seek bar changes to the text size setting fragment.
 */
final class SlidingListenerBridge implements SlidingChangeListener {

    private SlidingListenerBridge(TextSizeSettingFragment target) {
        this.target = target;
    }

    /**
     * The only way to build one, because the constructor stays private.
     */
    public static SlidingChangeListener create(TextSizeSettingFragment target) {
        return new SlidingListenerBridge(target);
    }

    @Override
    public void onProgressChanged(BaseSeekBar seekBar, int leftValue, int rightValue) {
        this.target.onRangeChanged(seekBar, leftValue, rightValue);
    }

    private final TextSizeSettingFragment target;
}
