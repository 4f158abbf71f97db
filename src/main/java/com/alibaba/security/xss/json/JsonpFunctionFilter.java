/*
 * Cuts a JSONP callback name down to letters, digits, _, $ and ., or gives null; the one-argument
 * form caps input at 64 characters and adds no prefix.
 */
package com.alibaba.security.xss.json;

/**
 * Cleans a JSONP callback name.
 */
public class JsonpFunctionFilter {

    public String doFilter(String text) {
        return doFilter(text, 64, false);
    }

    /**
     * Returns null for a text longer than maxInputLength or one with no letter, digit, _, $ or .;
     * otherwise those characters alone, behind {@code /**}{@code /} when needPrefix is set.
     */
    public String doFilter(String text, int maxInputLength, boolean needPrefix) {
        if (text == null || text.length() > maxInputLength) {
            return null;
        }
        // Length was checked on the raw text, before stripping; "cb<script>" becomes "cbscript"
        // here, while "<>" empties and gives null below.
        final String name = text.replaceAll("[^A-Za-z0-9_$.]", "");
        if (name.isEmpty()) {
            return null;
        }
        return needPrefix ? "/**/" + name : name;
    }
}
