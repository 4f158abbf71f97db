package com.alibaba.security.xss.html;

/**
 * How HTML escaping writes a replaced character.
 */
public enum HtmlEscapeType {
    /** {@code &amp; &lt; &gt; &quot;}, others as {@code &#N;}; the default. */
    NAMED_REFERENCES_DEFAULT_TO_DECIMAL,
    /** Always {@code &#N;}. */
    DECIMAL_REFERENCES
}
