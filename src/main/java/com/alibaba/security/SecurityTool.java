/*
 * Holds a single start-up step, and Security.setProperty changes a JVM-wide setting, so every host
 * lookup in the process is affected, not only those made here.
 */
package com.alibaba.security;

import java.security.Security;

/**
 * Start-up setup of the security helpers.
 */
public class SecurityTool {

    /**
     * Turns off the JVM's DNS cache, so that every SSRF check resolves the host afresh. Call it
     * before the first lookup.
     */
    public void initialize() {
        Security.setProperty("networkaddress.cache.ttl", "0");
    }
}
