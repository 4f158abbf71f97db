package com.alibaba.security;

import com.alibaba.security.cli.CLIFilter;
import com.alibaba.security.codec.URLRebuilder;
import com.alibaba.security.mask.DataMaskingTool;
import com.alibaba.security.mask.DataType;
import com.alibaba.security.mask.Scenario;
import com.alibaba.security.mask.exception.CompleteTextNotAllowedException;
import com.alibaba.security.path.PathFilter;
import com.alibaba.security.sql.SqlFilter;
import com.alibaba.security.url.SSRFChecker;
import com.alibaba.security.url.SSRFResult;
import com.alibaba.security.url.SafeUrlChecker;
import com.alibaba.security.url.model.SSRFMatcherEnum;
import com.alibaba.security.xss.JsonpXssFilter;
import com.alibaba.security.xss.RichtextFilter;
import com.alibaba.security.xss.XssEscape;
import com.alibaba.security.xss.html.HtmlEscapeLevel;
import com.alibaba.security.xss.html.HtmlEscapeType;
import com.alibaba.security.xss.json.JsonEscapeLevel;
import com.alibaba.security.xss.json.JsonEscapeType;
import com.alibaba.security.xss.json.JsonpFunctionFilter;
import com.alibaba.security.xss.richtext.RichtextPolicy;
import com.alibaba.security.xss.richtext.XppScanner;
import com.alibaba.securitysdk.logging.api.SecType;
import com.alibaba.securitysdk.logging.api.annotations.ModifiedMethodLogger;
import com.alibaba.securitysdk.logging.api.factories.LoggerManager;
import com.alibaba.securitysdk.logging.api.loggers.SecurityModifiedLogger;

import java.util.List;

/**
 * Static entry point for the security helpers. Each backing service sits in its own holder class.
 * It is looked up through ServiceLoader only on the first call that touches that holder. JVM class
 * initialization makes the lookup run once, even when several threads make that first call
 * together.
 */
public class SecurityUtil {

    /**
     * Written only by setDefaultXssXppScannerPolicy and never set back to null in this class. It
     * is volatile so a policy set on one thread is seen by richtext calls on other threads. While
     * it is null, rich text goes through the RichtextFilter defaults.
     */
    private static volatile XppScanner                                                defaultXppScanner      = null;

    /**
     * Shared logger used by the richtext and SSRF methods; the other wrappers fetch the same
     * logger type on each call.
     */
    private static final SecurityModifiedLogger                                       SECURITY_MODIFIED_LOGGER = LoggerManager
                                                                                                                   .getLogger(SecurityModifiedLogger.class);

    /**
     * If no SecurityTool provider can be found, the first access fails with
     * ExceptionInInitializerError and later accesses fail with NoClassDefFoundError. The same
     * holds for every holder below.
     */
    private static class SecurityToolHolder {
        static final SecurityTool SECURITY_TOOL = ServiceLoaderUtil.newInstance(SecurityTool.class);
    }

    /**
     * Forces the SecurityTool lookup and runs its setup; the other services are still loaded
     * lazily on first use.
     */
    public static void initialize() {
        SecurityToolHolder.SECURITY_TOOL.initialize();
    }

    private static class XssEscapeHolder {
        static final XssEscape XSS_ESCAPE = ServiceLoaderUtil.newInstance(XssEscape.class);
    }

