package com.meldevo.oblafen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an implementation class that needs public access from clients, together with its current
 * flavor and build type.
 * An optional definition of the actual implemented class is allowed in the <b>className</b>.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE})
public @interface ApiClass
{
   String className() default "";
   // Defaults to -1, outside the positive range used by the accessor and getter defaults.
   int currentApiVersion() default -1;
   // Flavor and build type have no default, so every annotated class must name both.
   String currentFlavor();
   String currentBuildType();
}
