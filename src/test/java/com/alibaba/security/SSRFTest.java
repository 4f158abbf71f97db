/*
 * Exercises the SSRF checks: parsing-only checks, checks that resolve the host, custom allowed
 * ranges, address-reusing net hooks, and redirect strategies for Apache HttpClient. mapHost
 * rewrites the hosts file mid-test so a name points somewhere else between two checks. Allowed
 * ranges, hooks and the hosts file are JVM-wide state, so tests that change them restore them in
 * finally blocks.
 */
package com.alibaba.security;

import com.alibaba.security.url.SSRFResult;
import com.alibaba.security.url.model.SSRFMatcherEnum;
import com.alibaba.security.url.ssrf.http.SecurityRedirectStrategy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Names resolve from the test hosts file (see pom.xml); no test connects outside this machine.
 */
public class SSRFTest {

    @Test
    public void checkWithoutConnection() {
        assertTrue(SecurityUtil.checkSSRFWithoutConnection("http://public.test/"));
        assertTrue(SecurityUtil.checkSSRFWithoutConnection("https://203.0.113.1/"));
        // Literal loopback and IPv6 unique-local addresses are refused.
        assertFalse(SecurityUtil.checkSSRFWithoutConnection("http://127.0.0.1/"));
        assertFalse(SecurityUtil.checkSSRFWithoutConnection("http://[fd00::1]/"));
        // The same https URL fails once false is passed as the second argument.
        assertFalse(SecurityUtil.checkSSRFWithoutConnection("https://203.0.113.1/", false));
        assertFalse(SecurityUtil.checkUrlWithoutConnection("file:///etc/passwd", true));
        // The upper-case name still resolves, and the refusal reason names the address it resolved
        // to.
        final SSRFResult refused = SecurityUtil.checkUrlWithoutConnectionWithDetail("http://LOCALHOST:8080/", true);
        assertFalse(refused.isPassed());
        assertTrue(refused.getReason().contains("127.0.0.1"));
        assertNull(SecurityUtil.checkUrlWithoutConnectionWithDetail("http://public.test/", false).getReason());
    }

    @Test
    public void checkSSRFResolvesTheHost() {
        // A name that resolves to a private address is refused, and so is one that resolves to
        // nothing.
        assertTrue(SecurityUtil.checkSSRF("http://public.test/"));
        assertFalse(SecurityUtil.checkSSRF("http://private.test/"));
        assertFalse(SecurityUtil.checkSSRF("http://both.test/", 2));
        assertFalse(SecurityUtil.checkSSRF("http://nothing.test/"));
        assertTrue(SecurityUtil.checkSSRF("http://public.test/", 1, 5000));
    }

    @Test
    public void allowedSubnetMasks() {
        // Ranges can be given in CIDR form or as a dash range, and added through either the
        // checker singleton or SecurityUtil; both land in the same list, which lists only custom
        // entries in the order added.
        SecurityUtil.getSSRFCheckerSingleton().addCustomAllowedSubnetMasks(SSRFMatcherEnum.IPV4, "127.0.0.0/8",
                "10.0.0.5-10.0.0.10");
        SecurityUtil.addSSRFCustomAllowedSubnetMasks(SSRFMatcherEnum.IPV6, "::1");
        try {
            assertEquals(Arrays.asList("127.0.0.0/8", "10.0.0.5-10.0.0.10"),
                    SecurityUtil.listAllSSRFMasks(SSRFMatcherEnum.IPV4));
            assertTrue(SecurityUtil.checkSSRFWithoutConnection("http://127.1.2.3/"));
            assertTrue(SecurityUtil.checkSSRF("http://private.test/"));
            // private.test now passes but both.test does not, so the allowed ranges do not cover
            // all of its addresses.
            assertFalse(SecurityUtil.checkSSRF("http://both.test/"));
            assertTrue(SecurityUtil.checkSSRFWithoutConnection("http://[::1]/"));
            // Only ::1 was allowed for IPv6, so fd00::1 stays refused.
            assertFalse(SecurityUtil.checkSSRFWithoutConnection("http://[fd00::1]/"));
        } finally {
            // Removal takes the same strings that were added; the checks after the block confirm
            // the default refusal is back.
            SecurityUtil.removeSSRFCustomAllowedSubnetMasks(SSRFMatcherEnum.IPV4, "127.0.0.0/8", "10.0.0.5-10.0.0.10");
            SecurityUtil.removeSSRFCustomAllowedSubnetMasks(SSRFMatcherEnum.IPV6, "::1");
        }
        assertEquals(Collections.emptyList(), SecurityUtil.listAllSSRFMasks(SSRFMatcherEnum.IPV4));
        assertFalse(SecurityUtil.checkSSRFWithoutConnection("http://127.1.2.3/"));
    }

