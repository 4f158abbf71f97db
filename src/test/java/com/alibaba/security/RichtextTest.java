/*
 * Checks that both rich-text cleaners drop event attributes and script elements, and that swapping
 * the default policy changes what both keep.
 */
package com.alibaba.security;

import com.alibaba.security.xss.richtext.RichtextPolicy;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;

/**
 * The policy change is global, so its test runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RichtextTest {

    private static final String HTML = "<p onclick=\"x()\">hi<script>bad()</script></p>";

    @Test
    public void fastRichtext() {
        // A bare ampersand comes back as given, not as &amp;.
        assertEquals("a & b", SecurityUtil.fastRichtext("a & b"));
        assertEquals("<p>hi</p>", SecurityUtil.fastRichtext(HTML));
    }

    @Test
    public void richtext() {
        assertEquals("<p>hi</p>", SecurityUtil.richtext(HTML));
        assertEquals("<p>hi</p>", SecurityUtil.richtext(new StringBuilder(HTML)));
    }

    @Test
    public void setDefaultXssXppScannerPolicy() {
        // The starting default keeps h1; BASIC drops the tag but keeps its text, and the change is
        // not undone afterwards.
        assertEquals("<h1>t</h1>", SecurityUtil.richtext("<h1>t</h1>"));
        SecurityUtil.setDefaultXssXppScannerPolicy(RichtextPolicy.BASIC);
        assertEquals("t", SecurityUtil.richtext("<h1>t</h1>"));
        assertEquals("t", SecurityUtil.fastRichtext("<h1>t</h1>"));
    }
}
