package com.alibaba.security.xss.json;

/**
 * How JSON escaping writes a replaced character.
 */
public enum JsonEscapeType {
    /** {@code \" \\ \/ \b \f \n \r \t} where they exist, else {@code \}{@code uXXXX}; the default. */
    SINGLE_ESCAPE_CHARS_DEFAULT_TO_UHEXA,
    /** Always {@code \}{@code uXXXX}. */
    UHEXA
}
