/*
 * An empty marker interface; it declares no methods, so implementing it adds no behaviour.
 */
package com.oblafen.service.telephony;

public interface TelephonyMarker {
}
