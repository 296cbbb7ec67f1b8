package com.callalin.devcat.runwaystory.resources;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static final int facebook_read_permissions = 2130837504;
    }

    public static final class drawable {
        private drawable() {}

        public static final int icon_notification = 2131165513;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int app_icon = 2131492864;
    }

    public static final class raw {
        private raw() {}

        public static final int custom_sound_1 = 2131558400;
        public static final int custom_sound_2 = 2131558401;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131623965;
        public static final int default_web_client_id = 2131624011;
        public static final int facebook_app_id = 2131624018;
        public static final int firebase_database_url = 2131624020;
        public static final int gcm_defaultSenderId = 2131624022;
        public static final int google_api_key = 2131624023;
        public static final int google_app_id = 2131624024;
        public static final int google_storage_bucket = 2131624025;
        public static final int project_id = 2131624504;
    }
}