    /**
     * Each escaping wrapper runs in the same order: delegate, log the input with the result, then
     * return the result unchanged. The logger only observes, and the returned value comes straight
     * from the delegate.
     */
    @ModifiedMethodLogger(secType = SecType.XSS_ESCAPE)
    public static String escapeHtml(String html) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = XssEscapeHolder.XSS_ESCAPE.escapeHtml(html);
        logger.log(SecType.XSS_ESCAPE, html, result);
        return result;
    }

    @ModifiedMethodLogger(secType = SecType.XSS_ESCAPE)
    public static String escapeHtmlWithoutAmpersand(String html) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = XssEscapeHolder.XSS_ESCAPE.escapeHtmlWithoutAmpersand(html);
        logger.log(SecType.XSS_ESCAPE, html, result);
        return result;
    }

    @ModifiedMethodLogger(secType = SecType.XML_ESCAPE)
    public static String escapeXml(String xml) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = XssEscapeHolder.XSS_ESCAPE.escapeXml(xml);
        logger.log(SecType.XML_ESCAPE, xml, result);
        return result;
    }

    @ModifiedMethodLogger(secType = SecType.JSON_ESCAPE)
    public static String escapeJson(String json) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = XssEscapeHolder.XSS_ESCAPE.escapeJson(json);
        logger.log(SecType.JSON_ESCAPE, json, result);
        return result;
    }

    @ModifiedMethodLogger(secType = SecType.JSON_ESCAPE)
    public static String escapeJsonWithoutAmpersand(String json) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = XssEscapeHolder.XSS_ESCAPE.escapeJsonWithoutAmpersand(json);
        logger.log(SecType.JSON_ESCAPE, json, result);
        return result;
    }

    /**
     * Object overload. The log records the original object, not a string form of it.
     */
    @ModifiedMethodLogger(secType = SecType.JSON_ESCAPE)
    public static String escapeJson(Object json) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = XssEscapeHolder.XSS_ESCAPE.escapeJson(json);
        logger.log(SecType.JSON_ESCAPE, json, result);
        return result;
    }

    @ModifiedMethodLogger(secType = SecType.JSON_ESCAPE)
    public static String escapeJson(String json, JsonEscapeType type, JsonEscapeLevel level) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = XssEscapeHolder.XSS_ESCAPE.escapeJson(json, type, level);
        logger.log(SecType.JSON_ESCAPE, json, result);
        return result;
    }

    /**
     * Uses the shared JSONP filter, whose defaults are changed by the setDefault...ForJsonp
     * methods below. Those changes apply to every later escapeJsonp call on that instance.
     */
    @ModifiedMethodLogger(secType = SecType.JSONP_ESCAPE)
    public static String escapeJsonp(String jsonp) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = JsonpXssFilterHolder.JSONP_XSS_FILTER.escapeJsonp(jsonp);
        logger.log(SecType.JSONP_ESCAPE, jsonp, result);
        return result;
    }

    public static void setDefaultJsonEscapeTypeForJsonp(JsonEscapeType jsonEscapeType) {
        JsonpXssFilterHolder.JSONP_XSS_FILTER.setDefaultJsonEscapeTypeForJsonp(jsonEscapeType);
    }

    public static void setDefaultJsonEscapeLevelForJsonp(JsonEscapeLevel jsonEscapeLevel) {
        JsonpXssFilterHolder.JSONP_XSS_FILTER.setDefaultJsonEscapeLevelForJsonp(jsonEscapeLevel);
    }

    public static void setDefaultHtmlEscapeLevelForJsonp(HtmlEscapeLevel htmlEscapeLevel) {
        JsonpXssFilterHolder.JSONP_XSS_FILTER.setDefaultHtmlEscapeLevelForJsonp(htmlEscapeLevel);
    }

    public static void setDefaultJsonEscapeTypeForJsonp(HtmlEscapeType htmlEscapeType) {
        JsonpXssFilterHolder.JSONP_XSS_FILTER.setDefaultHtmlEscapeTypeForJsonp(htmlEscapeType);
    }

    @ModifiedMethodLogger(secType = SecType.JS_ESCAPE)
    public static String escapeJavaScript(String js) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = XssEscapeHolder.XSS_ESCAPE.escapeJavaScript(js);
        logger.log(SecType.JS_ESCAPE, js, result);
        return result;
    }

    @ModifiedMethodLogger(secType = SecType.URI_ESCAPE)
    public static String escapeUri(String uri) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = XssEscapeHolder.XSS_ESCAPE.escapeUri(uri);
        logger.log(SecType.URI_ESCAPE, uri, result);
        return result;
    }

    /**
     * Changes the protocol list held by the shared XssEscape instance, which every escape method
     * in this class uses. The boolean comes straight from the delegate.
     */
    public static boolean addCustomProtocol(String protocol) {
        return XssEscapeHolder.XSS_ESCAPE.addCustomProtocol(protocol);
    }

    public static boolean removeCustomProtocol(String protocol) {
        return XssEscapeHolder.XSS_ESCAPE.removeCustomProtocol(protocol);
    }

    public static List<String> listUriAllowedProtocols() {
        return XssEscapeHolder.XSS_ESCAPE.listUriAllowedProtocols();
    }

    /**
     * A null input returns null without logging. Once a default policy has been set, the
     * configured scanner replaces the RichtextFilter path entirely.
     */
    public static String richtext(String html) {
        if (html == null) {
            return null;
        }
        final String output;
        // The field only moves from null to non-null in this class, so the second read in the else
        // branch cannot be null.
        if (defaultXppScanner == null) {
            output = RichtextFilterHolder.RICHTEXT_FILTER.richtext(html);
        } else {
            output = defaultXppScanner.scan(html);
        }
        SECURITY_MODIFIED_LOGGER.log(SecType.RICHTEXT, html, output);
        return output;
    }

    /**
     * Same as the String overload, but it filters obj.toString() and logs the original object.
     */
    public static String richtext(Object obj) {
        if (obj == null) {
            return null;
        }
        final String output;
        if (defaultXppScanner == null) {
            output = RichtextFilterHolder.RICHTEXT_FILTER.richtext(obj.toString());
        } else {
            output = defaultXppScanner.scan(obj.toString());
        }
        SECURITY_MODIFIED_LOGGER.log(SecType.RICHTEXT, obj, output);
        return output;
    }

    public static String fastRichtext(String html) {
        if (html == null) {
            return null;
        }
        final String output;
        if (defaultXppScanner == null) {
            output = RichtextFilterHolder.RICHTEXT_FILTER.fastRichtext(html);
        } else {
            // The fast path keeps using RichtextFilter even with a custom policy; the scanner is
            // handed to it instead of being called directly.
            output = RichtextFilterHolder.RICHTEXT_FILTER.fastRichtext(defaultXppScanner, html);
        }
        SECURITY_MODIFIED_LOGGER.log(SecType.RICHTEXT, html, output);
        return output;
    }

    /**
     * A null policy is ignored and the current scanner stays in place. Nothing here switches back
     * to the defaults once a policy has been set.
     */
    public static void setDefaultXssXppScannerPolicy(RichtextPolicy policy) {
        if (policy != null) {
            defaultXppScanner = RichtextFilterHolder.RICHTEXT_FILTER.getXppScannerInstanceByInternalDefinePolicy(policy);
        }
    }

    private static class PathFilterHolder {
        private static final PathFilter PATH_FILTER = ServiceLoaderUtil.newInstance(PathFilter.class);
    }

    @ModifiedMethodLogger(secType = SecType.PATH_FILTER)
    public static String pathFilter(String path) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = PathFilterHolder.PATH_FILTER.doFilter(path);
        logger.log(SecType.PATH_FILTER, path, result);
        return result;
    }

    private static class SqlFilterHolder {
        static final SqlFilter SQL_FILTER = ServiceLoaderUtil.newInstance(SqlFilter.class);
    }

    /**
     * Delegates to the filter's MySQL-style escaping, and is logged under the command-injection
     * type like the shell helpers.
     */
    @ModifiedMethodLogger(secType = SecType.COMMAND_INJECTION)
    public static String escapeSql(String sql) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = SqlFilterHolder.SQL_FILTER.mysqlRealEscapeString(sql);
        logger.log(SecType.COMMAND_INJECTION, sql, result);
        return result;
    }

    @ModifiedMethodLogger(secType = SecType.COMMAND_INJECTION)
    public static String trimSql(String sql) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = SqlFilterHolder.SQL_FILTER.trimSql(sql);
        logger.log(SecType.COMMAND_INJECTION, sql, result);
        return result;
    }

    /**
     * Unlike trimSql, this call is not logged.
     */
    public static String trimSql4OrderBy(String sql) {
        return SqlFilterHolder.SQL_FILTER.trimSql4OrderBy(sql);
    }

    private static class CLIFilterHolder {
        static final CLIFilter CLI_FILTER = ServiceLoaderUtil.newInstance(CLIFilter.class);
    }

    @ModifiedMethodLogger(secType = SecType.COMMAND_INJECTION)
    public static String escapeShellArg(String arg) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = CLIFilterHolder.CLI_FILTER.escapeShellArg(arg);
        logger.log(SecType.COMMAND_INJECTION, arg, result);
        return result;
    }

    @ModifiedMethodLogger(secType = SecType.COMMAND_INJECTION)
    public static String escapeShellCmd(String cmd) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = CLIFilterHolder.CLI_FILTER.escapeShellCmd(cmd);
        logger.log(SecType.COMMAND_INJECTION, cmd, result);
        return result;
    }

    @ModifiedMethodLogger(secType = SecType.COMMAND_INJECTION)
    public static String getSafeCommandLine(String cmd) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = CLIFilterHolder.CLI_FILTER.filter(cmd);
        logger.log(SecType.COMMAND_INJECTION, cmd, result);
        return result;
    }

    private static class JsonpFunctionFilterHolder {
        static final JsonpFunctionFilter JSONP_FUNCTION_FILTER = ServiceLoaderUtil
                                                                   .newInstance(JsonpFunctionFilter.class);
    }

    @ModifiedMethodLogger(secType = SecType.JSONP_FILTER)
    public static String filterJsonpFunction(String text) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = JsonpFunctionFilterHolder.JSONP_FUNCTION_FILTER.doFilter(text);
        logger.log(SecType.JSONP_FILTER, text, result);
        return result;
    }

    /**
     * maxInputLength and needPrefix are passed through unchanged, with no check here.
     */
    @ModifiedMethodLogger(secType = SecType.JSONP_FILTER)
    public static String filterJsonpFunction(String text, int maxInputLength, boolean needPrefix) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = JsonpFunctionFilterHolder.JSONP_FUNCTION_FILTER.doFilter(text, maxInputLength, needPrefix);
        logger.log(SecType.JSONP_FILTER, text, result);
        return result;
    }

    private static class DataMaskingToolHolder {
        static final DataMaskingTool TOOL = ServiceLoaderUtil.newInstance(DataMaskingTool.class);
    }

    /**
     * Not logged, so neither the input nor the masked value goes to the security log from here.
     */
    public static String maskData(DataType dataType, Scenario scenario, String text) {
        return DataMaskingToolHolder.TOOL.mask(dataType, scenario, text);
    }

    /**
     * Same masking call with the complete-text flag set. The tool may refuse with
     * CompleteTextNotAllowedException, which propagates to the caller.
     */
    public static String showCompleteText(DataType dataType, Scenario scenario, String text) throws CompleteTextNotAllowedException {
        return DataMaskingToolHolder.TOOL.mask(dataType, scenario, text, true);
    }

    private static class SSRFCheckerHolder {
        static final SSRFChecker CHECKER = ServiceLoaderUtil.newInstance(SSRFChecker.class);
    }

    /**
     * Check unsafe IP with {@link SSRFChecker} by default.
     * <p/>
     * if you need to customize the initialization, you can use ServiceLoader to do so. You can derivated it from the
     * default instance of {@link SSRFChecker}. Add policy to change the default initialization of the related policy of
     * {@link SSRFChecker}}.
     * <p/>
     * * if you need to customize the policy, you can use the methods contained in {@link SSRFChecker} to do so.
     *
     * <p/>
     *
     * Executing DNS resolution every time.return true when passed, return false when not passed.
     *
     * @param url target url
     * @return check result
     */
    public static boolean checkSSRF(String url) {
        final boolean result = SSRFCheckerHolder.CHECKER.checkSSRF(url);
        SECURITY_MODIFIED_LOGGER.logBoolean(SecType.SSRF, url, result);
        return result;
    }

    /**
     * Logged under the same SSRF type as checkSSRF.
     */
    public static boolean checkSSRFWithoutConnection(String url) {
        final boolean result = SSRFCheckerHolder.CHECKER.checkUrlWithoutConnection(url);
        SECURITY_MODIFIED_LOGGER.logBoolean(SecType.SSRF, url, result);
        return result;
    }

    /**
     * isIpAllowed is passed straight to the checker; the result is logged like the one-argument
     * form.
     */
    public static boolean checkSSRFWithoutConnection(String url, boolean isIpAllowed) {
        final boolean result = SSRFCheckerHolder.CHECKER.checkUrlWithoutConnection(url, isIpAllowed);
        SECURITY_MODIFIED_LOGGER.logBoolean(SecType.SSRF, url, result);
        return result;
    }

    /**
     * check", check times for different IP. Check unsafe IP with {@link SSRFChecker} by default.
     * <p/>
     * if you need to customize the initialization, you can use ServiceLoader to do so. You can derivated it from the
     * default instance of {@link SSRFChecker}. Add policy to change the default initialization of the related policy of
     * {@link SSRFChecker}}.
     * <p/>
     * * if you need to customize the policy, you can use the methods contained in {@link SSRFChecker} to do so.
     *
     * <p/>
     *
     * Executing DNS resolution every time when '#startNetHookWithThreadLocal()' unused.return true when passed, return
     * false when not passed.
     *
     * @param url target url
     * @return check result
     */
    public static boolean checkSSRF(String url, int checkTimes) {
        // checkTimes is passed through unchanged.
        final boolean result = SSRFCheckerHolder.CHECKER.checkUrl(url, checkTimes);
        SECURITY_MODIFIED_LOGGER.logBoolean(SecType.SSRF, url, result);
        return result;
    }

    /**
     * Enable global caching in the hook scenario
     *
     * Generally, ServiceLoader is used to initialize objects during framework initialization.
     *
     */
    public static void startSSRFNetHookChecking() {
        SSRFCheckerHolder.CHECKER.startNetHookWithThreadLocal();
    }

    /**
     * Enable global caching in the hook scenario Take thread-local variables to prevent thread contamination
     *
     *
     * Generally, ServiceLoader is used to initialize objects during framework initialization.
     *
     * @param url target url
     */
    public static void startSSRFNetHookChecking(String url) {
        SSRFCheckerHolder.CHECKER.startNetHookWithThreadLocal(url);
    }

    /**
     * Disable global caching in the hook scenario and clear the global cache
     *
     *
     * Generally, ServiceLoader is used to initialize objects during framework initialization.
     *
     * <p/>
     *
     * If the composed global unique code does not call this thread, the cache will grow indefinitely
     *
     */
    public static void stopSSRFNetHookChecking() {
        SSRFCheckerHolder.CHECKER.stopNetHookWithThreadLocal();
    }

    /**
     * Enable hook checking with an expiring network data cache
     *
     * @param url target url
     */
    public static void startSSRFNetHookCheckingWithExpirationCache(String url) {
        SSRFCheckerHolder.CHECKER.startNetHookWithExpirationCache(url);
    }

    /**
     * Custom Network Data Validity Extension Method
     * Here, we will consider reducing the requirements for hooks, but we do not recommend using custom validity. Strict
     * monitoring can be provided.
     *
     * @param url target url
     */
    public static void startCustomNetHookWithExpirationCache(String url) {
        SSRFCheckerHolder.CHECKER.startCustomNetHookWithExpirationCache(url);
    }

    /**
     * Call DNS and execute verification
     *
     * @param url        target url
     * @param checkTimes check times
     * @param timeout    dns query timeout
     * @return check result
     */
    public static boolean checkSSRF(String url, int checkTimes, int timeout) {
        // Unlike the other checkSSRF overloads, this result is not logged.
        return SSRFCheckerHolder.CHECKER.checkUrl(url, checkTimes, timeout);
    }

    /**
     * Add custom subnet masks, which may result in rule bypass for some subnet masks. Be careful to modify the rules.
     * This method overrides the default initialization policy. Note that the return field format is not unique. If
     * '/24' is not included, start and end placeholders are needed.
     *
     * @param ssrfMatcherEnum
     * @param matcherMasks
     */
    public static void addSSRFCustomAllowedSubnetMasks(SSRFMatcherEnum ssrfMatcherEnum, String... matcherMasks) {
        SSRFCheckerHolder.CHECKER.addCustomAllowedSubnetMasks(ssrfMatcherEnum, matcherMasks);
    }

    /**
     * Remove a subnet mask from the policy, which will lose the 'allow' rule for the mask Note that the return field
     * format is not unique. If '/24' is not included, start and end placeholders are required.
     *
     * @param ssrfMatcherEnum
     * @param matcherMasks
     */
    public static void removeSSRFCustomAllowedSubnetMasks(SSRFMatcherEnum ssrfMatcherEnum, String... matcherMasks) {
        SSRFCheckerHolder.CHECKER.removeCustomAllowedSubnetMasks(ssrfMatcherEnum, matcherMasks);
    }

    /**
     * List all masks for synchronization
     *
     * @param ssrfMatcherEnum
     */
    public static List<String> listAllSSRFMasks(SSRFMatcherEnum ssrfMatcherEnum) {
        return SSRFCheckerHolder.CHECKER.listAllMasks(ssrfMatcherEnum);
    }

    private static class SafeUrlCheckerHolder {
        static final SafeUrlChecker CHECKER = ServiceLoaderUtil.newInstance(SafeUrlChecker.class);
    }

    /**
     * Get a safe URL; if the URL is not available, return null.
     *
     * @param url target url
     * @return safe url
     */
    @ModifiedMethodLogger(secType = SecType.SAFE_URL)
    public static String getSafeUrl(String url) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = SafeUrlCheckerHolder.CHECKER.getSafeUrl(url);
        logger.log(SecType.SAFE_URL, url, result);
        return result;
    }

    /**
     * Get a safe URL; if the URL is not available, return null.
     * User-defined policies can be applied --- strictPrefix, strictUrlRegex, and strictIp
     */
    @ModifiedMethodLogger(secType = SecType.SAFE_URL)
    public static String getSafeUrlWithStrictStrategy(String url) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = SafeUrlCheckerHolder.CHECKER.getSafeUrlWithStrictStrategy(url);
        logger.log(SecType.SAFE_URL, url, result);
        return result;
    }

    /**
     * Returns the shared instance, so policy changes made on it affect every later getSafeUrl call
     * through this class.
     */
    public static SafeUrlChecker getSafeUrlCheckerSingleton() {
        return SafeUrlCheckerHolder.CHECKER;
    }

    /**
     * Returns the shared instance, so policy changes made on it, such as subnet masks, affect
     * every SSRF method in this class.
     */
    public static SSRFChecker getSSRFCheckerSingleton() {
        return SSRFCheckerHolder.CHECKER;
    }

    /**
     * Returns its argument untouched, so null gives null. No filtering or logging happens.
     */
    public static String ignoretext(String literal) {
        //do nothing
        return literal;
    }

    private static class URLRebuilderHolder {
        static final URLRebuilder URL_REBUILDER = ServiceLoaderUtil.newInstance(URLRebuilder.class);
    }

    /**
     * URL-filter
     *
     * This method is used to automatically rebuild url for any given input url, and follow the rule as well: 1,
     * cannonicalnise the url path,the may be some special path like: './xx','../xx', as well as multi-separator '////'
     * 2,urlencode '[',']', remove '#' and chars after '#' 3,the char '\' will be escaped
     *
     * @param url
     * @return
     */
    public static String urlFilter(String url) {
        // Not logged, unlike the other URL methods.
        return URLRebuilderHolder.URL_REBUILDER.rebuild(url);
    }

    /**
     * URL标准化
     *
     * @param url
     * @return
     * @deprecated Use {@link SecurityUtil#getSafeUrl(String)} instead.
     *
     */
    @Deprecated
    @ModifiedMethodLogger(secType = SecType.SAFE_URL)
    public static String parseURL(String url) {
        final SecurityModifiedLogger logger = LoggerManager.getLogger(SecurityModifiedLogger.class);
        final String result = SafeUrlCheckerHolder.CHECKER.getSafeUrl(url);
        logger.log(SecType.SAFE_URL, url, result);
        return result;
    }

    /**
     * @deprecated Use {@link SSRFChecker#checkUrlWithoutConnection} instead.
     */
    @Deprecated
    public static boolean checkUrlWithoutConnection(String url, boolean isIpAllowed) {
        // Not logged, although checkSSRFWithoutConnection(String, boolean) makes the same call and
        // logs it.
        return SSRFCheckerHolder.CHECKER.checkUrlWithoutConnection(url, isIpAllowed);
    }

    /**
     * Returns the detailed result object; nothing is logged.
     */
    public static SSRFResult checkUrlWithoutConnectionWithDetail(String url, boolean isIpAllowed) {
        return SSRFCheckerHolder.CHECKER.checkUrlWithoutConnectionWithDetail(url, isIpAllowed);
    }

    /**
     * Declared after its users, which is fine because nested holders are initialized on first
     * access, not in declaration order.
     */
    private static class JsonpXssFilterHolder {
        static final JsonpXssFilter JSONP_XSS_FILTER = ServiceLoaderUtil.newInstance(JsonpXssFilter.class);
    }

    private static class RichtextFilterHolder {
        static final RichtextFilter RICHTEXT_FILTER = ServiceLoaderUtil.newInstance(RichtextFilter.class);
    }

}
