/*
 * Wraps the conference SDK's desktop session and forwards each call to it unchanged, so screens
 * can show, zoom and scroll a shared desktop without holding the session. VoipEngine creates it
 * together with the conference on the first join, and hands it out only while that engine is
 * valid.
 */
package com.selnotro.atwork.modules.voip.support.call.engine;

import android.widget.ImageView;

import com.tang.gnettangsdk.CGNetTangDesktopSession;
import com.tang.gnettangsdk.CGNetTangVariant;

/**
 * The desktop a member of a Tang conference shares, drawn into an image view: its size, zoom and
 * scroll position.
 */
public class DesktopShareView {

    /**
     * The constructor is package-private, so code outside this package gets an instance only
     * through VoipEngine.getDesktopShareView.
     */
    private final CGNetTangDesktopSession session;

    DesktopShareView(CGNetTangDesktopSession session) {
        this.session = session;
    }

    public void attachView(ImageView imageView) {
        session.attachView(imageView);
    }

    public void stopView() {
        session.stopView();
    }

    public int getPropertyValue(String name, CGNetTangVariant value) {
        return session.getPropertyValue(name, value);
    }

    public long getShareDesktopWidth() {
        return session.getShareDesktopWidth();
    }

    public long getShareDesktopHeight() {
        return session.getShareDesktopHeight();
    }

    public double getZoom() {
        return session.getZoom();
    }

    public void zoomView(double zoom, int pivotX, int pivotY) {
        session.zoomView(zoom, pivotX, pivotY);
    }

    public void scroll(int x, int y) {
        session.scroll(x, y);
    }

    public int getScrollPosX() {
        return session.getScrollPosX();
    }

    public int getScrollPosY() {
        return session.getScrollPosY();
    }
}
