package com.alviren.loh.util;

import java.util.regex.Pattern;

/**
 * Regular-expression helpers.
 */
public class RegexUtils {

    /**
     * True when the whole input matches the regex; false for null or empty input.
     */
    public static boolean isMatch(String regex, CharSequence input) {
        return input != null && input.length() > 0 && Pattern.matches(regex, input);
    }
}
