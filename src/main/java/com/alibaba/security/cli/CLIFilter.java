/*
 * Three separate string helpers for shell text: one wraps an argument in single quotes, and the
 * other two escape or delete the chars listed in SHELL_META_CHARS; each returns null for null.
 */
package com.alibaba.security.cli;

/**
 * Escapes or removes shell metacharacters.
 */
public class CLIFilter {

    /**
     * Space is not in the set, so words stay separate after escaping or filtering.
     */
    private static final String SHELL_META_CHARS = "#&;`|*?~<>^()[]{}$\\'\"\n";

    /**
     * Quotes one argument for a POSIX shell.
     */
    public String escapeShellArg(String arg) {
        // Each ' becomes '\'' (close the quote, add an escaped quote, reopen it), so it's gives
        // 'it'\''s'.
        return arg == null ? null : "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * Puts a backslash before each shell metacharacter.
     */
    public String escapeShellCmd(String cmd) {
        if (cmd == null) {
            return null;
        }
        final StringBuilder out = new StringBuilder(cmd.length() + 16);
        for (int i = 0; i < cmd.length(); i++) {
            if (SHELL_META_CHARS.indexOf(cmd.charAt(i)) >= 0) {
                out.append('\\');
            }
            out.append(cmd.charAt(i));
        }
        return out.toString();
    }

    /**
     * Removes each shell metacharacter, leaving one plain command with its arguments.
     */
    public String filter(String cmd) {
        if (cmd == null) {
            return null;
        }
        final StringBuilder out = new StringBuilder(cmd.length());
        for (int i = 0; i < cmd.length(); i++) {
            // For example "ls; cat x|y" gives "ls cat xy", because ; and | are dropped and the
            // spaces stay.
            if (SHELL_META_CHARS.indexOf(cmd.charAt(i)) < 0) {
                out.append(cmd.charAt(i));
            }
        }
        return out.toString();
    }
}
