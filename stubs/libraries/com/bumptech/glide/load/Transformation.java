/*
 * Stand-in for Glide's Transformation (com.bumptech.glide:glide, not served): changes a loaded
 * picture before it is shown.
 */
package com.bumptech.glide.load;

public interface Transformation<T> {
    /**
     * Glide's transform also takes a context and target size.
     */
    T transform(T resource);
}
