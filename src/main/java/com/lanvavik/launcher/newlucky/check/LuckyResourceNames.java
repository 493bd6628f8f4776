/*
 * Lists the image file names that ResourceLoadTask decodes into ResourceCache. Each name is
 * resolved relative to the LuckyRes folder that LuckyResources reads from.
 */
package com.lanvavik.launcher.newlucky.check;

public class LuckyResourceNames {

    /**
     * award_light.png appears twice, so its second load is answered from the cache and costs only
     * a lookup.
     */
    public static final String[] resourceFiles = new String[] {
            "lucky_bg.jpg",
            "lucky_apus_text_blur.png",
            "slot_title_light_half.png",
            "slot_machine_top_content.jpg",
            "slot_machine_light_1.png",
            "slot_machine_light_2.png",
            "slot_machine_light_normal.png",
            "slot_machine_hold_normal.png",
            "award_light.png",
            "bigwin_light.png",
            "bigwin_title.png",
            "bigwin_triple7.png",
            "jackpot_light_1.png",
            "jackpot_light_2.png",
            "big_win_cents.png",
            "luky_bg_shadow.png",
            "award_light.png",
            "turn_up_sound.png",
            "turn_off_sound.png",
            "slot_machine_city_light.png",
            "slot_machine_bonus.png",
            "slot_machine_star.png",
            "slot_small_win_light.png",
            "small_win_cents.png",
            "you_win.png",
    };
}
