package com.meldevo.oblafen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method as part of the API exposed to clients, for a given API version, flavors and build types.
 * An optional javadoc text can be given in <b>javadoc</b>.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD})
public @interface ApiAccessor
{
   String javadoc() default "";
   int apiVersion() default 1;
   // An empty array sets no flavor restriction in the annotation itself.
   String[] flavors() default {};
   // With the default, an accessor applies to both listed build types unless narrowed here.
   String[] buildTypes() default {"release", "debug"};    
}
