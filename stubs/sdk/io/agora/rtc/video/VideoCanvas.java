package io.agora.rtc.video;

import android.view.View;

/**
 * Stand-in for the Agora RTC SDK: where a user's video is drawn (a view of CreateRendererView),
 * how, and whose (uid 0 = the local user).
 */
public class VideoCanvas {

    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view) {
        this(view, RENDER_MODE_HIDDEN, 0);
    }

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
