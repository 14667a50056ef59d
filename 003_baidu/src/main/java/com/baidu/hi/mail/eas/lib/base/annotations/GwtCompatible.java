/*
 * Marker annotation with no members for types and methods, annotated with itself, recorded in
 * class files but not visible through runtime reflection.
 */
package com.baidu.hi.mail.eas.lib.base.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@GwtCompatible
@Retention(value=RetentionPolicy.CLASS)
@Target(value={ElementType.TYPE, ElementType.METHOD})
public @interface GwtCompatible {
}
