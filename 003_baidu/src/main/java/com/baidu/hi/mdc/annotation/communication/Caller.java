/*
 * Runtime-retained type annotation whose single required string can be read through reflection on
 * the annotated class.
 */
package com.baidu.hi.mdc.annotation.communication;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Caller {
    String value();
}
