/*
 * Resolves interface implementations through the JDK ServiceLoader.
 */
package com.alibaba.security;

import java.util.Iterator;
import java.util.ServiceLoader;

public class ServiceLoaderUtil {

    static <T> T newInstance(Class<T> interfaceClazz) {
        // Takes the first registered provider; throws NoSuchElementException if none is
        // registered.
        return ServiceLoader.load(interfaceClazz).iterator().next();
    }

    static <T> Iterator<T> newInstances(Class<T> interfaceClazz) {
        return ServiceLoader.load(interfaceClazz).iterator();
    }
}
