/*
 * Hooks into httpclient at getLocationURI: the parent works out the redirect target, check judges
 * it, and a refusal is thrown as ProtocolException, which ends the redirect. init must run before
 * the first redirect, or ssrfChecker is null.
 */
package com.alibaba.security.url.ssrf.http;

import com.alibaba.security.url.SSRFChecker;

import java.net.URI;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.protocol.HttpContext;

/**
 * Follows redirects like httpclient's default strategy, but refuses a target that fails checkSSRF.
 */
public class SSRFRedirectStrategy extends DefaultRedirectStrategy implements SecurityRedirectStrategy {

    protected volatile SSRFChecker ssrfChecker;

    @Override
    public void init(SSRFChecker ssrfChecker) {
        this.ssrfChecker = ssrfChecker;
    }

    @Override
    public CheckMethod getCheckMethod() {
        return CheckMethod.CHECK_SSRF;
    }

    protected boolean check(String url) {
        // Subclasses override this; here each redirect costs one lookup with no time limit.
        return ssrfChecker.checkSSRF(url);
    }

    @Override
    public URI getLocationURI(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
        final URI location = super.getLocationURI(request, response, context);
        if (!check(location.toString())) {
            throw new ProtocolException("Redirect refused by the SSRF check: " + location);
        }
        return location;
    }
}
