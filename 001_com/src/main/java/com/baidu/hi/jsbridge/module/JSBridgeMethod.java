package com.baidu.hi.jsbridge.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a module method that pages may call through the JS bridge; the bridge calls no other
 * method of a module.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSBridgeMethod {

    /**
     * The name pages call the method by; empty means the Java method's own name.
     */
    String methodName() default "";
}
