package reflect

import collections.ClassReference
import kotlin.reflect.KClass

/**
 * Returns a Java [Class] instance corresponding to the given [KClass] instance.
 * Primitive types are mapped to their wrapper classes.
 */
@Suppress("UNCHECKED_CAST")
val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        // Assumes the receiver is a ClassReference. Any other KClass fails this cast.
        val jClass = (this as ClassReference).jClass as Class<T>
        if (!jClass.isPrimitive) return jClass

        // Primitive classes become their boxed wrappers; for example, the "int" class maps to
        // Integer. Non-primitive classes were returned unchanged above.
        return when (jClass.name) {
            "boolean" -> java.lang.Boolean::class.java
            "char" -> Character::class.java
            "byte" -> java.lang.Byte::class.java
            "short" -> java.lang.Short::class.java
            "int" -> Integer::class.java
            "float" -> java.lang.Float::class.java
            "long" -> java.lang.Long::class.java
            "double" -> java.lang.Double::class.java
            "void" -> Void::class.java
            else -> jClass
        } as Class<T>
    }
