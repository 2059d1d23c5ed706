/*
 * Runtime field annotation holding one required JSON key name, so a parser can read it by
 * reflection while filling fields.
 */
package com.pelvatix.common.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the JSON key a field is read from by {@link JSONParser} when it differs from the field name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSONMapping {
    String jsonKey();
}
