/*
 * Passes HTML to an XppScanner; one RELAXED scanner is built with the filter and shared by
 * richtext and the one-argument fastRichtext.
 */
package com.alibaba.security.xss;

import com.alibaba.security.xss.richtext.RichtextPolicy;
import com.alibaba.security.xss.richtext.XppScanner;

/**
 * Cleans rich text, with the RELAXED policy unless a scanner is given.
 */
public class RichtextFilter {

    private final XppScanner relaxedScanner = new XppScanner(RichtextPolicy.RELAXED);

    public String richtext(String html) {
        return relaxedScanner.scan(html);
    }

    public String fastRichtext(String html) {
        return fastRichtext(relaxedScanner, html);
    }

    /**
     * Returns html unchanged when it holds no tag, else html as the scanner cleans it.
     */
    public String fastRichtext(XppScanner scanner, String html) {
        // Text with no < is returned unchanged without a scan, and null stays null.
        if (html == null || html.indexOf('<') < 0) {
            return html;
        }
        return scanner.scan(html);
    }

    public XppScanner getXppScannerInstanceByInternalDefinePolicy(RichtextPolicy policy) {
        // Each call builds a new scanner; fastRichtext(XppScanner, String) takes one to reuse.
        return new XppScanner(policy);
    }
}
