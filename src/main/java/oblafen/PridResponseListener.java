/*
 * Callbacks for PRID device results, for request failures with HTTP details, and for the outcome
 * of a removal.
 */
package oblafen;

import com.meldevo.beam.models.PridDevice;

public interface PridResponseListener {
    void onPridResponse(String uId, PridDevice[] pridDevices);
    void onPridResponseFail(String uId, int requestType, int httpCode, String msg, String xmlBlock);
    void onRemovePridResponse(String pridMdn, boolean success);
}
