/*
 * Immutable pair built by SSRFChecker's detailed check: whether the URL passed, and a reason that
 * is null on a pass and names the refused host or address otherwise.
 */
package com.alibaba.security.url;

/**
 * The outcome of an SSRF check, with why it failed.
 */
public class SSRFResult {

    private final boolean passed;

    private final String reason;

    public SSRFResult(boolean passed, String reason) {
        this.passed = passed;
        this.reason = reason;
    }

    public boolean isPassed() {
        return passed;
    }

    public String getReason() {
        return reason;
    }
}
