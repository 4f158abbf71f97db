/*
 * DataMaskingTool's four-argument mask reads this flag: DISPLAY may return the complete text,
 * while LOG throws instead.
 */
package com.alibaba.security.mask;

/**
 * Where masked data goes, and whether the complete text may be shown there.
 */
public enum Scenario {
    DISPLAY(true),
    LOG(false);

    final boolean completeTextAllowed;

    Scenario(boolean completeTextAllowed) {
        this.completeTextAllowed = completeTextAllowed;
    }
}
