// Stand-in for the security SDK's logging API, which no registry serves; see README.
package com.alibaba.securitysdk.logging.api.loggers;

import com.alibaba.securitysdk.logging.api.SecType;

import java.util.logging.Logger;

/**
 * Writes a line through java.util.logging when a security helper changed or refused its input.
 */
public class SecurityModifiedLogger {

    private static final Logger LOGGER = Logger.getLogger(SecurityModifiedLogger.class.getName());

    public void log(SecType secType, Object input, Object output) {
        if (input == null ? output != null : !input.equals(output)) {
            LOGGER.info(secType + " modified: " + input + " -> " + output);
        }
    }

    public void logBoolean(SecType secType, Object input, boolean passed) {
        if (!passed) {
            LOGGER.info(secType + " refused: " + input);
        }
    }
}
