package com.pelvatix.ptt.api;

/**
 * DRX class used for handle DRX. It provides API's to change DRX.
 */
public class DRX {
    /**
     * Applications can initiate DRX to reduced mode when they are in
     * 1xDO active state. If PTTSDK finds that active app is in 1xDO state and
     * it is eligible to change DRX then it changes DRX to reduced mode. Only
     * the first application with this DRX flag will trigger DRX change request,
     * next applications with this flag will register for events and proceed
     * further.
     */
    public static final int REDUCED_MODE = 1;

    /**
     * Applications can inform PTTSDK when they no longer in 1xDO active state,
     * this flag can be used to inform PTTSDK. PTTSDK on its own can change DRX
     * to default mode when it finds if 1XDO reduced mode is not active for any
     * of the registered apps and no applications waiting for DRX events.
     */
    public static final int DEFAULT_MODE = 0;

    /**
     * Request to change DRX settings.
     *
     * @param mode the requested DRX mode
     * @return true if DRX change request is success otherwise false.
     */
    public boolean changeDRX(final int mode) {
        // Reports failure for every mode, including REDUCED_MODE and DEFAULT_MODE.
        return false;
    }
}
