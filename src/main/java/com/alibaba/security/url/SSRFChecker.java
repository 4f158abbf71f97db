/*
 * Judges URLs for SSRF in two stages. First a check without connection reads the http or https
 * host and tests the address of an IP host; then an optional stage resolves a host name and tests
 * every address. Lookups go through resolve, which reads a per-thread map, then a shared map with
 * expiry times, and only then asks DNS; the start...NetHook methods fill those maps. Per-family
 * allowed masks can let an internal address pass.
 */
package com.alibaba.security.url;

import com.alibaba.security.url.model.SSRFMatcherEnum;

import java.math.BigInteger;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Checks that a URL leads to no internal address; true means the URL passed. An address is
 * internal when it is loopback, any-local, link-local, site-local, multicast or in fc00::/7, unless
 * an allowed mask of its family holds it.
 */
public class SSRFChecker {

    /**
     * Lifetime of the entries made by startNetHookWithExpirationCache; the custom variant uses
     * customExpirationMillis instead.
     */
    private static final long EXPIRATION_MILLIS = 10000L;

    /**
     * The constructor adds one list per family, so get never returns null; afterwards only the
     * lists change, and their iterators see a snapshot while masks are added or removed.
     */
    private final Map<SSRFMatcherEnum, CopyOnWriteArrayList<String>> allowedMasks = new EnumMap<SSRFMatcherEnum, CopyOnWriteArrayList<String>>(
            SSRFMatcherEnum.class);

    /**
     * Null on a thread until startNetHookWithThreadLocal; its entries never expire and last until
     * stopNetHookWithThreadLocal.
     */
    private final ThreadLocal<Map<String, InetAddress[]>> threadLocalCache = new ThreadLocal<Map<String, InetAddress[]>>();

    /**
     * Shared by all threads and filled only by cacheWithExpiration; resolve removes an entry when
     * it reads it after its expiry time.
     */
    private final ConcurrentMap<String, CachedAddresses> expirationCache = new ConcurrentHashMap<String, CachedAddresses>();

    public SSRFChecker() {
        for (SSRFMatcherEnum matcher : SSRFMatcherEnum.values()) {
            allowedMasks.put(matcher, new CopyOnWriteArrayList<String>());
        }
    }

    public boolean checkSSRF(String url) {
        return checkUrl(url, 1, 0);
    }

    public boolean checkUrl(String url, int checkTimes) {
        return checkUrl(url, checkTimes, 0);
    }

