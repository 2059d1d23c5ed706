package com.pelvatix.bvolte.mms.util;

/**
 * An item kept in a memory-bounded cache, which asks it how much memory it holds.
 */
public interface MemoryItem {
    int getMemorySize();
}
