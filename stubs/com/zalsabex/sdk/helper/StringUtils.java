package com.zalsabex.sdk.helper;

/**
 * Replacement for the SDK's string helper.
 */
public class StringUtils {
    /**
     * The items with the separator between them, e.g. ["7","9"] and "," give "7,9".
     */
    public static String join(Iterable<String> items, String separator) {
        StringBuilder joined = new StringBuilder();
        for (String item : items) {
            if (joined.length() > 0) {
                joined.append(separator);
            }
            joined.append(item);
        }
        return joined.toString();
    }
}
