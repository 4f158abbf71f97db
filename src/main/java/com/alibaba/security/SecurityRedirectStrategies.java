/*
 * Maps each SSRF check method to a redirect strategy loaded through ServiceLoaderUtil, for use as
 * an Apache HttpClient RedirectStrategy. The map is built once, lazily, when getInstance first
 * touches the nested holder class.
 */
package com.alibaba.security;

import com.alibaba.security.url.ssrf.http.SecurityRedirectStrategy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.RedirectStrategy;

public class SecurityRedirectStrategies
{
    private static class RedirectStrategyHolder
    {
        static final Iterator<SecurityRedirectStrategy> securityRedirectStrategies = ServiceLoaderUtil
                .newInstances(SecurityRedirectStrategy.class);

        static final Map<SecurityRedirectStrategy.CheckMethod,
                SecurityRedirectStrategy> SECURITY_REDIRECT_STRATEGY_MAP;

        static
        {
            Map<SecurityRedirectStrategy.CheckMethod, SecurityRedirectStrategy> temp = new HashMap<SecurityRedirectStrategy.CheckMethod, SecurityRedirectStrategy>();

            while (securityRedirectStrategies.hasNext())
            {
                SecurityRedirectStrategy strategy = securityRedirectStrategies.next();
                // Each strategy is bound to the shared checker from SecurityUtil before being
                // stored, so lookups return ready instances.
                strategy.init(SecurityUtil.getSSRFCheckerSingleton());
                // If two strategies report the same check method, the later one replaces the
                // earlier.
                temp.put(strategy.getCheckMethod(), strategy);
            }

            SECURITY_REDIRECT_STRATEGY_MAP = Collections.unmodifiableMap(temp);
        }

    }

    public static RedirectStrategy getInstance(SecurityRedirectStrategy.CheckMethod checkMethod)
    {
        // Returns null for a check method no loaded strategy reports; the cast throws
        // ClassCastException if a stored strategy is not a RedirectStrategy.
        return (RedirectStrategy) RedirectStrategyHolder.SECURITY_REDIRECT_STRATEGY_MAP.get(checkMethod);
    }
}
