/*
 * Turns a null string into an empty one, so callers can use it directly.
 */
package com.idragonit.utils;

public class Utils {

    /** The text, or an empty one for null. */
    public static String checkNull(String text) {
        return text == null ? "" : text;
    }
}
