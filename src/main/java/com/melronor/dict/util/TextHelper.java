/*
 * Converts plain text into HTML; text must be non-null and the prefix is added unchanged, so ("",
 * "a\nb") gives "a<br>b".
 */
package com.melronor.dict.util;

public class TextHelper {
    /**
     * Makes a meaning ready for Html.fromHtml: the prefix, then the text with its line breaks as
     * <br>.
     */
    public static String formatText(String prefix, String text) {
        return prefix + text.replace("\n", "<br>");
    }
}
