/*
 * One boolean callback carries both cases: true on snapping in, false on leaving.
 */
package com.meldevo.ims.module.corecommon.adapter.holder;

/**
 * A view holder of SnappingHorizontalRecyclerView told when its item becomes, or stops being,
 * the one snapped to the centre.
 */
public interface SnappingHolder {
    void setActivated(boolean activated);
}
