/*
 * Deletes traversal text as plain substrings; the path is never resolved against any directory.
 */
package com.alibaba.security.path;

/**
 * Removes directory traversal from a path.
 */
public class PathFilter {

    /**
     * Removes NUL chars, then ../ and ..\ and a trailing .. until none is left.
     */
    public String doFilter(String path) {
        if (path == null) {
            return null;
        }
        String result = path.replace("\0", "");
        String previous;
        // Deleting can join the leftovers into a new ../, so the pass repeats until nothing
        // changes: "..././" gives "../", then "".
        do {
            previous = result;
            result = result.replace("../", "").replace("..\\", "");
            if (result.endsWith("..")) {
                result = result.substring(0, result.length() - 2);
            }
        } while (!result.equals(previous));
        return result;
    }
}
