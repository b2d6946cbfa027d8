/*
 * Holds two public flags, enabled and active, both true until a setter or direct field write
 * changes them.
 */
package com.selnotro.atwork.infrastructure.support;

public class SwitchSettings {
    public boolean enabled = true;

    public boolean active = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
