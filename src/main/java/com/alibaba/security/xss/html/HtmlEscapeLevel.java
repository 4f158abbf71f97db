package com.alibaba.security.xss.html;

/**
 * Which characters HTML escaping replaces.
 */
public enum HtmlEscapeLevel {
    /** {@code & < > " '} only; the default. */
    LEVEL_1_ONLY_MARKUP_SIGNIFICANT,
    /** Those and every character from U+007F up. */
    LEVEL_2_ALL_NON_ASCII_PLUS_MARKUP_SIGNIFICANT
}