    /**
     * The check without connection, then checkTimes lookups of the host, each limited to timeout
     * ms (0 for no limit); fails when a lookup fails or gives an internal address.
     */
    public boolean checkUrl(String url, int checkTimes, int timeout) {
        // This runs with IPs allowed, so an IP host is judged here by its address, and a non-http
        // URL fails before any lookup.
        if (!checkUrlWithoutConnection(url)) {
            return false;
        }
        // The host is not null here, because the check above fails every URL without an http or
        // https host.
        final String host = checkedHost(url);
        if (isIpLiteral(host)) {
            return true;
        }
        // Every round must pass for every returned address, and with checkTimes of 0 or less a
        // host name passes with no lookup at all. A cached entry returns the same array in each
        // round, so later rounds only see new answers when neither cache holds the host.
        for (int i = 0; i < checkTimes; i++) {
            final InetAddress[] addresses = resolve(host, timeout);
            if (addresses == null) {
                return false;
            }
            for (InetAddress address : addresses) {
                if (refusal(address) != null) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean checkUrlWithoutConnection(String url) {
        return checkUrlWithoutConnection(url, true);
    }

    public boolean checkUrlWithoutConnection(String url, boolean isIpAllowed) {
        return checkUrlWithoutConnectionWithDetail(url, isIpAllowed).isPassed();
    }

    /**
     * Looks up nothing: a host name passes, an IP host fails when IPs are not allowed or its
     * address is internal.
     */
    public SSRFResult checkUrlWithoutConnectionWithDetail(String url, boolean isIpAllowed) {
        final String host = checkedHost(url);
        if (host == null) {
            return new SSRFResult(false, "Not an http or https URL with a host: " + url);
        }
        if (!isIpLiteral(host)) {
            return new SSRFResult(true, null);
        }
        if (!isIpAllowed) {
            return new SSRFResult(false, "IP host not allowed: " + host);
        }
        try {
            final String reason = refusal(InetAddress.getByName(host));
            return new SSRFResult(reason == null, reason);
        } catch (UnknownHostException e) {
            return new SSRFResult(false, "Invalid IP host: " + host);
        }
    }

    /**
     * Makes this thread resolve each host once and reuse the addresses until
     * stopNetHookWithThreadLocal.
     */
    public void startNetHookWithThreadLocal() {
        threadLocalCache.set(new HashMap<String, InetAddress[]>());
    }

    public void startNetHookWithThreadLocal(String url) {
        startNetHookWithThreadLocal();
        final String host = checkedHost(url);
        // Resolves the host ahead of time with no time limit; a failed lookup stores nothing, so
        // later checks try again.
        if (host != null && !isIpLiteral(host)) {
            resolve(host, 0);
        }
    }

    public void stopNetHookWithThreadLocal() {
        // Without this call the thread keeps its map, and a pooled thread reuses the same
        // addresses in every later check.
        threadLocalCache.remove();
    }

    /**
     * Resolves the url's host now; every thread's checks reuse those addresses for 10 s.
     */
    public void startNetHookWithExpirationCache(String url) {
        cacheWithExpiration(url, EXPIRATION_MILLIS);
    }

    public void startCustomNetHookWithExpirationCache(String url) {
        cacheWithExpiration(url, customExpirationMillis());
    }

    /**
     * How long startCustomNetHookWithExpirationCache keeps addresses; a subclass may change it.
     */
    protected long customExpirationMillis() {
        return 60000L;
    }

    public void addCustomAllowedSubnetMasks(SSRFMatcherEnum ssrfMatcherEnum, String... matcherMasks) {
        for (String mask : matcherMasks) {
            // addIfAbsent keeps one copy of each exact string; masks are not validated here, and
            // one that can't be read is skipped by isAllowed.
            allowedMasks.get(ssrfMatcherEnum).addIfAbsent(mask);
        }
    }

    public void removeCustomAllowedSubnetMasks(SSRFMatcherEnum ssrfMatcherEnum, String... matcherMasks) {
        allowedMasks.get(ssrfMatcherEnum).removeAll(Arrays.asList(matcherMasks));
    }

    public List<String> listAllMasks(SSRFMatcherEnum ssrfMatcherEnum) {
        return new ArrayList<String>(allowedMasks.get(ssrfMatcherEnum));
    }

    /**
     * The host of an http or https URL; null for any other URL.
     */
    static String httpHost(String url) {
        if (url == null) {
            return null;
        }
        try {
            final URL parsed = new URL(url);
            final boolean http = parsed.getProtocol().equals("http") || parsed.getProtocol().equals("https");
            return http && !parsed.getHost().isEmpty() ? parsed.getHost() : null;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    static boolean isIpLiteral(String host) {
        // URL.getHost keeps the brackets around IPv6, and digits with dots count as IPv4; any host
        // with another char is a name. The host must not be null.
        return host.startsWith("[") || host.matches("[0-9.]+");
    }

    private static String checkedHost(String url) {
        final String host = httpHost(url);
        return "localhost".equalsIgnoreCase(host) ? "127.0.0.1" : host;
    }

    /**
     * Why the address fails, or null when it passes.
     */
    private String refusal(InetAddress address) {
        // The last test takes addresses whose first byte is 0xFC or 0xFD, because & 0xFE clears
        // the low bit; fd12:: counts as internal.
        final boolean internal = address.isLoopbackAddress() || address.isAnyLocalAddress()
                                 || address.isLinkLocalAddress() || address.isSiteLocalAddress()
                                 || address.isMulticastAddress()
                                 || address instanceof Inet6Address && (address.getAddress()[0] & 0xFE) == 0xFC;
        // Masks only rescue internal addresses; a public address passes without them being read.
        if (!internal || isAllowed(address.getAddress())) {
            return null;
        }
        return "Internal address: " + address.getHostAddress();
    }

    private boolean isAllowed(byte[] address) {
        final BigInteger value = new BigInteger(1, address);
        // 4-byte addresses use the IPV4 list and all others the IPV6 list, so bits is 32 or 128.
        for (String mask : allowedMasks.get(address.length == 4 ? SSRFMatcherEnum.IPV4 : SSRFMatcherEnum.IPV6)) {
            try {
                if (holds(mask.trim(), value, address.length * 8)) {
                    return true;
                }
            } catch (UnknownHostException | NumberFormatException e) {
                // A mask that is not an address, a range or a CIDR block holds nothing.
            }
        }
        return false;
    }

    /**
     * Whether the mask, "address/prefix", "start-end" or one address, holds the value.
     */
    private static boolean holds(String mask, BigInteger value, int bits) throws UnknownHostException {
        // A mask that holds a / is read as a CIDR block even if it also holds a -; number reads
        // each part with InetAddress.getByName, so a part given as a name gets looked up.
        final int slash = mask.indexOf('/');
        final int dash = mask.indexOf('-');
        final BigInteger low;
        final BigInteger high;
        if (slash >= 0) {
            final int hostBits = bits - Integer.parseInt(mask.substring(slash + 1).trim());
            low = number(mask.substring(0, slash)).shiftRight(hostBits).shiftLeft(hostBits);
            high = low.add(BigInteger.ONE.shiftLeft(hostBits)).subtract(BigInteger.ONE);
        } else {
            low = number(dash < 0 ? mask : mask.substring(0, dash));
            high = dash < 0 ? low : number(mask.substring(dash + 1));
        }
        return low.compareTo(value) <= 0 && value.compareTo(high) <= 0;
    }

    private static BigInteger number(String address) throws UnknownHostException {
        return new BigInteger(1, InetAddress.getByName(address.trim()).getAddress());
    }

    private InetAddress[] resolve(String host, int timeout) {
        final Map<String, InetAddress[]> hooked = threadLocalCache.get();
        if (hooked != null && hooked.containsKey(host)) {
            return hooked.get(host);
        }
        final CachedAddresses cached = expirationCache.get(host);
        if (cached != null && cached.expiresAt > System.currentTimeMillis()) {
            return cached.addresses;
        }
        if (cached != null) {
            // The two-argument remove deletes only this expired entry, so a fresher one that
            // another thread put meanwhile stays.
            expirationCache.remove(host, cached);
        }
        final InetAddress[] addresses = lookup(host, timeout);
        // Results go into this thread's map only while a hook is active; the shared map is filled
        // only by cacheWithExpiration, and a failed lookup is never cached.
        if (hooked != null && addresses != null) {
            hooked.put(host, addresses);
        }
        return addresses;
    }

    private void cacheWithExpiration(String url, long millis) {
        final String host = checkedHost(url);
        // IP hosts and non-http URLs cache nothing, and a failed lookup caches nothing and leaves
        // an older entry in place; put replaces an entry and counts its expiry from the end of the
        // lookup.
        final InetAddress[] addresses = host == null || isIpLiteral(host) ? null : lookup(host, 0);
        if (addresses != null) {
            expirationCache.put(host, new CachedAddresses(addresses, System.currentTimeMillis() + millis));
        }
    }

    /**
     * The host's addresses, or null when the lookup fails or takes more than timeout ms.
     */
    private static InetAddress[] lookup(final String host, int timeout) {
        final FutureTask<InetAddress[]> task = new FutureTask<InetAddress[]>(new Callable<InetAddress[]>() {
            @Override
            public InetAddress[] call() throws UnknownHostException {
                return InetAddress.getAllByName(host);
            }
        });
        try {
            // With no time limit the lookup runs in the calling thread and no new thread is made.
            if (timeout <= 0) {
                task.run();
                return task.get();
            }
            // Each lookup gets its own daemon thread; a lookup that outlasts the limit keeps
            // running with its result dropped, and it never keeps the JVM from exiting.
            final Thread thread = new Thread(task, "ssrf-dns-lookup");
            thread.setDaemon(true);
            thread.start();
            return task.get(timeout, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | TimeoutException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * Holds one lookup's addresses with the time they expire; resolve returns the same array to
     * every reader.
     */
    private static class CachedAddresses {
        final InetAddress[] addresses;

        final long expiresAt;

        CachedAddresses(InetAddress[] addresses, long expiresAt) {
            this.addresses = addresses;
            this.expiresAt = expiresAt;
        }
    }
}
