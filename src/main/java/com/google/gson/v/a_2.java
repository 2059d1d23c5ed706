/*
 * Captures a generic type at runtime together with its raw class. Instances come from an anonymous
 * subclass, whose protected constructor reads the type argument from its own generic superclass,
 * or from the static factories, which hand a Type to the package-private constructor. Both paths
 * canonicalize the type, derive the raw class from it and cache its hash, so equality and hashing
 * rest only on that canonical type.
 */
package com.google.gson.v;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Represents a generic type {@code T}. Java doesn't yet provide a way to represent generic types, so
 * this class does. Forces clients to create a subclass of this class which enables retrieval the type
 * information even at runtime.
 *
 * <p>For example, to create a type literal for {@code List<String>}, you can create an
 * empty anonymous inner class:
 *
 * <p>
 * {@code a_2<List<String>> list = new a_2<List<String>>() {}; }
 *
 * <p>This syntax cannot be used to create type literals that have wildcard parameters, such
 * as {@code Class<?>} or {@code List<? extends CharSequence>}.
 */
@SuppressWarnings("unchecked")
public class a_2<T> {
    final Class<? super T> a;
    final Type b;
    /**
     * Hash of the canonical type, fixed at construction so hashCode stays consistent with equals.
     */
    final int c;

    protected a_2() {
        this.b = e(getClass());
        this.a = (Class<? super T>) $Gson$Types.getRawType(b);
        this.c = b.hashCode();
    }

    a_2(Type type) {
        $Gson$Preconditions.checkNotNull(type);
        this.b = $Gson$Types.canonicalize(type);
        this.a = (Class<? super T>) $Gson$Types.getRawType(this.b);
        this.c = this.b.hashCode();
    }

    public static <T> a_2<T> a(
            Class<T> type) {
        return new a_2<T>(type);
    }

    public static a_2<?> b(Type type) {
        return new a_2<Object>(type);
    }

    /**
     * Wraps the arguments in a parameterized type with no owner, so c(List.class, String.class)
     * describes List<String>.
     */
    public static a_2<?> c(Type rawType, Type... typeArguments) {
        return new a_2<Object>($Gson$Types.newParameterizedTypeWithOwner(null, rawType, typeArguments));
    }

    static Type e(Class<?> supersclass) {
        Type type = supersclass.getGenericSuperclass();
        if (type instanceof Class) {
            // A subclass declared without type arguments has a plain Class as its superclass, so
            // there is no type argument to read.
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) type;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public final Class<? super T> d() {
        return a;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof a_2<?>
                && $Gson$Types.equals(b, ((a_2<?>) o).b);
    }

    public final Type f() {
        return b;
    }

    @Override
    public final int hashCode() {
        return this.c;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(b);
    }
}
