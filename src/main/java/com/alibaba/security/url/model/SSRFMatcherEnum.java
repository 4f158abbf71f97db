/*
 * Keys SSRFChecker's allowed-mask lists: IPV4 for 4-byte addresses, IPV6 for the rest.
 */
package com.alibaba.security.url.model;

/**
 * The address family of an allowed subnet mask.
 */
public enum SSRFMatcherEnum {
    IPV4, IPV6
}
