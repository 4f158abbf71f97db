/*
 * Only check differs: a host name passes without a lookup and an IP host is judged by its address,
 * so a redirect adds no DNS wait.
 */
package com.alibaba.security.url.ssrf.http;

/**
 * Like SSRFRedirectStrategy, but checks the redirect target without DNS lookups.
 */
public class SSRFRedirectStrategyWithoutConnection extends SSRFRedirectStrategy {

    @Override
    public CheckMethod getCheckMethod() {
        return CheckMethod.CHECK_WITHOUT_CONNECTION;
    }

    @Override
    protected boolean check(String url) {
        return ssrfChecker.checkUrlWithoutConnection(url);
    }
}
