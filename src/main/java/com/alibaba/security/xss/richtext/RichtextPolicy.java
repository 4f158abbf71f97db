/*
 * Maps three jsoup Safelist presets to enum constants; each constant holds its own Safelist, which
 * XppScanner reads through the package-private field.
 */
package com.alibaba.security.xss.richtext;

import org.jsoup.safety.Safelist;

/**
 * Built-in rich-text policies, each a jsoup Safelist of the tags and attributes it keeps.
 */
public enum RichtextPolicy {
    BASIC(Safelist.basic()),
    BASIC_WITH_IMAGES(Safelist.basicWithImages()),
    RELAXED(Safelist.relaxed());

    final Safelist safelist;

    RichtextPolicy(Safelist safelist) {
        this.safelist = safelist;
    }
}
