package com.oblafen.service.mobile;

/**
 * Callback for changes in the mobile network technology.
 */
public interface MobileTechnologyListener {

    /**
     * The Mobile Network Technology changed.
     *
     * @param networkTechnology Network technology.
     */
    void onMobileTechnologyChanged(final int networkTechnology);

}
