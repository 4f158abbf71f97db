/*
 * Escapes text one char at a time by looking it up in small tables: parallel strings of chars and
 * their escapes, plus a level table for JSON. The public HTML and JSON methods fix a type and
 * level and call the static forms, which JsonpXssFilter also uses; escapeUri first tests the
 * scheme against a per-instance list of allowed protocols.
 */
package com.alibaba.security.xss;

import com.alibaba.security.xss.html.HtmlEscapeLevel;
import com.alibaba.security.xss.html.HtmlEscapeType;
import com.alibaba.security.xss.json.JsonEscapeLevel;
import com.alibaba.security.xss.json.JsonEscapeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Escapes text for HTML, XML, JSON, JavaScript and URI contexts.
 */
public class XssEscape {

    /**
     * Index i pairs with MARKUP_NAMES[i], so both must keep this order.
     */
    private static final String MARKUP_CHARS = "&<>\"'";

    /** Named references of MARKUP_CHARS; HTML uses the first four, XML all five. */
    private static final String[] MARKUP_NAMES = {"&amp;", "&lt;", "&gt;", "&quot;", "&apos;"};

    /**
     * Index i pairs with index i of JSON_SINGLE_ESCAPE_LETTERS, so a tab becomes \t; the two JS
     * strings below pair up the same way.
     */
    private static final String JSON_SINGLE_ESCAPES = "\"\\/\b\f\n\r\t";

    private static final String JSON_SINGLE_ESCAPE_LETTERS = "\"\\/bfnrt";

    private static final String JS_SINGLE_ESCAPES = "\\'\"/\n\r\t\b\f";

    private static final String JS_SINGLE_ESCAPE_LETTERS = "\\'\"/nrtbf";

    /** For each ASCII char, the lowest JSON escape level (1-3) that escapes it, 0 where none does. */
    private static final byte[] JSON_ESCAPE_LEVELS = new byte[128];

    static {
        // Control chars below 0x20, " and \ need level 1; & < > ' and / need level 2; DEL needs
        // level 3; all other ASCII stays at 0.
        for (int c = 0; c < 0x20; c++) {
            JSON_ESCAPE_LEVELS[c] = 1;
        }
        JSON_ESCAPE_LEVELS['"'] = 1;
        JSON_ESCAPE_LEVELS['\\'] = 1;
        for (char c : "&<>'/".toCharArray()) {
            JSON_ESCAPE_LEVELS[c] = 2;
        }
        JSON_ESCAPE_LEVELS[0x7F] = 3;
    }

    private final CopyOnWriteArrayList<String> allowedProtocols = new CopyOnWriteArrayList<String>(
            Arrays.asList("http", "https", "mailto"));

    public String escapeHtml(String html) {
        // For example "<a href='x'>&</a>" gives "&lt;a href=&#39;x&#39;&gt;&amp;&lt;/a&gt;",
        // because ' has no named form in HTML here.
        return escapeHtml(html, HtmlEscapeType.NAMED_REFERENCES_DEFAULT_TO_DECIMAL,
                HtmlEscapeLevel.LEVEL_1_ONLY_MARKUP_SIGNIFICANT, true);
    }

    public String escapeHtmlWithoutAmpersand(String html) {
        // & passes unchanged, so "&lt;<" gives "&lt;&lt;" and existing references are not escaped
        // twice.
        return escapeHtml(html, HtmlEscapeType.NAMED_REFERENCES_DEFAULT_TO_DECIMAL,
                HtmlEscapeLevel.LEVEL_1_ONLY_MARKUP_SIGNIFICANT, false);
    }

    public String escapeXml(String xml) {
        if (xml == null) {
            return null;
        }
        // Unlike escapeHtml, all five markup chars get names, ' as &apos;, and every other char
        // passes unchanged.
        final StringBuilder out = new StringBuilder(xml.length() + 16);
        for (int i = 0; i < xml.length(); i++) {
            final int markup = MARKUP_CHARS.indexOf(xml.charAt(i));
            if (markup < 0) {
                out.append(xml.charAt(i));
            } else {
                out.append(MARKUP_NAMES[markup]);
            }
        }
        return out.toString();
    }

    /**
     * Escapes text for the inside of a JSON string.
     */
    public String escapeJson(String json) {
        return escapeJson(json, JsonEscapeType.SINGLE_ESCAPE_CHARS_DEFAULT_TO_UHEXA,
                JsonEscapeLevel.LEVEL_2_BASIC_AND_HTML_SIGNIFICANT, true);
    }

    public String escapeJsonWithoutAmpersand(String json) {
        return escapeJson(json, JsonEscapeType.SINGLE_ESCAPE_CHARS_DEFAULT_TO_UHEXA,
                JsonEscapeLevel.LEVEL_2_BASIC_AND_HTML_SIGNIFICANT, false);
    }

    public String escapeJson(Object json) {
        // null gives null rather than "null"; any other object goes through toString via
        // String.valueOf.
        return json == null ? null : escapeJson(String.valueOf(json));
    }

