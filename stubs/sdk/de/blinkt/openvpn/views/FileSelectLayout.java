/*
 * Stand-in for OpenVPN for Android (de.blinkt.openvpn); see de.blinkt.openvpn.a_2.
 */
package de.blinkt.openvpn.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The view that picks a profile's file; the app only keeps references to it.
 */
public class FileSelectLayout extends LinearLayout {

    public FileSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
