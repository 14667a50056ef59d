/*
 * Type annotation with one required string, kept in class files but not visible to runtime
 * reflection.
 */
package com.baidu.hi.mdc.annotation.communication;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface CallBack {
    String value();
}
