/*
 * Rebuilds the URL with URLRebuilder and returns it only when SSRFChecker.httpHost finds an http
 * or https host in the rebuilt form. The strict variant then applies up to three policies held in
 * volatile fields, so a change made by a setter reaches later checks on any thread.
 */
package com.alibaba.security.url;

import com.alibaba.security.codec.URLRebuilder;

import java.util.regex.Pattern;

/**
 * Gives the rebuilt form of an http or https URL with a host, optionally held to strict policies.
 */
public class SafeUrlChecker {

    private final URLRebuilder urlRebuilder = new URLRebuilder();

    private volatile String[] strictPrefixes = new String[0];

    private volatile Pattern strictUrlPattern;

    private volatile boolean strictIp;

    /**
     * Returns null but for an http or https URL with a host; else the URL rebuilt.
     */
    public String getSafeUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        final String rebuilt = urlRebuilder.rebuild(url);
        return SSRFChecker.httpHost(rebuilt) == null ? null : rebuilt;
    }

    /**
     * getSafeUrl, then null for a URL that any strict policy set refuses.
     */
    public String getSafeUrlWithStrictStrategy(String url) {
        final String safeUrl = getSafeUrl(url);
        if (safeUrl == null) {
            return null;
        }
        // An empty prefix list means no prefix rule; otherwise one matching prefix is enough.
        boolean prefixed = strictPrefixes.length == 0;
        for (String prefix : strictPrefixes) {
            prefixed |= safeUrl.startsWith(prefix);
        }
        // The field is read once, so the null test and the match use the same pattern, and matches
        // requires the whole URL to fit it.
        final Pattern pattern = strictUrlPattern;
        if (!prefixed || pattern != null && !pattern.matcher(safeUrl).matches()
                || strictIp && SSRFChecker.isIpLiteral(SSRFChecker.httpHost(safeUrl))) {
            return null;
        }
        return safeUrl;
    }

    public void setStrictPrefix(String... strictPrefixes) {
        // The array is cloned, so later changes to the caller's array leave the policy alone;
        // calling with no arguments turns the rule off.
        this.strictPrefixes = strictPrefixes.clone();
    }

    /**
     * A null regex drops the policy.
     */
    public void setStrictUrlRegex(String strictUrlRegex) {
        this.strictUrlPattern = strictUrlRegex == null ? null : Pattern.compile(strictUrlRegex);
    }

    public void setStrictIp(boolean strictIp) {
        this.strictIp = strictIp;
    }
}
