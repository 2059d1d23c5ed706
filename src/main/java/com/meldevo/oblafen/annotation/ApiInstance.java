package com.meldevo.oblafen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field with the name of the instance it stands for.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD})
public @interface ApiInstance
{
   // Required, with no default, so every marked field must name its instance.
   String instanceName();
}
