package miuix.graphics;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int dependencyType = 2130968896;
        public static final int level = 2130969159;
        public static final int maxLevel = 2130969196;
        public static final int minLevel = 2130969204;
        public static final int moduleContent = 2130969239;
        public static final int name = 2130969241;
        public static final int targetLevel = 2130969477;
        public static final int wordPhotoBackground = 2130969589;
        public static final int wordPhotoTextColor = 2130969590;
    }

    public static final class color {
        private color() {}

        public static final int word_photo_color = 2131100545;
        public static final int word_photo_color_dark = 2131100546;
    }

    public static final class dimen {
        private dimen() {}

        public static final int contact_photo_width = 2131165322;
        public static final int word_photo_border_size = 2131166374;
        public static final int word_photo_size = 2131166375;
    }

    public static final class drawable {
        private drawable() {}

        public static final int file_icon_3gpp = 2131230979;
        public static final int file_icon_aac = 2131230980;
        public static final int file_icon_amr = 2131230981;
        public static final int file_icon_ape = 2131230982;
        public static final int file_icon_apk = 2131230983;
        public static final int file_icon_audio = 2131230984;
        public static final int file_icon_default = 2131230985;
        public static final int file_icon_doc = 2131230986;
        public static final int file_icon_dps = 2131230987;
        public static final int file_icon_dpt = 2131230988;
        public static final int file_icon_et = 2131230989;
        public static final int file_icon_ett = 2131230990;
        public static final int file_icon_flac = 2131230991;
        public static final int file_icon_html = 2131230992;
        public static final int file_icon_m4a = 2131230993;
        public static final int file_icon_mid = 2131230994;
        public static final int file_icon_mp3 = 2131230995;
        public static final int file_icon_ogg = 2131230996;
        public static final int file_icon_pdf = 2131230997;
        public static final int file_icon_picture = 2131230998;
        public static final int file_icon_pps = 2131230999;
        public static final int file_icon_ppt = 2131231000;
        public static final int file_icon_rar = 2131231001;
        public static final int file_icon_theme = 2131231002;
        public static final int file_icon_txt = 2131231003;
        public static final int file_icon_vcf = 2131231004;
        public static final int file_icon_video = 2131231005;
        public static final int file_icon_wav = 2131231006;
        public static final int file_icon_wma = 2131231007;
        public static final int file_icon_wps = 2131231008;
        public static final int file_icon_wpt = 2131231009;
        public static final int file_icon_xls = 2131231010;
        public static final int file_icon_xml = 2131231011;
        public static final int file_icon_zip = 2131231012;
        public static final int ic_contact_photo_bg = 2131231028;
        public static final int ic_contact_photo_fg = 2131231029;
        public static final int ic_contact_photo_mask = 2131231030;
        public static final int word_photo_bg_dark = 2131232059;
        public static final int word_photo_bg_light = 2131232060;
    }

    public static final class styleable {

        public static final int[] Level = {
                2130969196,
                2130969204,
                2130969477
        };

        public static final int[] MiuixManifest = {
                2130969159,
                2130969239,
                2130969241
        };

        public static final int[] MiuixManifestModule = {
                2130968896,
                2130969196,
                2130969204,
                2130969241,
                2130969477
        };

        public static final int[] MiuixManifestUsesSdk = {
                2130969196,
                2130969204,
                2130969477
        };

        public static final int Level_maxLevel = 0;
        public static final int Level_minLevel = 1;
        public static final int Level_targetLevel = 2;

        public static final int MiuixManifest_level = 0;
        public static final int MiuixManifest_moduleContent = 1;
        public static final int MiuixManifest_name = 2;

        public static final int MiuixManifestModule_dependencyType = 0;
        public static final int MiuixManifestModule_maxLevel = 1;
        public static final int MiuixManifestModule_minLevel = 2;
        public static final int MiuixManifestModule_name = 3;
        public static final int MiuixManifestModule_targetLevel = 4;

        public static final int MiuixManifestUsesSdk_maxLevel = 0;
        public static final int MiuixManifestUsesSdk_minLevel = 1;
        public static final int MiuixManifestUsesSdk_targetLevel = 2;

        private styleable() {}
    }
}
