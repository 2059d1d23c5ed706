package com.meldevo.ims.mvplibrary.common;

/**
 * An baseClass type for generic type, any implementation should change to children type.
 */
public interface GenericEventType {
}
