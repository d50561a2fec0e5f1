package com.pridetra.utility;

public class NumberFormatutil {

    /**
     * Short count text: 999 stays "999", 1500 gives "1.5K", 2000000 gives "2M". The decimal is
     * cut, not rounded, so 999999 gives "999.9K" rather than "1000K".
     */
    public static String formatNumber(int number) {
        if (number < 1000)
            return String.valueOf(number);
        String units = "KMB";
        long scale = 1000;
        int unit = 0;
        while (unit < units.length() - 1 && number >= scale * 1000) {
            scale *= 1000;
            unit++;
        }
        long tenths = number * 10L / scale;
        String text = tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10);
        return text + units.charAt(unit);
    }
}
