package com.velbevan.cache;

public final class R {
    public static final class attr {
        public static final int freezesAnimation = 2130772273;
        public static final int gifSource = 2130772271;
        public static final int isOpaque = 2130772272;
    }
    public static final class drawable {
        public static final int anim_flag_iceland = 2130837589;
        public static final int ic_launcher = 2130838592;
        public static final int tst = 2130838859;
    }
    public static final class string {
        public static final int app_name = 2131297498;
    }
    public static final class styleable {
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int GifView_freezesAnimation = 0;
        public static final int[] GifTextureView = { 2130772271, 2130772272 };
        public static final int[] GifView = { 2130772273 };
    }
}
