package com.galleza.views;

public final class R {
    public static final class attr {
        public static final int sfb_animate_favorite = 0x7f010125;
        public static final int sfb_animate_unfavorite = 0x7f010126;
        public static final int sfb_bounce_duration = 0x7f01012c;
        public static final int sfb_color = 0x7f01012d;
        public static final int sfb_favorite_image = 0x7f010128;
        public static final int sfb_not_favorite_image = 0x7f010129;
        public static final int sfb_padding = 0x7f010127;
        public static final int sfb_rotation_angle = 0x7f01012b;
        public static final int sfb_rotation_duration = 0x7f01012a;
        public static final int sfb_type = 0x7f01012e;
    }

    public static final class drawable {
        public static final int ic_favorite_black_24dp = 0x7f02012a;
        public static final int ic_favorite_border_black_24dp = 0x7f02012b;
        public static final int ic_favorite_border_white_24dp = 0x7f02012c;
        public static final int ic_favorite_white_24dp = 0x7f02012d;
        public static final int ic_star_black_24dp = 0x7f02012f;
        public static final int ic_star_border_black_24dp = 0x7f020130;
        public static final int ic_star_border_white_24dp = 0x7f020131;
        public static final int ic_star_white_24dp = 0x7f020132;
    }

    public static final class id {
        public static final int black = 0x7f0c0052;
        public static final int counter_value = 0x7f0c008d;
        public static final int heart = 0x7f0c0054;
        public static final int sf_button = 0x7f0c008c;
        public static final int star = 0x7f0c0055;
        public static final int white = 0x7f0c0053;
    }

    public static final class layout {
        public static final int compound_favorite_button = 0x7f03001b;
    }

    public static final class styleable {
        public static final int SpinningFavoriteButton_sfb_animate_favorite = 0;
        public static final int SpinningFavoriteButton_sfb_animate_unfavorite = 1;
        public static final int SpinningFavoriteButton_sfb_bounce_duration = 7;
        public static final int SpinningFavoriteButton_sfb_color = 8;
        public static final int SpinningFavoriteButton_sfb_favorite_image = 3;
        public static final int SpinningFavoriteButton_sfb_not_favorite_image = 4;
        public static final int SpinningFavoriteButton_sfb_padding = 2;
        public static final int SpinningFavoriteButton_sfb_rotation_angle = 6;
        public static final int SpinningFavoriteButton_sfb_rotation_duration = 5;
        public static final int SpinningFavoriteButton_sfb_type = 9;
        public static final int[] SpinningFavoriteButton = {
            0x7f010125, 0x7f010126, 0x7f010127, 0x7f010128,
            0x7f010129, 0x7f01012a, 0x7f01012b, 0x7f01012c,
            0x7f01012d, 0x7f01012e
        };
    }
}
