/*
 * Computes device flags once, when the class loads, from the Build model, manufacturer, product
 * and fingerprint strings, the SDK level and RomUtils. Only the manufacturer flag is exposed
 * through a method. isSpecialSamsung is a public field that callers read directly.
 */
package com.zendara.tools.wallpaper;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 设备相关的那些判断
 */
public class DeviceUtils {
    private static final boolean isHuaweiG750;
    private static final boolean isHuaweiG610;
    private static final boolean isHuawei;
    private static final boolean isHtc;
    private static final boolean isGalaxyI9500;
    private static final boolean isImA850s;
    private static final boolean isM040;
    private static final boolean samsungManufacturer;
    private static final boolean isMotorola;
    private static final boolean isSmG313hz;
    private static final boolean isSmG9250;
    public static boolean isSpecialSamsung;
    private static final boolean isLegacyPlatform;

    static {
        isHuaweiG750 = Build.MODEL.contains("HUAWEI G750-");
        isHuaweiG610 = Build.MODEL.contains("HUAWEI G610-");
        isHuawei = Build.MODEL.contains("HUAWEI");
        isHtc = Build.MODEL.startsWith("HTC");
        isGalaxyI9500 = Build.MODEL.contains("I9500");
        isImA850s = Build.MODEL.contains("IM-A850S");
        isM040 = Build.MODEL.contains("M040");
        // Lower-casing with Locale.US keeps the match independent of the device's default locale.
        // The model checks stay case-sensitive.
        samsungManufacturer = Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung");
        isMotorola = Build.MANUFACTURER.toLowerCase(Locale.US).contains("motorola");
        isSmG313hz = Build.MODEL.equals("SM-G313HZ");
        isSmG9250 = Build.MODEL.equals("SM-G9250");

        // isSpecialSamsung is true only when the manufacturer matches, Build.PRODUCT is non-empty,
        // and either the product starts with one of the four prefixes or Build.FINGERPRINT
        // contains one. The fingerprint is never checked when the product string is empty.
        if (samsungManufacturer) {
            String product = Build.PRODUCT;
            String fingerPrint = Build.FINGERPRINT;
            boolean flag = false;
            if (!TextUtils.isEmpty(product)) {
                String[] ps = new String[] { "young", "vivalto", "higgs", "heat" };
                for (String p : ps) {
                    if (product.startsWith(p) || (!TextUtils.isEmpty(fingerPrint) && fingerPrint.contains(p))) {
                        flag = true;
                        break;
                    }
                }
            }
            isSpecialSamsung = flag;
        } else {
            isSpecialSamsung = false;
        }
        // Because of short-circuiting, RomUtils and its getprop calls are reached only when
        // SDK_INT is below 23.
        isLegacyPlatform = (Build.VERSION.SDK_INT >= 23) || RomUtils.isEmui() || RomUtils.isMiui();
    }
    
    public static final boolean isSamsungDevice() {
        return samsungManufacturer;
    }
}
