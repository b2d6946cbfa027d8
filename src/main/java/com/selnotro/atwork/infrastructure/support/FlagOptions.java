/*
 * Holds three display flags that start unselected, enabled and collapsed; each setter returns this
 * so calls chain, as in new FlagOptions().setSelected(true).setExpanded(true).
 */
package com.selnotro.atwork.infrastructure.support;

public class FlagOptions {

    private boolean selected = false;

    private boolean enabled = true;

    private boolean expanded = false;

    public boolean getSelected() {
        return selected;
    }

    public FlagOptions setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public FlagOptions setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean getExpanded() {
        return expanded;
    }

    public FlagOptions setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }
}
