/*
 * Kept at runtime so the marker and its flag can be read by reflection.
 */
package com.baidu.hi.jsbridge.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method of a {@link JSMap} the page's event calls. A persistent function stays
 * registered after its first call.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSBridgeFunction {

    /**
     * Defaults to false, so a marked function is not persistent unless this is set.
     */
    boolean isPersistent() default false;
}
