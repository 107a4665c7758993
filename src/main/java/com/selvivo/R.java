package com.selvivo;

public final class R {

    public static final class attr {
        private attr() {
        }
        public static final int aspectRatio = 0x7f030034;
        public static final int border_color = 0x7f03005c;
        public static final int border_size = 0x7f03005d;
        public static final int click_radius = 0x7f0300a8;
        public static final int drawable_height = 0x7f030126;
        public static final int drawable_width = 0x7f030127;
        public static final int font_family_changeable = 0x7f03017e;
        public static final int font_size_changeable = 0x7f03017f;
        public static final int font_style = 0x7f030180;
        public static final int radius = 0x7f0302c4;
        public static final int radiusX = 0x7f0302c5;
        public static final int radiusY = 0x7f0302c6;
        public static final int radius_leftBottom = 0x7f0302c7;
        public static final int radius_leftTop = 0x7f0302c8;
        public static final int radius_rightBottom = 0x7f0302c9;
        public static final int radius_rightTop = 0x7f0302ca;
        public static final int shape = 0x7f0302e7;
        public static final int super_apps_base = 0x7f030326;
        public static final int super_apps_ratio = 0x7f030327;
        public static final int typeface = 0x7f0303ac;
        public static final int typefaceFileName = 0x7f0303ad;
    }
    public static final class color {
        private color() {
        }
        public static final int default_click_color = 0x7f050031;
        public static final int default_text_normal_color = 0x7f050032;
        public static final int default_text_select_color = 0x7f050033;
        public static final int ripples_ripple_color = 0x7f0500ce;
    }
    public static final class drawable {
        private drawable() {
        }
        public static final int custom_toast_layout_bg = 0x7f0700cc;
    }
    public static final class id {
        private id() {
        }
        public static final int bold = 0x7f080081;
        public static final int bold_italic = 0x7f080082;
        public static final int circle = 0x7f0800b9;
        public static final int height = 0x7f080131;
        public static final int italic = 0x7f080151;
        public static final int normal = 0x7f0801d4;
        public static final int oval = 0x7f0801df;
        public static final int rectangle = 0x7f080222;
        public static final int width = 0x7f080325;
    }
    public static final class layout {
        private layout() {
        }
        public static final int custom_toast_layout = 0x7f0b0039;
    }
    public static final class string {
        private string() {
        }
        public static final int custom_font_black = 0x7f0f0057;
        public static final int custom_font_bold = 0x7f0f0058;
        public static final int custom_font_light = 0x7f0f0059;
        public static final int custom_font_medium = 0x7f0f005a;
        public static final int custom_font_regular = 0x7f0f005b;
        public static final int custom_font_regular_condensed = 0x7f0f005c;
        public static final int custom_font_semibold = 0x7f0f005d;
        public static final int custom_font_thin = 0x7f0f005e;
        public static final int roboto_black = 0x7f0f00ea;
        public static final int roboto_condensed = 0x7f0f00eb;
        public static final int roboto_light = 0x7f0f00ec;
        public static final int roboto_medium = 0x7f0f00ed;
        public static final int roboto_regular = 0x7f0f00ee;
        public static final int roboto_thin = 0x7f0f00ef;
        public static final int setting_device_not_support_message = 0x7f0f00f3;
    }
    public static final class styleable {
        private styleable() {
        }
        public static final int ClickEffectLayout_click_radius = 0;
        public static final int[] ClickEffectLayout = {
            0x7f0300a8
        };
        public static final int FixedRatioLayout_aspectRatio = 0;
        public static final int[] FixedRatioLayout = {
            0x7f030034
        };
        public static final int MessagesTextView_drawable_height = 0;
        public static final int MessagesTextView_drawable_width = 1;
        public static final int MessagesTextView_font_family_changeable = 2;
        public static final int MessagesTextView_font_size_changeable = 3;
        public static final int MessagesTextView_font_style = 4;
        public static final int MessagesTextView_typeface = 5;
        public static final int MessagesTextView_typefaceFileName = 6;
        public static final int[] MessagesTextView = {
            0x7f030126, 0x7f030127, 0x7f03017e, 0x7f03017f,
            0x7f030180, 0x7f0303ac, 0x7f0303ad
        };
        public static final int RatioRoundAttr_super_apps_base = 0;
        public static final int RatioRoundAttr_super_apps_ratio = 1;
        public static final int[] RatioRoundAttr = {
            0x7f030326, 0x7f030327
        };
        public static final int RoundCornerContainer_radiusX = 0;
        public static final int RoundCornerContainer_radiusY = 1;
        public static final int[] RoundCornerContainer = {
            0x7f0302c5, 0x7f0302c6
        };
        public static final int ShapeImageView_border_color = 0;
        public static final int ShapeImageView_border_size = 1;
        public static final int ShapeImageView_radius = 2;
        public static final int ShapeImageView_radius_leftBottom = 3;
        public static final int ShapeImageView_radius_leftTop = 4;
        public static final int ShapeImageView_radius_rightBottom = 5;
        public static final int ShapeImageView_radius_rightTop = 6;
        public static final int ShapeImageView_shape = 7;
        public static final int[] ShapeImageView = {
            0x7f03005c, 0x7f03005d, 0x7f0302c4, 0x7f0302c7,
            0x7f0302c8, 0x7f0302c9, 0x7f0302ca, 0x7f0302e7
        };
        public static final int TypefacedTextView_drawable_height = 0;
        public static final int TypefacedTextView_drawable_width = 1;
        public static final int TypefacedTextView_font_style = 2;
        public static final int TypefacedTextView_typeface = 3;
        public static final int TypefacedTextView_typefaceFileName = 4;
        public static final int[] TypefacedTextView = {
            0x7f030126, 0x7f030127, 0x7f030180, 0x7f0303ac,
            0x7f0303ad
        };
    }
}
