/*
 * init hands over the SSRFChecker that a strategy calls for each target, and getCheckMethod
 * reports which of the checker's methods that is.
 */
package com.alibaba.security.url.ssrf.http;

import com.alibaba.security.url.SSRFChecker;

/**
 * A redirect strategy that checks each redirect target against SSRF; its providers are also
 * httpclient's RedirectStrategy.
 */
public interface SecurityRedirectStrategy {

    /**
     * How a strategy checks a redirect target.
     */
    enum CheckMethod {
        CHECK_SSRF, CHECK_WITHOUT_CONNECTION
    }

    void init(SSRFChecker ssrfChecker);

    CheckMethod getCheckMethod();
}
