package com.oblafen.service.telephony;

import com.meldevo.beam.models.CallParkLine;
import com.meldevo.beam.models.VerizonLine;

import oblafen.mmtel.MMtelSession;
import oblafen.telephony.CallParkListener;

/**
 * Parks and retrieves calls, either by a park number or by group park.
 */
public interface CallParkController {

    /**
     * Add a listener object to receive call park events
     *
     * @param listener Callpark listener
     */
    void addListener(CallParkListener listener);

    CallParkLine getCallParkLine();

    /**
     * Kept apart from getCallParkLine because the line picked for retrieval can differ from the
     * parked line.
     */
    CallParkLine getCallParkLineForRetrieve();

    String getRetrieveCallParkNumber();

    VerizonLine getVerizonLineToPark();

    /**
     * Initiate group call park with parkNumber
     *
     * @param parkNumber group call park number
     * @return an MMTelSession representing the group call park session.
     */
    MMtelSession groupParkCall(String parkNumber);

    /**
     * Lets callers check for a parked call before they try to retrieve one.
     */
    boolean hasCallParked();

    /**
     * Initiate call park with parkNumber
     *
     * @param parkNumber call park number
     * @return an MMTelSession representing the call park session.
     */
    MMtelSession parkCall(String parkNumber);

    /**
     * Remove a listener object to receive call park events.
     *
     * @param listener Call park listener
     */
    void removeListener(CallParkListener listener);
}
