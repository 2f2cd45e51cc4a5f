package miuix.dynamicoverscroller;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int miuix_animation_tag_foreground_color = 2131362207;
        public static final int miuix_animation_tag_init_layout = 2131362208;
        public static final int miuix_animation_tag_is_dragging = 2131362209;
        public static final int miuix_animation_tag_listview_pos = 2131362210;
        public static final int miuix_animation_tag_set_height = 2131362211;
        public static final int miuix_animation_tag_set_width = 2131362212;
        public static final int miuix_animation_tag_touch_listener = 2131362213;
        public static final int miuix_animation_tag_view_corner = 2131362214;
    }

    public static final class color {
        private color() {}

        public static final int miuix_folme_color_touch_tint = 2131100293;
    }
}
