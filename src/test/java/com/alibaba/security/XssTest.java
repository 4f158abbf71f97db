package com.alibaba.security;

import com.alibaba.security.xss.html.HtmlEscapeLevel;
import com.alibaba.security.xss.html.HtmlEscapeType;
import com.alibaba.security.xss.json.JsonEscapeLevel;
import com.alibaba.security.xss.json.JsonEscapeType;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class XssTest {

    @Test
    public void escapeHtml() {
        assertEquals("&lt;a href=&#39;x&#39;&gt;&amp;&lt;/a&gt; é", SecurityUtil.escapeHtml("<a href='x'>&</a> é"));
        assertEquals("&quot;&amp;", SpringSecurityUtil.escapeHtml("\"&"));
    }

    @Test
    public void escapeHtmlWithoutAmpersand() {
        assertEquals("&amp;&lt;", SecurityUtil.escapeHtmlWithoutAmpersand("&amp;<"));
        assertEquals("&amp;&lt;", SpringSecurityUtil.escapeHtmlWithoutAmpersand("&amp;<"));
    }

    @Test
    public void escapeXml() {
        assertEquals("&lt;a b=&apos;c&apos;&gt;&amp;&quot;", SecurityUtil.escapeXml("<a b='c'>&\""));
    }

    @Test
    public void escapeJson() {
        assertEquals("\\\"\\n\\u003C\\/script\\u003E\\u0001é", SecurityUtil.escapeJson("\"\n</script>\u0001é"));
        assertEquals("\\u003C", SecurityUtil.escapeJson(new StringBuilder("<")));
        assertNull(SecurityUtil.escapeJson((Object) null));
    }

    @Test
    public void escapeJsonWithTypeAndLevel() {
        assertEquals("\\u00E9\\u000A\\u003C", SecurityUtil.escapeJson("é\n<", JsonEscapeType.UHEXA,
                JsonEscapeLevel.LEVEL_3_ALL_NON_ASCII_PLUS_HTML_SIGNIFICANT));
        assertEquals("\\\\<'", SecurityUtil.escapeJson("\\<'", JsonEscapeType.SINGLE_ESCAPE_CHARS_DEFAULT_TO_UHEXA,
                JsonEscapeLevel.LEVEL_1_BASIC_ESCAPE_SET));
    }

    @Test
    public void escapeJsonWithoutAmpersand() {
        assertEquals("&\\u003C", SecurityUtil.escapeJsonWithoutAmpersand("&<"));
    }

    @Test
    public void getEscapeJsonLevels() {
        final byte[] levels = SpringSecurityUtil.getEscapeJsonLevels();
        assertArrayEquals(new byte[] {1, 1, 2, 3, 0},
                new byte[] {levels['\n'], levels['"'], levels['<'], levels[0x7F], levels['a']});
    }

    @Test
    public void escapeJsonpWithChangedDefaults() {
        assertEquals("\\&quot;\\u003C", SecurityUtil.escapeJsonp("\"<"));
        SecurityUtil.setDefaultJsonEscapeTypeForJsonp(JsonEscapeType.UHEXA);
        SecurityUtil.setDefaultJsonEscapeLevelForJsonp(JsonEscapeLevel.LEVEL_1_BASIC_ESCAPE_SET);
        assertEquals("\\u0022&lt;é", SecurityUtil.escapeJsonp("\"<é"));
        SecurityUtil.setDefaultJsonEscapeTypeForJsonp(HtmlEscapeType.DECIMAL_REFERENCES);
        SecurityUtil.setDefaultHtmlEscapeLevelForJsonp(HtmlEscapeLevel.LEVEL_2_ALL_NON_ASCII_PLUS_MARKUP_SIGNIFICANT);
        assertEquals("\\u0022&#60;&#233;", SecurityUtil.escapeJsonp("\"<é"));
    }

    @Test
    public void escapeJavaScript() {
        assertEquals("\\'\\x3C\\/script\\x3E\\n\\x00\\u2028", SecurityUtil.escapeJavaScript("'</script>\n\0\u2028"));
    }

    @Test
    public void escapeUriWithCustomProtocols() {
        assertEquals("", SecurityUtil.escapeUri("JavaScript:alert(1)"));
        assertEquals("http://a/?b=&lt;", SecurityUtil.escapeUri("http://a/?b=<"));
        assertEquals("/a:b", SecurityUtil.escapeUri("/a:b"));
        assertTrue(SecurityUtil.addCustomProtocol("JavaScript"));
        assertFalse(SecurityUtil.addCustomProtocol("javascript"));
        assertEquals(Arrays.asList("http", "https", "mailto", "javascript"), SecurityUtil.listUriAllowedProtocols());
        assertEquals("javascript:alert(1)", SecurityUtil.escapeUri("javascript:alert(1)"));
        assertTrue(SecurityUtil.removeCustomProtocol("javascript"));
        assertEquals("", SecurityUtil.escapeUri("javascript:alert(1)"));
    }

    @Test
    public void filterJsonpFunction() {
        assertEquals("cbscript", SecurityUtil.filterJsonpFunction("cb<script>"));
        assertNull(SecurityUtil.filterJsonpFunction("<>"));
        assertNull(SecurityUtil.filterJsonpFunction("callback", 4, true));
        assertEquals("/**/jQuery_1.cb$", SecurityUtil.filterJsonpFunction("jQuery_1.cb$", 64, true));
    }
}
