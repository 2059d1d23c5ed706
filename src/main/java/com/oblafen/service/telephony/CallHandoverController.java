/*
 * Lets callers check whether a call handover is under way, for which Uri and whether it is video,
 * and add or remove handover listeners.
 */
package com.oblafen.service.telephony;

import oblafen.Uri;
import oblafen.telephony.CallHandoverListener;

public interface CallHandoverController {
    void addListener(CallHandoverListener callHandoverListener);

    Uri getUriInHandover();

    boolean isInCallHandover();

    boolean isInCallHandoverOrReconnecting();

    boolean isVideoHandover();

    void removeListener(CallHandoverListener callHandoverListener);
}
