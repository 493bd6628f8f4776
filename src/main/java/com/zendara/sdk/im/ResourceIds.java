/*
 * Holds integer id constants, grouped by kind in two nested classes. Being static final ints with
 * constant values, they are copied into any class that reads them at compile time, so a changed
 * value only reaches callers after those are recompiled. Nothing in this file reads or checks
 * them.
 */
package com.zendara.sdk.im;

public final class ResourceIds {
    /**
     * Every value in this class is distinct, so they can serve together as case labels in one
     * switch; entries are ordered by name, not by value.
     */
    public static final class ViewIds {
        public static final int adjust_height = 2131361797;
        public static final int adjust_width = 2131361798;
        public static final int automatic = 2131361838;
        public static final int book_now = 2131361817;
        public static final int bottom = 2131361803;
        public static final int box_count = 2131361833;
        public static final int button = 2131361834;
        public static final int buyButton = 2131361813;
        public static final int buy_now = 2131361818;
        public static final int buy_with = 2131361819;
        public static final int buy_with_google = 2131361820;
        public static final int cast_notification_id = 2131361792;
        public static final int center = 2131361837;
        public static final int classic = 2131361824;
        public static final int com_facebook_body_frame = 2131361891;
        public static final int com_facebook_button_xout = 2131361893;
        public static final int com_facebook_fragment_container = 2131361889;
        public static final int com_facebook_login_activity_progress_bar = 2131361890;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131361895;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131361894;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131361892;
        public static final int display_always = 2131361839;
        public static final int donate_with = 2131361821;
        public static final int donate_with_google = 2131361822;
        public static final int facebook_login_button = 2131361991;
        public static final int g_plus_sign_in_button = 2131361992;
        public static final int google_wallet_classic = 2131361825;
        public static final int google_wallet_grayscale = 2131361826;
        public static final int google_wallet_monochrome = 2131361827;
        public static final int grayscale = 2131361828;
        public static final int holo_dark = 2131361807;
        public static final int holo_light = 2131361808;
        public static final int hybrid = 2131361799;
        public static final int inline = 2131361836;
        public static final int large = 2131361841;
        public static final int left = 2131361804;
        public static final int logo_only = 2131361823;
        public static final int logout_button = 2131361993;
        /**
         * These are large positive ids like the rest, unrelated to the layout size constants of
         * the same names, which are negative.
         */
        public static final int match_parent = 2131361815;
        public static final int messenger_send_button = 2131362041;
        public static final int monochrome = 2131361829;
        public static final int never_display = 2131361840;
        /**
         * none, normal and unknown are plain ids here, not sentinel or default values; no constant
         * in this file is zero.
         */
        public static final int none = 2131361795;
        public static final int normal = 2131361800;
        public static final int open_graph = 2131361830;
        public static final int page = 2131361831;
        public static final int production = 2131361809;
        public static final int right = 2131361805;
        public static final int sandbox = 2131361810;
        public static final int satellite = 2131361801;
        public static final int selectionDetails = 2131361814;
        public static final int slide = 2131361796;
        public static final int small = 2131361842;
        public static final int standard = 2131361835;
        public static final int strict_sandbox = 2131361811;
        public static final int terrain = 2131361802;
        public static final int test = 2131361812;
        public static final int top = 2131361806;
        public static final int unknown = 2131361832;
        public static final int wrap_content = 2131361816;
    }

    /**
     * Values here are distinct from each other and from every ViewIds value, so an id from one
     * class never equals one in the other.
     */
    public static final class LayoutIds {
        public static final int com_facebook_activity_layout = 2130903047;
        public static final int com_facebook_login_fragment = 2130903048;
        public static final int com_facebook_tooltip_bubble = 2130903049;
        public static final int login_fragment = 2130903075;
        public static final int logout_fragment = 2130903076;
        public static final int messenger_button_send_blue_large = 2130903091;
        public static final int messenger_button_send_blue_round = 2130903092;
        public static final int messenger_button_send_blue_small = 2130903093;
        public static final int messenger_button_send_white_large = 2130903094;
        public static final int messenger_button_send_white_round = 2130903095;
        public static final int messenger_button_send_white_small = 2130903096;
    }
}
