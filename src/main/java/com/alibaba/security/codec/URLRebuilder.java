/*
 * Splits a URL with one regex into scheme, authority, path and query. Only the path is cleaned,
 * with a stack of segments, and brackets are encoded in the path and query; the scheme and
 * authority are copied as they stand.
 */
package com.alibaba.security.codec;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rebuilds a URL in a canonical form.
 */
public class URLRebuilder {

    /** Scheme, authority, path and query of a URL without its fragment; each but the path may be missing. */
    private static final Pattern URL_PARTS = Pattern.compile("([A-Za-z][A-Za-z0-9+.-]*:)?(//[^/?]*)?([^?]*)(\\?.*)?",
            Pattern.DOTALL);

    /**
     * Drops the fragment, encodes \ everywhere and [ ] outside the host, and cleans the path of
     * repeated /, . segments and .. segments, never going above the root.
     */
    public String rebuild(String url) {
        if (url == null) {
            return null;
        }
        final int hash = url.indexOf('#');
        // The fragment is cut at the first # before matching, and \ becomes %5C first, so a
        // backslash can never act as a path separator in normalizePath.
        final Matcher matcher = URL_PARTS.matcher((hash < 0 ? url : url.substring(0, hash)).replace("\\", "%5C"));
        // The pattern matches every string, since each group but the path is optional and the
        // query group takes everything from the first ?, so the result goes unchecked; the call is
        // still needed before group().
        matcher.matches();
        final StringBuilder out = new StringBuilder(url.length());
        if (matcher.group(1) != null) {
            out.append(matcher.group(1));
        }
        if (matcher.group(2) != null) {
            out.append(matcher.group(2));
        }
        // The authority is kept out of encodeBrackets, so an IPv6 host such as [::1] keeps its
        // brackets.
        out.append(encodeBrackets(normalizePath(matcher.group(3))));
        if (matcher.group(4) != null) {
            out.append(encodeBrackets(matcher.group(4)));
        }
        return out.toString();
    }

    private static String encodeBrackets(String text) {
        return text.replace("[", "%5B").replace("]", "%5D");
    }

    private static String normalizePath(String path) {
        // The -1 limit keeps trailing empty strings, so the last part shows whether the path ended
        // in /; "/a/./b/../c/" splits into "", "a", ".", "b", "..", "c", "" and leaves the
        // segments a, c.
        final String[] parts = path.split("/", -1);
        final List<String> segments = new ArrayList<String>();
        for (String part : parts) {
            if (part.equals("..")) {
                // A .. with no segment left to remove is dropped, so "/../x" gives "/x" and the
                // path never rises above the root.
                if (!segments.isEmpty()) {
                    segments.remove(segments.size() - 1);
                }
            } else if (!part.isEmpty() && !part.equals(".")) {
                segments.add(part);
            }
        }
        final String last = parts[parts.length - 1];
        final StringBuilder out = new StringBuilder(path.length());
        if (path.startsWith("/")) {
            out.append('/');
        }
        for (int i = 0; i < segments.size(); i++) {
            out.append(i == 0 ? "" : "/").append(segments.get(i));
        }
        // A path that ends in /, /. or /.. names a directory and keeps one trailing /, so the
        // example above gives "/a/c/". With no segments only the leading / is written, so "/"
        // stays "/" and "" stays "".
        if (!segments.isEmpty() && (last.isEmpty() || last.equals(".") || last.equals(".."))) {
            out.append('/');
        }
        return out.toString();
    }
}
