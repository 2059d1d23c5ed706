package com.meldevo.ims.module.corecommon.helper;

import java.util.Collection;
import java.util.Map;

/**
 * Simple collection utils
 */
public final class CollectionUtils {
    /**
     * Static instance
     */
    public static final CollectionUtils INSTANCE = new CollectionUtils();

    /**
     * Private constructor
     */
    private CollectionUtils() { }

    /**
     * Check if the collection is empty
     * @param collection    collection
     * @return              check results
     */
    public final boolean isEmpty(Collection<?> collection) {
        // Null counts as empty, so callers need no separate null check. The other overloads follow
        // the same rule.
        return collection == null || collection.isEmpty();
    }

    /**
     * Check if the map is empty
     * @param map   map
     * @return      check results
     */
    public final boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Check if the byte array is empty
     * @param byteArray    byte array
     * @return              check results
     */
    public final boolean isEmpty(byte[] byteArray) {
        return byteArray == null || byteArray.length == 0;
    }

    /**
     * Check if the array is empty
     * @param array array
     * @return      check results
     */
    public final boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Check if the collection is non-empty
     * @param collection    collection
     * @return              check results
     */
    public final boolean isNotEmpty(Collection<?> collection) {
        // Negates isEmpty, so null is never non-empty.
        return !isEmpty(collection);
    }

    /**
     * Check if the map is non-empty
     * @param map   map
     * @return      check results
     */
    public final boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    /**
     * Check if the byte array is non-empty
     * @param byteArray     byte array
     * @return              check results
     */
    public final boolean isNotEmpty(byte[] byteArray) {
        return !isEmpty(byteArray);
    }

    /**
     * Check if the array is non-empty
     * @param array     array
     * @return          check results
     */
    public final boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }
}
