/*
 * Identifies vendor system builds from system properties and android.os.Build fields;
 * FloatPermission uses it to choose a vendor-specific permission screen. Each check is a chain of
 * independent tests in which the first match returns true. Nothing is cached, so every call reads
 * the properties again.
 */
package com.seltarix.lockscreen.permission;

import android.os.SystemProperties;

public class DeviceHelper {
    private static String sModel = android.os.Build.MODEL;
    private static String sBRAND = android.os.Build.BRAND;
    private static  final String V5 = "v5";
    private static  final String V6 = "v6";
    private static  final String V7 = "v7";
    public static boolean isMiuiSys() 
    {
        // A missing property yields the placeholder default, which matches none of the listed
        // versions, so the decision falls to isMiui().
        String property = SystemProperties.get("ro.miui.ui.version.name", "unkonw");
        if(property != null 
        && (property.equalsIgnoreCase(V5)
                || property.equalsIgnoreCase(V6) 
                || property.equalsIgnoreCase(V7)||isMiui())) 
        {
            return true;
        }
        return false;
    }
    /**
     * Tests the display id, model, device, manufacturer and product in that order; any single
     * match is enough.
     */
    private static boolean isMiui() {  
        String display;
        try {
            display = android.os.Build.DISPLAY;
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
            display = null;
        }
        if (display != null && display.toUpperCase().contains("MIUI")) {
            return true;
        }
        String model = android.os.Build.MODEL;
        if (model != null && model.contains("MI-ONE")) {
            return true;
        }
        String device = android.os.Build.DEVICE;
        if (device != null && device.contains("mione")) {
            return true;
        }
        String manu = android.os.Build.MANUFACTURER;
        if (manu != null && manu.equalsIgnoreCase("Xiaomi")) {
            return true;
        }
        String product = android.os.Build.PRODUCT;
        if (product != null && product.contains("mione")) {
            return true;
        }
        return false;
    } 
    public static boolean isEmuiSys()
    {
        // Matches either brand substring after lowercasing; otherwise it falls back to the version
        // property check.
        return android.os.Build.BRAND.toLowerCase().contains("huawei")
               || android.os.Build.BRAND.toLowerCase().contains("honor")
                || isEMUI();
    }
    private static boolean isEMUI(){
        //读取系统标签ro.build.version.emui
        String emui = SystemProperties.get("ro.build.version.emui",
                "unkonw");
        if (emui == null) {
            return false;
        }

        //返回的标签格式是 EmotionUI_3.1，我们对字符串进行分割
        String[] emotion = emui.split("_");

        if (emotion == null || emotion.length < 1) {
            return false;
        }
        // Only a value of the form "EmotionUI_<version>" passes. The placeholder default, or any
        // value without '_', splits into one part and returns false. For example, "EmotionUI_3.1"
        // leaves "3.1".
        if (emotion.length > 1 && emotion[0].equalsIgnoreCase("EmotionUI")) {
            emui = emotion[1];
        } else {
            return false;
        }

        //与【2.3】逐段比较版本号，不低于2.3则返回true
        String nemui[] = emui.split("\\.");
        String aemui[] = "2.3".split("\\.");
        // Only as many segments as the shorter version has are compared: "3.1" gives 3 > 2, true;
        // "2.2.9" gives 2 = 2, then 2 < 3, false; "2" matches 2 and ends the loop.
        final int length = nemui.length > aemui.length?aemui.length : nemui.length ;
        int nVersion;
        int aVersion;
        for (int pos = 0 ; pos < length  ; pos ++) {

            try {
                nVersion = Integer.valueOf(nemui[pos]);
                aVersion = Integer.valueOf(aemui[pos]);
                if (nVersion == aVersion) {
                    continue;
                } else {
                    return nVersion > aVersion;
                }
            } catch (NumberFormatException e) {
                //版本号无法解析
                return false;
            }

        }

        // When every compared segment is equal, the version counts as at least 2.3, as with "2.3"
        // or "2".
        return true;
    }

    public static boolean isSmartisan() {

        String manu = android.os.Build.MANUFACTURER;
        if (manu ==null){
            return false;
        }
        // Case-insensitive match on the manufacturer; a null manufacturer gives false.
        if (manu.equalsIgnoreCase("smartisan")){
            return  true;
        }else{
            return false;
        }
    }
}
