package com.dorrobex.audio.zhaofei;

public final class R {
    public static final class attr {
        public static final int fineness = 0x7f010018;
        public static final int lineSpeed = 0x7f010011;
        public static final int maxVolume = 0x7f010015;
        public static final int middleLine = 0x7f01000e;
        public static final int middleLineHeight = 0x7f01000f;
        public static final int rectInitHeight = 0x7f010014;
        public static final int rectSpace = 0x7f010013;
        public static final int rectWidth = 0x7f010012;
        public static final int sensibility = 0x7f010017;
        public static final int viewMode = 0x7f010016;
        public static final int voiceLine = 0x7f010010;
    }
    public static final class string {
        public static final int app_name = 0x7f060014;
    }
    public static final class layout {
        public static final int mo_voiceline_view = 0x7f03003e;
    }
    public static final class styleable {
        public static final int[] voiceView = {
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
            0x7f010016, 0x7f010017, 0x7f010018
        };
        public static final int voiceView_fineness = 10;
        public static final int voiceView_lineSpeed = 3;
        public static final int voiceView_maxVolume = 7;
        public static final int voiceView_middleLine = 0;
        public static final int voiceView_middleLineHeight = 1;
        public static final int voiceView_rectInitHeight = 6;
        public static final int voiceView_rectSpace = 5;
        public static final int voiceView_rectWidth = 4;
        public static final int voiceView_sensibility = 9;
        public static final int voiceView_viewMode = 8;
        public static final int voiceView_voiceLine = 2;
    }
    public static final class id {
        public static final int five = 0x7f0b0014;
        public static final int four = 0x7f0b0015;
        public static final int line = 0x7f0b0012;
        public static final int one = 0x7f0b0016;
        public static final int rect = 0x7f0b0013;
        public static final int three = 0x7f0b0017;
        public static final int two = 0x7f0b0018;
        public static final int voiceLineactivity = 0x7f0b00ba;
    }
}
