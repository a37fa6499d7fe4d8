package com.dorviren.dailymoney;

public final class R {
    private R() {}

    public static final class drawable {
        public static int fc_icon = 0x7f07005e;
        public static int future_code_daily_money_splash = 0x7f070061;
        public static int ic_launcher_artwork = 0x7f070068;
        public static int splash_screen = 0x7f070076;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;

        private mipmap() {}
    }

    public static final class style {
        public static int Theme_DorviRen = 0x7f0e010f;

        private style() {}
    }

    public static final class xml {
        public static int data_extraction_rules = 0x7f100000;
        public static int file_paths = 0x7f100001;

        private xml() {}
    }
}
