package com.meldevo.oblafen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field whose getter is public to clients, for a given API version, flavors and build types.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD})
public @interface ApiGetter
{
   // Version defaults to 1, matching the accessor annotation.
   int apiVersion() default 1;
   String[] flavors() default {};
   // Same build type default as the accessor annotation, so both build types are covered unless
   // narrowed.
   String[] buildTypes() default {"release", "debug"};
}
