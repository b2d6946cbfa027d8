package com.tang.gnettangsdk;

/**
 * Stand-in for the Tang conference SDK: the desktop a user shares (from a computer). No media: the
 * sharer is the room's "share_user"; the shared picture's size, zoom and scroll are kept for the
 * view the app attaches.
 */
public class CGNetTangDesktopSession {

    private final CGNetTangConference conference;
    private Object view;
    private double zoom = 1;
    private int scrollX;
    private int scrollY;

    CGNetTangDesktopSession(CGNetTangConference conference) {
        this.conference = conference;
    }

    public int attachView(Object view) {
        this.view = view;
        return 0;
    }

    public int stopView() {
        view = null;
        return 0;
    }

    /** "shareUserID": the user sharing now, 0 for none. */
    public int getPropertyValue(String name, CGNetTangVariant value) {
        if ("shareUserID".equals(name)) {
            value.setUintVal(conference.getShareUserId());
            return 0;
        }
        return -1;
    }

    public long getShareDesktopWidth() {
        return conference.getShareWidth();
    }

    public long getShareDesktopHeight() {
        return conference.getShareHeight();
    }

    public double getZoom() {
        return zoom;
    }

    public int zoomView(double zoom, int pivotX, int pivotY) {
        if (zoom <= 0 || Double.isNaN(zoom) || Double.isInfinite(zoom)) {
            return -1;
        }
        this.zoom = zoom;
        return 0;
    }

    public int scroll(int x, int y) {
        scrollX = x;
        scrollY = y;
        return 0;
    }

    public int getScrollPosX() {
        return scrollX;
    }

    public int getScrollPosY() {
        return scrollY;
    }
}
