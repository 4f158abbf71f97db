/*
 * Checks that each SecurityToolFactory create method returns a new instance per call and that the
 * instance works, with one sample input each.
 */
package com.alibaba.security;

import com.alibaba.security.mask.DataType;
import com.alibaba.security.mask.Scenario;

import java.security.Security;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

public class SecurityToolFactoryTest {

    @Test
    public void initializeTurnsOffTheDnsCache() {
        SecurityUtil.initialize();
        // networkaddress.cache.ttl is the java.security property for how long successful lookups
        // are cached; "0" means not at all, so every check looks the name up again. The setting is
        // JVM-wide and stays in place after this test.
        assertEquals("0", Security.getProperty("networkaddress.cache.ttl"));
    }

    @Test
    public void createXssEscape() {
        assertNotSame(SecurityToolFactory.createXssEscape(), SecurityToolFactory.createXssEscape());
        // Even a bare factory-made escaper encodes "<" as a named reference.
        assertEquals("&lt;", SecurityToolFactory.createXssEscape().escapeHtml("<"));
    }

    @Test
    public void createJsonpXssFilter() {
        assertNotSame(SecurityToolFactory.createJsonpXssFilter(), SecurityToolFactory.createJsonpXssFilter());
        assertEquals("\\u003C", SecurityToolFactory.createJsonpXssFilter().escapeJsonp("<"));
    }

    @Test
    public void createDataMaskingTool() {
        assertNotSame(SecurityToolFactory.createDataMaskingTool(), SecurityToolFactory.createDataMaskingTool());
        // A three-letter name in the LOG scenario keeps only its first letter.
        assertEquals("J**", SecurityToolFactory.createDataMaskingTool().mask(DataType.NAME, Scenario.LOG, "Joe"));
    }

    @Test
    public void createSSRFChecker() {
        assertNotSame(SecurityToolFactory.createSSRFChecker(), SecurityToolFactory.createSSRFChecker());
        // A new checker refuses loopback with no set-up.
        assertFalse(SecurityToolFactory.createSSRFChecker().checkUrlWithoutConnection("http://127.0.0.1/"));
    }

    @Test
    public void createSafeUrlCheckerHolder() {
        assertNotSame(SecurityToolFactory.createSafeUrlCheckerHolder(), SecurityToolFactory.createSafeUrlCheckerHolder());
        // The ftp scheme gives null rather than a URL.
        assertNull(SecurityToolFactory.createSafeUrlCheckerHolder().getSafeUrl("ftp://h/"));
    }

    @Test
    public void createPathFilterHolder() {
        assertNotSame(SecurityToolFactory.createPathFilterHolder(), SecurityToolFactory.createPathFilterHolder());
        // A leading "../" is dropped, leaving "x".
        assertEquals("x", SecurityToolFactory.createPathFilterHolder().doFilter("../x"));
    }

    @Test
    public void createSqlFilterHolder() {
        assertNotSame(SecurityToolFactory.createSqlFilterHolder(), SecurityToolFactory.createSqlFilterHolder());
        // A single quote gains a backslash.
        assertEquals("\\'", SecurityToolFactory.createSqlFilterHolder().mysqlRealEscapeString("'"));
    }

    @Test
    public void createCLIFilterHolder() {
        assertNotSame(SecurityToolFactory.createCLIFilterHolder(), SecurityToolFactory.createCLIFilterHolder());
        // The trailing semicolon is removed.
        assertEquals("ls", SecurityToolFactory.createCLIFilterHolder().filter("ls;"));
    }

    @Test
    public void createJsonpFunctionFilterHolder() {
        assertNotSame(SecurityToolFactory.createJsonpFunctionFilterHolder(),
                SecurityToolFactory.createJsonpFunctionFilterHolder());
        // Parentheses are stripped from the callback name.
        assertEquals("cb", SecurityToolFactory.createJsonpFunctionFilterHolder().doFilter("cb()"));
    }

    @Test
    public void createRichtextFilterHolder() {
        assertNotSame(SecurityToolFactory.createRichtextFilterHolder(), SecurityToolFactory.createRichtextFilterHolder());
        // The onclick attribute goes while the b tag stays.
        assertEquals("<b>b</b>", SecurityToolFactory.createRichtextFilterHolder().richtext("<b onclick=\"x()\">b</b>"));
    }

    @Test
    public void createURLRebuilderHolder() {
        assertNotSame(SecurityToolFactory.createURLRebuilderHolder(), SecurityToolFactory.createURLRebuilderHolder());
        // Dot-segments are resolved, so "/a/../b" becomes "/b".
        assertEquals("/b", SecurityToolFactory.createURLRebuilderHolder().rebuild("/a/../b"));
    }
}
