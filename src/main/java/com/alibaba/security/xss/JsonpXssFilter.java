/*
 * Feeds the output of XssEscape's JSON escape into XssEscape's HTML escape, each with settings
 * from four volatile fields. A setter changes later calls on any thread, and a call made while
 * setters run may mix old and new values.
 */
package com.alibaba.security.xss;

import com.alibaba.security.xss.html.HtmlEscapeLevel;
import com.alibaba.security.xss.html.HtmlEscapeType;
import com.alibaba.security.xss.json.JsonEscapeLevel;
import com.alibaba.security.xss.json.JsonEscapeType;

/**
 * Escapes text for JSONP: JSON escaping, then HTML escaping, each with settable defaults.
 */
public class JsonpXssFilter {

    private volatile JsonEscapeType  jsonEscapeType  = JsonEscapeType.SINGLE_ESCAPE_CHARS_DEFAULT_TO_UHEXA;

    private volatile JsonEscapeLevel jsonEscapeLevel = JsonEscapeLevel.LEVEL_2_BASIC_AND_HTML_SIGNIFICANT;

    private volatile HtmlEscapeType  htmlEscapeType  = HtmlEscapeType.NAMED_REFERENCES_DEFAULT_TO_DECIMAL;

    private volatile HtmlEscapeLevel htmlEscapeLevel = HtmlEscapeLevel.LEVEL_1_ONLY_MARKUP_SIGNIFICANT;

    public String escapeJsonp(String text) {
        return XssEscape.escapeHtml(XssEscape.escapeJson(text, jsonEscapeType, jsonEscapeLevel, true), htmlEscapeType,
                htmlEscapeLevel, true);
    }

    public void setDefaultJsonEscapeTypeForJsonp(JsonEscapeType jsonEscapeType) {
        this.jsonEscapeType = jsonEscapeType;
    }

    public void setDefaultJsonEscapeLevelForJsonp(JsonEscapeLevel jsonEscapeLevel) {
        this.jsonEscapeLevel = jsonEscapeLevel;
    }

    public void setDefaultHtmlEscapeTypeForJsonp(HtmlEscapeType htmlEscapeType) {
        this.htmlEscapeType = htmlEscapeType;
    }

    public void setDefaultHtmlEscapeLevelForJsonp(HtmlEscapeLevel htmlEscapeLevel) {
        this.htmlEscapeLevel = htmlEscapeLevel;
    }
}
