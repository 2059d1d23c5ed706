/*
 * Three init phases declared in the order they are reached, so their ordinals follow that order.
 */
package com.pelvatix.messaging.vzmsgs;

/**
 * Init phases of the messaging engine, in the order they are reached. A phase is reached once each
 * component that lists it (see {@link AppInitComponent}) has reached it.
 */
public enum AppInitPhase {
    MDB_AVAILABLE,
    INIT_START,
    INIT_COMPLETE
}
