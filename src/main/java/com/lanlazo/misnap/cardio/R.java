package com.lanlazo.misnap.cardio;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int misnap_buildnumber = 0x7f1200e6;
        public static final int misnap_versionCode = 0x7f120193;
        public static final int misnap_versionName = 0x7f120194;

        private string() {
        }
    }
}
