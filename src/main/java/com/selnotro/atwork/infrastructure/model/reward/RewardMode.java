package com.selnotro.atwork.infrastructure.model.reward;

/**
 * EQUIVALENT == 0 均分模式，RANDOM == 1拼运气模式
 */

public enum RewardMode {
    /**
     * Declaration order sets the ordinals 0 and 1 named above, so reordering swaps them.
     */
    EQUIVALENT,
    RANDOM
}
