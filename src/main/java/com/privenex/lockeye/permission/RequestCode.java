/*
 * Annotation kept at runtime that holds an int request code and applies only to methods.
 */
package com.privenex.lockeye.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface RequestCode {
    int value();
}
