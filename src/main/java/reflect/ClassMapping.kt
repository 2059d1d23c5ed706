/*
 * Maps a KClass to the Java class that holds its boxed values: primitive classes become their
 * wrapper types and all other classes pass through unchanged.
 */
package reflect

import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KClass
import java.lang.Boolean as JavaBoolean
import java.lang.Byte as JavaByte
import java.lang.Short as JavaShort
import java.lang.Float as JavaFloat
import java.lang.Long as JavaLong
import java.lang.Double as JavaDouble

/**
 * Returns a Java [Class] instance corresponding to the given [KClass] instance.
 * Primitive types are mapped to their wrapper classes.
 */
@Suppress("UNCHECKED_CAST")
val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        // The receiver must be a ClassReference; any other KClass implementation makes this cast
        // throw ClassCastException.
        val jClass = (this as ClassReference).jClass as Class<T>
        if (!jClass.isPrimitive) return jClass

        // Matches on JVM primitive names, so void maps to Void.
        return when (jClass.name) {
            "boolean" -> JavaBoolean::class.java
            "char" -> Character::class.java
            "byte" -> JavaByte::class.java
            "short" -> JavaShort::class.java
            "int" -> Integer::class.java
            "float" -> JavaFloat::class.java
            "long" -> JavaLong::class.java
            "double" -> JavaDouble::class.java
            "void" -> Void::class.java
            else -> jClass
        } as Class<T>
    }
