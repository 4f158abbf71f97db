/*
 * Static factory that obtains each security tool (XSS escaping, JSONP filtering, data masking,
 * SSRF and URL checks, path, SQL and command-line filtering, rich text filtering and URL
 * rebuilding) from ServiceLoaderUtil.newInstance by its interface type. The class is abstract and
 * holds no state, so each call simply delegates again; whether repeated calls share an instance is
 * decided by ServiceLoaderUtil.
 */
package com.alibaba.security;

import com.alibaba.security.cli.CLIFilter;
import com.alibaba.security.codec.URLRebuilder;
import com.alibaba.security.mask.DataMaskingTool;
import com.alibaba.security.path.PathFilter;
import com.alibaba.security.sql.SqlFilter;
import com.alibaba.security.url.SSRFChecker;
import com.alibaba.security.url.SafeUrlChecker;
import com.alibaba.security.xss.JsonpXssFilter;
import com.alibaba.security.xss.RichtextFilter;
import com.alibaba.security.xss.XssEscape;
import com.alibaba.security.xss.json.JsonpFunctionFilter;

public abstract class SecurityToolFactory
{
    /**
     * Returns whatever ServiceLoaderUtil supplies for XssEscape; what happens when no provider is
     * found is decided there, not here.
     */
    public static XssEscape createXssEscape()
    {
        return ServiceLoaderUtil.newInstance(XssEscape.class);
    }

    public static JsonpXssFilter createJsonpXssFilter()
    {
        return ServiceLoaderUtil.newInstance(JsonpXssFilter.class);
    }

    public static DataMaskingTool createDataMaskingTool()
    {
        return ServiceLoaderUtil.newInstance(DataMaskingTool.class);
    }

    /**
     * SecurityRedirectStrategies does not use this method; its strategies are bound to
     * SecurityUtil.getSSRFCheckerSingleton instead.
     */
    public static SSRFChecker createSSRFChecker()
    {
        return ServiceLoaderUtil.newInstance(SSRFChecker.class);
    }

    public static SafeUrlChecker createSafeUrlCheckerHolder()
    {
        return ServiceLoaderUtil.newInstance(SafeUrlChecker.class);
    }

    public static PathFilter createPathFilterHolder()
    {
        return ServiceLoaderUtil.newInstance(PathFilter.class);
    }

    public static SqlFilter createSqlFilterHolder()
    {
        return ServiceLoaderUtil.newInstance(SqlFilter.class);
    }

    public static CLIFilter createCLIFilterHolder()
    {
        return ServiceLoaderUtil.newInstance(CLIFilter.class);
    }

    public static JsonpFunctionFilter createJsonpFunctionFilterHolder()
    {
        return ServiceLoaderUtil.newInstance(JsonpFunctionFilter.class);
    }

    public static RichtextFilter createRichtextFilterHolder()
    {
        return ServiceLoaderUtil.newInstance(RichtextFilter.class);
    }

    public static URLRebuilder createURLRebuilderHolder()
    {
        return ServiceLoaderUtil.newInstance(URLRebuilder.class);
    }
}
