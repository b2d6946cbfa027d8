package com.selnotro.atwork.component.seekbar.sliding.listener;

import com.selnotro.atwork.component.seekbar.BaseSeekBar;

/**
 * Told when a thumb of the bar moved to another tick.
 */
public interface SlidingChangeListener {
    void onProgressChanged(BaseSeekBar seekBar, int leftValue, int rightValue);
}
