/*
 * Type annotation with one required string, retained at runtime so reflection can read its value.
 */
package com.baidu.hi.mdc.annotation.communication;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CallbackParam {
    String value();
}
