// Stand-in for the security SDK's logging API, which no registry serves; see README.
package com.alibaba.securitysdk.logging.api.factories;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Hands out one shared logger instance per logger class.
 */
public class LoggerManager {

    private static final ConcurrentMap<Class<?>, Object> LOGGERS = new ConcurrentHashMap<Class<?>, Object>();

    public static <T> T getLogger(Class<T> loggerClass) {
        Object logger = LOGGERS.get(loggerClass);
        if (logger == null) {
            try {
                LOGGERS.putIfAbsent(loggerClass, loggerClass.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create logger " + loggerClass.getName(), e);
            }
            logger = LOGGERS.get(loggerClass);
        }
        return loggerClass.cast(logger);
    }
}
