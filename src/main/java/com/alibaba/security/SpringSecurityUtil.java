/*
 * Static HTML escaping and URL checks, delegating to one loaded escaper or SecurityUtil; escape
 * calls skip SecurityUtil's logging.
 */
package com.alibaba.security;

import com.alibaba.security.xss.XssEscape;

public class SpringSecurityUtil {
    /**
     * The provider is loaded only when a method first touches this holder.
     */
    private static class XssEscapeHolder {
        static final XssEscape xssEscape = ServiceLoaderUtil.newInstance(XssEscape.class);
    }

    public static byte[] getEscapeJsonLevels() {
        return XssEscapeHolder.xssEscape.getJsonEscapeLevels();
    }

    public static String escapeHtml(String html) {
        return XssEscapeHolder.xssEscape.escapeHtml(html);
    }

    public static String escapeHtmlWithoutAmpersand(String html) {
        return XssEscapeHolder.xssEscape.escapeHtmlWithoutAmpersand(html);
    }

    public static boolean isSafeUrl(String url) {
        // Any non-null result from getSafeUrl counts as safe.
        return SecurityUtil.getSafeUrl(url) != null;
    }
}
