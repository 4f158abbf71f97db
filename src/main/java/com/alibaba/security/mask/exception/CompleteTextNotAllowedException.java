/*
 * Checked exception, thrown by DataMaskingTool's four-argument mask when showComplete is set and
 * the scenario's flag is false.
 */
package com.alibaba.security.mask.exception;

/**
 * Thrown when the complete text is asked for in a scenario that never shows it.
 */
public class CompleteTextNotAllowedException extends Exception {

    private static final long serialVersionUID = 1L;

    public CompleteTextNotAllowedException(String message) {
        super(message);
    }
}
