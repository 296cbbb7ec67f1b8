package com.callalin.ngsm;

public final class R {
    private R() {};

    public static final class string {
        public static final int app_name = 0x7f0e001d;
        public static final int downloadAgain = 0x7f0e004d;
        public static final int downloadCompleted = 0x7f0e004e;
        public static final int downloadFailed = 0x7f0e004f;
        public static final int downloadStarted = 0x7f0e0050;

        private string() {}
    }
}
