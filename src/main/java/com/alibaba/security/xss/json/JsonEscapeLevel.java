package com.alibaba.security.xss.json;

/**
 * Which characters JSON escaping replaces; each level adds to the one before it.
 */
public enum JsonEscapeLevel {
    /** {@code " \} and U+0000 to U+001F. */
    LEVEL_1_BASIC_ESCAPE_SET,
    /** Adds {@code & < > ' /}; the default. */
    LEVEL_2_BASIC_AND_HTML_SIGNIFICANT,
    /** Adds every character from U+007F up. */
    LEVEL_3_ALL_NON_ASCII_PLUS_HTML_SIGNIFICANT
}
