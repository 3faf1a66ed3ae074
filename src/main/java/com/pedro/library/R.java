package com.pedro.library;

public final class R {

    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static int aspectRatioMode = 0x7f03002d;
        public static int isFlipHorizontal = 0x7f03009c;
        public static int isFlipVertical = 0x7f03009d;
    }

    public static final class id {
        private id() {
        }

        public static int adjust = 0x7f08003c;
        public static int fill = 0x7f080063;
        public static int none = 0x7f080097;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] OpenGlView = new int[] {
            0x7f03002d, 0x7f03009c, 0x7f03009d
        };
        public static int OpenGlView_aspectRatioMode = 0;
        public static int OpenGlView_isFlipHorizontal = 1;
        public static int OpenGlView_isFlipVertical = 2;
    }
}
