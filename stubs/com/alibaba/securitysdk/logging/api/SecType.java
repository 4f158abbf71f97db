// Stand-in for the security SDK's logging API, which no registry serves; see README.
package com.alibaba.securitysdk.logging.api;

/**
 * The kind of security operation that a log line tells of.
 */
public enum SecType {
    XSS_ESCAPE, XML_ESCAPE, JSON_ESCAPE, JSONP_ESCAPE, JS_ESCAPE, URI_ESCAPE, RICHTEXT, PATH_FILTER,
    COMMAND_INJECTION, JSONP_FILTER, SSRF, SAFE_URL
}
