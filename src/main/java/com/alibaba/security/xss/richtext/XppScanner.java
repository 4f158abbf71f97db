/*
 * Runs jsoup's clean over rich text with the chosen policy's Safelist, returning null for null
 * input.
 */
package com.alibaba.security.xss.richtext;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Safelist;

/**
 * Cleans rich text with one policy.
 */
public class XppScanner {

    private final Safelist safelist;

    public XppScanner(RichtextPolicy policy) {
        this.safelist = policy.safelist;
    }

    public String scan(String html) {
        if (html == null) {
            return null;
        }
        // Pretty printing is off, so the output is not reformatted and "<p>hi</p>" stays on one
        // line.
        return Jsoup.clean(html, "", safelist, new Document.OutputSettings().prettyPrint(false));
    }
}
