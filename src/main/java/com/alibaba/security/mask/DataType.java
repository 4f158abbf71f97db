/*
 * Each constant carries the counts that DataMaskingTool.mask reads; MOBILE on 11 digits keeps the
 * first 3 and the last 4 and masks the 4 between them.
 */
package com.alibaba.security.mask;

/**
 * Kinds of personal data, each with how many chars masking keeps at its start and end.
 */
public enum DataType {
    NAME(1, 0),
    MOBILE(3, 4),
    ID_CARD(6, 4),
    BANK_CARD(6, 4),
    /** Keeps the first char and the part from the @ on. */
    EMAIL(1, 0);

    final int keepStart;

    final int keepEnd;

    DataType(int keepStart, int keepEnd) {
        this.keepStart = keepStart;
        this.keepEnd = keepEnd;
    }
}
