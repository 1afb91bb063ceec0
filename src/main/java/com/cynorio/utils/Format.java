package com.cynorio.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Format {

    /**
     * At most two decimals, a dot and no grouping, so the text parses back with
     * Double.parseDouble: 12.5 gives "12.5", 300 gives "300".
     */
    public static String formatDouble(double value) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    public static String formatDouble(double value, String currency) {
        return formatDouble(value) + " " + currency;
    }
}
