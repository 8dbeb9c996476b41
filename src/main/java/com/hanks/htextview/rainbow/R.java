package com.hanks.htextview.rainbow;

public final class R {
    public static final class attr {
        public static final int colorSpace = 2130772351;
        public static final int colorSpeed = 2130772350;
    }

    public static final class string {
        public static final int app_name = 2131165909;
    }

    public static final class styleable {
        public static final int[] RainbowTextView = new int[]{attr.colorSpeed, attr.colorSpace};
        public static final int RainbowTextView_colorSpace = 1;
        public static final int RainbowTextView_colorSpeed = 0;
    }
}
