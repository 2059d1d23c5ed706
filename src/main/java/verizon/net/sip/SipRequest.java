package verizon.net.sip;

/**
 * The request line of a SIP request sent through a SipDialog (device API; nothing here reads it).
 */
public class SipRequest {
}
