// Stand-in for the security SDK's logging API, which no registry serves; see README.
package com.alibaba.securitysdk.logging.api.annotations;

import com.alibaba.securitysdk.logging.api.SecType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose input and output are logged under the given type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ModifiedMethodLogger {
    SecType secType();
}
