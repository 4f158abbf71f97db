/*
 * Checks URL normalising and the safe-URL checks, including the strict strategy on the shared
 * checker singleton.
 */
package com.alibaba.security;

import com.alibaba.security.url.SafeUrlChecker;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UrlTest {

    @Test
    public void urlFilter() {
        // Doubled slashes collapse, "." and ".." resolve, the fragment is dropped, and path
        // brackets become %5B and %5D.
        assertEquals("http://h/a/c%5B1%5D", SecurityUtil.urlFilter("http://h/a//b/./../c[1]#x"));
        // A ".." at the root is dropped, and backslashes become %5C so "..\" is not taken as a
        // segment.
        assertEquals("/a%5C..%5Cb/", SecurityUtil.urlFilter("/../a\\..\\b/."));
        // An IPv6 host keeps its brackets while those in the query are encoded.
        assertEquals("http://[::1]/x?q=%5B%5D", SecurityUtil.urlFilter("http://[::1]/x?q=[]"));
    }

    @Test
    public void getSafeUrlAndParseURL() {
        // Scheme case is kept as given.
        assertEquals("HTTPS://h/b", SecurityUtil.getSafeUrl("HTTPS://h/a/../b"));
        // javascript:, blank input and a URL with no host all give null.
        assertNull(SecurityUtil.getSafeUrl("javascript:alert(1)"));
        assertNull(SecurityUtil.getSafeUrl(" "));
        assertNull(SecurityUtil.getSafeUrl("http:///a"));
        assertEquals("http://h/b", SecurityUtil.parseURL("http://h//b"));
    }

    @Test
    public void isSafeUrl() {
        assertTrue(SpringSecurityUtil.isSafeUrl("http://h/"));
        assertFalse(SpringSecurityUtil.isSafeUrl("javascript:alert(1)"));
    }

    @Test
    public void getSafeUrlWithStrictStrategy() {
        final SafeUrlChecker checker = SecurityUtil.getSafeUrlCheckerSingleton();
        // Strict settings live on the singleton and carry into every check after them;
        // setStrictPrefix() with no argument clears the prefix.
        checker.setStrictPrefix("https://good.test/");
        assertEquals("https://good.test/a", SecurityUtil.getSafeUrlWithStrictStrategy("https://good.test/a"));
        assertNull(SecurityUtil.getSafeUrlWithStrictStrategy("https://bad.test/a"));
        checker.setStrictPrefix();
        checker.setStrictUrlRegex(".*/a");
        assertNull(SecurityUtil.getSafeUrlWithStrictStrategy("https://good.test/b"));
        checker.setStrictUrlRegex(null);
        checker.setStrictIp(true);
        // With strictIp on, an IP-literal host is refused while a name passes.
        assertNull(SecurityUtil.getSafeUrlWithStrictStrategy("http://127.0.0.1/a"));
        assertEquals("http://h/a", SecurityUtil.getSafeUrlWithStrictStrategy("http://h/a"));
    }
}