    public String escapeJson(String json, JsonEscapeType type, JsonEscapeLevel level) {
        return escapeJson(json, type, level, true);
    }

    public byte[] getJsonEscapeLevels() {
        return JSON_ESCAPE_LEVELS.clone();
    }

    /**
     * Escapes text for a JavaScript string literal.
     */
    public String escapeJavaScript(String js) {
        if (js == null) {
            return null;
        }
        final StringBuilder out = new StringBuilder(js.length() + 16);
        for (int i = 0; i < js.length(); i++) {
            final char c = js.charAt(i);
            // Single escapes are tried first, so / and the quotes take the backslash form;
            // "</script>" gives \x3C\/script\x3E.
            final int single = JS_SINGLE_ESCAPES.indexOf(c);
            if (single >= 0) {
                out.append('\\').append(JS_SINGLE_ESCAPE_LETTERS.charAt(single));
            } else if (Character.isISOControl(c) || c == '<' || c == '>' || c == '&') {
                out.append(String.format("\\x%02X", (int) c));
            } else if (c == '\u2028' || c == '\u2029') {
                out.append(String.format("\\u%04X", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Returns "" for a URI whose scheme is not allowed, else the URI escaped like escapeHtml. A
     * relative URI has no scheme and passes.
     */
    public String escapeUri(String uri) {
        if (uri == null) {
            return null;
        }
        final int colon = uri.indexOf(':');
        final String scheme = colon < 0 ? null : uri.substring(0, colon);
        // A /, ? or # before the colon puts the colon in a path, query or fragment, so "a/b:c"
        // passes as relative. The test ignores case, so "JavaScript:x" gives "", and so does ":x",
        // whose scheme is empty.
        if (scheme != null && !scheme.matches(".*[/?#].*") && !allowedProtocols.contains(scheme.toLowerCase(Locale.ROOT))) {
            return "";
        }
        return escapeHtml(uri);
    }

    public boolean addCustomProtocol(String protocol) {
        // Stored in lower case, to match escapeUri's lower-cased test; returns false when already
        // present.
        return allowedProtocols.addIfAbsent(protocol.toLowerCase(Locale.ROOT));
    }

    public boolean removeCustomProtocol(String protocol) {
        return allowedProtocols.remove(protocol.toLowerCase(Locale.ROOT));
    }

    public List<String> listUriAllowedProtocols() {
        return new ArrayList<String>(allowedProtocols);
    }

    static String escapeHtml(String html, HtmlEscapeType type, HtmlEscapeLevel level, boolean withAmpersand) {
        if (html == null) {
            return null;
        }
        final StringBuilder out = new StringBuilder(html.length() + 16);
        // Steps by code point, so a surrogate pair counts as one char: at a level other than
        // LEVEL_1_ONLY_MARKUP_SIGNIFICANT, U+1F600 gives "&#128512;".
        for (int i = 0; i < html.length(); ) {
            final int c = html.codePointAt(i);
            i += Character.charCount(c);
            final int markup = c == '&' && !withAmpersand ? -1 : MARKUP_CHARS.indexOf(c);
            // ASCII below 0x7F that is not escaped markup always passes; at
            // LEVEL_1_ONLY_MARKUP_SIGNIFICANT every non-markup char passes, and at any other level
            // chars from 0x7F up become decimal references.
            if (markup < 0 && (c < 0x7F || c == '&' || level == HtmlEscapeLevel.LEVEL_1_ONLY_MARKUP_SIGNIFICANT)) {
                out.appendCodePoint(c);
            } else if (markup >= 0 && markup < 4 && type == HtmlEscapeType.NAMED_REFERENCES_DEFAULT_TO_DECIMAL) {
                out.append(MARKUP_NAMES[markup]);
            } else {
                out.append("&#").append(c).append(';');
            }
        }
        return out.toString();
    }

    static String escapeJson(String json, JsonEscapeType type, JsonEscapeLevel level, boolean withAmpersand) {
        if (json == null) {
            return null;
        }
        // The levels are declared in order, so LEVEL_n has ordinal n - 1.
        final int maxLevel = level.ordinal() + 1;
        final StringBuilder out = new StringBuilder(json.length() + 16);
        for (int i = 0; i < json.length(); i++) {
            final char c = json.charAt(i);
            final int needed = c < JSON_ESCAPE_LEVELS.length ? JSON_ESCAPE_LEVELS[c] : 3;
            final int single = type == JsonEscapeType.UHEXA ? -1 : JSON_SINGLE_ESCAPES.indexOf(c);
            if (needed == 0 || needed > maxLevel || c == '&' && !withAmpersand) {
                out.append(c);
            } else if (single >= 0) {
                out.append('\\').append(JSON_SINGLE_ESCAPE_LETTERS.charAt(single));
            } else {
                out.append(String.format("\\u%04X", (int) c));
            }
        }
        return out.toString();
    }
}
