package com.dalbevia;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f060000;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f070001;
    }

    public static final class style {
        private style() {}

        public static int Theme_Goal01 = 0x7f08000a;
    }
}