    /**
     * While a hook is running, checks reuse the addresses resolved first instead of looking the
     * name up again.
     */
    @Test
    public void threadLocalNetHookReusesTheFirstAddressesUntilStopped() throws Exception {
        mapHost("hook.test", "203.0.113.12");
        try {
            SecurityUtil.startSSRFNetHookChecking("http://hook.test/");
            mapHost("hook.test", "10.0.0.12");
            assertTrue(SecurityUtil.checkSSRF("http://hook.test/"));
            SecurityUtil.stopSSRFNetHookChecking();
            // Once stopped, the check resolves afresh and sees the private address.
            assertFalse(SecurityUtil.checkSSRF("http://hook.test/"));
            // Started without a URL, the hook takes its addresses from the next check, here the
            // private one, and keeps them after the name is mapped back.
            SecurityUtil.startSSRFNetHookChecking();
            assertFalse(SecurityUtil.checkSSRF("http://hook.test/"));
            mapHost("hook.test", "203.0.113.12");
            assertFalse(SecurityUtil.checkSSRF("http://hook.test/"));
        } finally {
            SecurityUtil.stopSSRFNetHookChecking();
            mapHost("hook.test", "203.0.113.12");
        }
        assertTrue(SecurityUtil.checkSSRF("http://hook.test/"));
    }

    /**
     * The expiration-cache hooks keep the first addresses for other threads too: a fresh executor
     * thread still sees the public ones after both names are remapped to private.
     */
    @Test
    public void expirationCacheServesEveryThread() throws Exception {
        mapHost("cached.test", "203.0.113.13");
        mapHost("custom.test", "203.0.113.14");
        SecurityUtil.startSSRFNetHookCheckingWithExpirationCache("http://cached.test/");
        SecurityUtil.startCustomNetHookWithExpirationCache("http://custom.test/");
        mapHost("cached.test", "10.0.0.13");
        mapHost("custom.test", "10.0.0.14");
        assertTrue(Executors.newSingleThreadExecutor().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SecurityUtil.checkSSRF("http://cached.test/") && SecurityUtil.checkSSRF("http://custom.test/");
            }
        }).get());
    }

    @Test
    public void redirectStrategiesRefuseInternalTargets() throws Exception {
        // Port 0 lets the system pick a free port; base uses the port actually bound.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // /start answers 302 to /end on the same loopback server; any other path answers
                // 200 with no body (length -1).
                final boolean start = exchange.getRequestURI().getPath().equals("/start");
                exchange.getResponseHeaders().set("Location", base + "/end");
                exchange.sendResponseHeaders(start ? 302 : 200, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            for (SecurityRedirectStrategy.CheckMethod checkMethod : SecurityRedirectStrategy.CheckMethod.values()) {
                final CloseableHttpClient client = HttpClients.custom()
                        .setRedirectStrategy(SecurityRedirectStrategies.getInstance(checkMethod)).build();
                try {
                    client.execute(new HttpGet(base + "/start")).close();
                    fail();
                } catch (ClientProtocolException expected) {
                    // refused
                }
                // Once loopback is allowed, the redirect is followed and /end's 200 comes back;
                // the range is removed before the next CheckMethod, so each method first meets a
                // refusal.
                SecurityUtil.addSSRFCustomAllowedSubnetMasks(SSRFMatcherEnum.IPV4, "127.0.0.0/8");
                try {
                    assertEquals(200, client.execute(new HttpGet(base + "/start")).getStatusLine().getStatusCode());
                } finally {
                    SecurityUtil.removeSSRFCustomAllowedSubnetMasks(SSRFMatcherEnum.IPV4, "127.0.0.0/8");
                    client.close();
                }
            }
        } finally {
            server.stop(0);
        }
    }

    private static void mapHost(String name, String address) throws IOException {
        final Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file"));
        final String text = new String(Files.readAllBytes(hosts), StandardCharsets.UTF_8);
        // (?m) lets ^ and $ match at every line, so the line "address name" gets its address
        // swapped; if no line matches, the file is written back unchanged.
        Files.write(hosts, text.replaceAll("(?m)^\\S+ " + name + "$", address + " " + name).getBytes(StandardCharsets.UTF_8));
    }
}
