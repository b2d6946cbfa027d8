package com.selnotro.watermark;

public final class R {
    public static final class string {
        public static final int app_name = 2131297498;
    }

    public static final class layout {
        public static final int watermark_bg = 2130969054;
    }

    public static final class id {
        public static final int app_name = 2131820880;
        public static final int name = 2131821130;
        public static final int account = 2131822686;
        public static final int ll_root = 2131820875;
        public static final int ll_layout = 2131822685;
    }

    public static final class color {
        public static final int watermark_text_color = 2131624156;
    }
}
