/*
 * Holds one forwarding setting in public fields and turns it into text. getDebug builds a log
 * line, getSetForwardingXml builds the request XML, and escape guards the element text.
 */
package com.meldevo.android.verizon.ims.api.controllers;

/**
 * One call forwarding setting of the as-feature event package (forwardImmediate, forwardBusy,
 * forwardNoAns), as read from a NOTIFY or sent in a SUBSCRIBE refresh.
 */
public class BroadworksForwardingEvent {
    public String forwardingType;
    public boolean forwardStatus;
    public String forwardTo;
    public String ringCount;

    public String getDebug() {
        return "BroadworksForwardingEvent: forwardingType=" + forwardingType + ", forwardStatus=" + forwardStatus
                + ", forwardTo=" + forwardTo + ", ringCount=" + ringCount;
    }

    /**
     * @return The SetForwarding request body that changes this setting.
     */
    public String getSetForwardingXml() {
        StringBuilder xml = new StringBuilder(256);
        xml.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
        xml.append("<SetForwarding xmlns=\"http://www.ecma-international.org/standards/ecma-323/csta/ed3\">");
        xml.append("<forwardingType>").append(escape(forwardingType)).append("</forwardingType>");
        xml.append("<activateForward>").append(forwardStatus).append("</activateForward>");
        // Optional elements are left out when null, while forwardingType is always written, empty
        // if unset; forwardStatus prints as true or false.
        if (forwardTo != null) {
            xml.append("<forwardDN>").append(escape(forwardTo)).append("</forwardDN>");
        }
        if (ringCount != null) {
            xml.append("<ringCount>").append(escape(ringCount)).append("</ringCount>");
        }
        xml.append("</SetForwarding>");
        return xml.toString();
    }

    private static String escape(String value) {
        // The ampersand is replaced first so the entities added next are not escaped twice; a
        // forwardTo of a<b comes out as a&lt;b.
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
