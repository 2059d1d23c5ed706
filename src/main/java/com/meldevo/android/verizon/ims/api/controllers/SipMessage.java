/*
 * Parses SIP request and response text into a mutable object and turns it back into wire text.
 * parse splits the text on CRLF and reads the start line into either the response fields or the
 * method and request URI. It stores each header line under its exact name in a map of value lists,
 * and keeps everything after the first blank line as the body when Content-Length is positive.
 * Static helpers split a header value on semicolons outside angle brackets, and the instance
 * getters use them to read the first value of a header and its attributes. getRaw rebuilds the
 * text from the fields, so changes made with addHeader, replaceHeader and the remove methods show
 * up in its output.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import oblafen.Uri;

/**
 * A parsed SIP request or response.
 */
public class SipMessage {

    private static final String TAG = "SipMessage";

    /**
     * Line separator for both parse and getRaw; a message whose lines end only in LF is not split
     * into lines by parse.
     */
    private static final String CRLF = "\r\n";
    /**
     * Marks the end of the headers; parse takes the body from just after the first occurrence of
     * this sequence.
     */
    private static final String CRLFCRLF = "\r\n\r\n";

    /**
     * In most cases there will be just one value per header, but in some cases like
     * P-Asserted-Identity, there can be multiple values.
     */
    public HashMap<String, List<String>> headers = new HashMap<String, List<String>>();
    /**
     * Set by parse from the start line: true when it begins with SIP/2.0. It decides whether the
     * response fields or method and requestUri are filled and read.
     */
    public boolean isResponse;
    public String method;
    public String requestUri;
    public String responseCode;
    /**
     * The response start line exactly as received; only parse sets it, and getFirstLine does not
     * read it.
     */
    public String responseLine;
    public String responsePhrase;
    /**
     * Null when parse saw no positive Content-Length or found nothing after the blank line.
     */
    public String bodyStr;


    public static final String METHOD_INVITE = "INVITE";
    public static final String METHOD_CANCEL = "CANCEL";
    public static final String METHOD_ACK = "ACK";
    public static final String METHOD_BYE = "BYE";
    public static final String METHOD_MESSAGE = "MESSAGE";
    public static final String METHOD_SUBSCRIBE = "SUBSCRIBE";
    public static final String METHOD_NOTIFY = "NOTIFY";
    public static final String METHOD_REGISTER = "REGISTER";
    public static final String METHOD_REFER = "REFER";

    public static final String HEADER_REFERRED_BY = "Referred-By";
    public static final String HEADER_REFER_SUB = "Refer-Sub";
    public static final String HEADER_ACCEPT_CONTACT = "Accept-Contact";
    public static final String HEADER_CALL_INFO = "Call-Info";
    public static final String HEADER_CSEQ = "CSeq";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";
    public static final String HEADER_CALL_ID = "Call-ID";
    public static final String HEADER_MAX_FORWARDS = "Max-Forwards";
    public static final String HEADER_EVENT = "Event";
    public static final String HEADER_CONTACT = "Contact";
    public static final String HEADER_VIA = "Via";
    public static final String HEADER_P_ASSOCIATED_URI = "P-Associated-URI";
    public static final String HEADER_TO = "To";
    public static final String HEADER_FROM = "From";
    public static final String HEADER_EXPIRES = "Expires";
    public static final String HEADER_SUBSCRIPTION_STATE = "Subscription-State";
    public static final String HEADER_SUPPORTED = "Supported";
    public static final String HEADER_PCOM_ENABLE_TRANSCODING = "P-com.EnableTranscoding";
    public static final String HEADER_PCOM_SERVICE = "P-COM.Service";
    public static final String HEADER_PCOM_MID_CALL = "P-com.MidCall";
    public static final String HEADER_SUBJECT = "Subject";
    public static final String HEADER_P_REFERRED_IDENTITY = "P-Preferred-Identity";
    public static final String HEADER_PRIVACY = "Privacy";
    public static final String HEADER_P_ASSERTED_IDENTITY = "P-Asserted-Identity";


    /**
     * Returns the element at a zero-based position after splitting on semicolons outside angle
     * brackets, so index 0 is the part before the first parameter. For "<sip:a@b;x=1>;tag=9",
     * index 0 gives "<sip:a@b;x=1>" and index 1 gives "tag=9". Returns null for an empty value or
     * an index at or past the element count.
     */
    public static String getAttributeByIndex(String headerValue, int elementIdx) {
        String attr = null;

        if (!TextUtils.isEmpty(headerValue)) {
            List<String> params = splitAttributes(headerValue);
            if (params != null && elementIdx < params.size()) {
                attr = params.get(elementIdx);
            }
        }

        return attr;
    }


    /**
     * Searches the split value for the named parameter. "name=value" returns the text after '=', a
     * bare "name" returns an empty string, and absence returns null. The prefix test is
     * case-sensitive, while the bare-name test ignores case. For "<sip:x@y>;expires=0;video",
     * "expires" gives "0" and "video" gives "".
     */
    public static String getAttributeByName(String headerValue, String attributeName) {
        String attr = null;

        if (!TextUtils.isEmpty(headerValue)) {
            List<String> params = splitAttributes(headerValue);
            if (params != null) {
                // Appending '=' stops "expires" from matching an element like "expiresx=1"; the
                // bare-name test strips the '=' again.
                attributeName += '=';
                for (String s : params) {
                    if (s.startsWith(attributeName)) {
                        attr = s.substring(attributeName.length());
                        break;
                    }
                    else if (s.equalsIgnoreCase(attributeName.substring(0, attributeName.length() - 1))) {
                        attr = "";
                        break;
                    }
                }
            }
        }

        return attr;
    }


    /**
     * Returns null for null or empty text, or for text with fewer than two CRLF-separated lines.
     * Otherwise it always returns a message, even if no header line could be read.
     */
    public static SipMessage parse(String sipMsg) {
        Log.add(TAG, ": parse: sipMsg=" + sipMsg);

        SipMessage sipMessage = null;

        if (!TextUtils.isEmpty(sipMsg)) {
            String[] result = sipMsg.split(CRLF);
            if (result != null && result.length >= 2) {
                sipMessage = new SipMessage();

                String firstLine = result[0];
                // The start line is split on single spaces. "SIP/2.0 200 OK" gives code "200" and
                // phrase "OK"; "INVITE sip:b@h SIP/2.0" gives method "INVITE" and request URI
                // "sip:b@h".
                if (firstLine.startsWith("SIP/2.0")) {
                    sipMessage.isResponse = true;
                    String[] values = firstLine.split(" ");
                    sipMessage.responseCode = values[1];
                    sipMessage.responsePhrase = values[2];
                    sipMessage.responseLine = result[0];
                } else { // request
                    sipMessage.isResponse = false;
                    String[] values = firstLine.split(" ");
                    sipMessage.method = values[0];
                    sipMessage.requestUri = values[1];
                }

                // parse headers
                for (int i = 1; i < result.length; i++) {
                    String header = result[i];
                    if ("".equals(header)) {
                        break; // end of headers
                    } else {
                        int idx = header.indexOf(':');
                        // Lines with no colon, or with a colon first, are skipped. The name is
                        // kept as written, case and any spaces included, and later lookups must
                        // match it exactly; the value is trimmed.
                        if (idx > 0) {
                            String key = header.substring(0, idx);
                            String value = header.substring(idx + 1, header.length()).trim();
                            sipMessage.addHeader(key, value);
                        }
                    }
                }

                // get the body
                int contentLength = sipMessage.getSingleInstanceHeaderValueInt(HEADER_CONTENT_LENGTH);
                if (contentLength > 0) {
                    // the body is everything after the first empty line
                    int bodyIdx = sipMsg.indexOf(CRLFCRLF);
                    // The body is the whole rest of the text and is not cut to Content-Length; the
                    // log shows both numbers so a mismatch can be spotted.
                    if (bodyIdx > 0) {
                        bodyIdx += (CRLFCRLF.length());
                        // Text that ends right at the blank line leaves bodyStr null.
                        if (bodyIdx < sipMsg.length()) {
                            sipMessage.bodyStr = sipMsg.substring(bodyIdx);
                            Log.add(TAG, ": parse: Content-Length: " + contentLength + ", actual length: " + sipMessage.bodyStr.length());
                        }
                    }
                }
            }
        }

        return sipMessage;
    }


    /**
     * Safe split will split a string by a specific character, ignoring occurrences of this character
     * that should be ignored: between brackets < and >
     * @param s sip line to split by separator
     * @param separator separator char
     * @return a list of strings
     */
    public static List<String> safeSplit(String s, char separator) {
        List<String> arr = new ArrayList<String>(5);
        StringReader reader = new StringReader(s);
        StringBuilder stringBuilder = new StringBuilder(s.length());
        // ignore is on from a '<' up to the next '>'. Brackets are not counted for nesting, so any
        // '>' ends the protected run, and both brackets stay in the token text.
        boolean ignore = false;
        try {
            int curChar;
            do {
                curChar = reader.read();
                char c = (char) curChar;

                if (c == '<') {
                    ignore = true;
                } else if (c == '>') {
                    ignore = false;
                }

                // read returns -1 at the end, and that flushes the last token. So the result
                // always has at least one entry: "" gives [""] and "a;b;" gives ["a", "b", ""].
                if (curChar == -1 || (c == separator && !ignore)) {
                    String str = stringBuilder.toString();
                    arr.add(str);
                    stringBuilder.setLength(0); // clear data
                } else {
                    stringBuilder.append(c);
                }
            } while (curChar > -1);
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }

        return arr;
    }


    /**
     * Splits attributes of a sip uri, between ";" ignoring ";" between "<" and ">"
     * @param s the input string such as <sip:sip_uri>;attr1=value1;attr2=value2
     * @return string list such as <sip:sip_uri> ; a1=v1 ; a2=v2
     */
    public static List<String> splitAttributes(String s) {
        return safeSplit(s, ';');
    }


    /**
     * Appends to the list for this exact name, creating it on first use, so repeated header lines
     * keep their arrival order under one name. A null key or value is ignored.
     */
    public void addHeader(String key, String value) {
        if (key != null && value != null) {
            // strip surrounding [ and ] from the value
            String valueUpd = value;
            // A leading '[' and a trailing ']' are removed independently: "[abc]" becomes "abc"
            // and "[abc" also becomes "abc".
            if (valueUpd.startsWith("[")) {
                valueUpd = valueUpd.substring(1);
            }
            if (valueUpd.endsWith("]")) {
                valueUpd = valueUpd.substring(0, valueUpd.length() - 1);
            }

            if (headers.containsKey(key)) {
                headers.get(key).add(valueUpd);
            } else {
                List<String> arr = new ArrayList<String>();
                arr.add(valueUpd);
                headers.put(key, arr);
            }
        }
    }


    @Override
    public SipMessage clone() {
        SipMessage sipMessage = new SipMessage();
        sipMessage.isResponse = this.isResponse;
        sipMessage.method = this.method;
        sipMessage.requestUri = this.requestUri;
        sipMessage.responseCode = this.responseCode;
        sipMessage.responseLine = this.responseLine;
        sipMessage.responsePhrase = this.responsePhrase;
        sipMessage.bodyStr = this.bodyStr;

        Set<String> keys = this.headers.keySet();
        for (String key : keys) {
            List<String> value = this.headers.get(key);
            sipMessage.headers.put(key, value);
        }

        return sipMessage;
    }


    /**
     * Reads the number before the first space of the first CSeq value: "42 INVITE" gives 42.
     * Returns -1 when CSeq is missing, has no space or starts with one, or when the number does
     * not parse.
     */
    public int getCSeqValue() {
        int cseq = -1;

        String cseqHeaderValue = this.getSingleInstanceHeaderValue(HEADER_CSEQ);
        if (cseqHeaderValue != null) { // "19646463 REGISTER"
            try {
                int spaceIdx = cseqHeaderValue.indexOf(' ');
                if (spaceIdx > 0) {
                    cseq = Integer.parseInt(cseqHeaderValue.substring(0, spaceIdx));
                }
            } catch (Exception ex) {
                Log.printStackTrace(ex);
            }
        }

        return cseq;
    }


    /**
     * Works only for an INVITE request whose first Privacy value is not "id" in any case;
     * otherwise it returns null. Each non-empty P-Asserted-Identity value in turn overwrites the
     * result with its display name, and the scan stops at the first value containing "sip:". A sip
     * identity therefore wins over tel identities before it, and with only tel identities the last
     * one is used. For ["<tel:+1>", "\"Bob\" <sip:b@h>"] the second value decides.
     */
    public String getCallerNetworkDisplayName() {
        String displayName = null;

        if (!this.isResponse && SipMessage.METHOD_INVITE.equals(this.method)) {
            String privacy = this.getSingleInstanceHeaderValue(SipMessage.HEADER_PRIVACY);
            List<String> assertedIdentities = this.getMultipleInstancesHeaderValues(SipMessage.HEADER_P_ASSERTED_IDENTITY);
            Log.add(TAG, ": getCallerNetworkDisplayName: privacy=", privacy, " assertedIdentities=" + assertedIdentities);
            if (assertedIdentities != null && !"id".equalsIgnoreCase(privacy)) {
                Log.add(TAG, ": getCallerNetworkDisplayName: assertedIdentities.size=" + assertedIdentities.size());
                for (String id : assertedIdentities) {
                    Log.add(TAG, ": getCallerNetworkDisplayName: assertedIdentity=" + id);

                    if (!TextUtils.isEmpty(id)) {
                        boolean foundSip = false;
                        if (id.contains("sip:")) {
                            Log.add(TAG, ": getCallerNetworkDisplayName: found sip, keeping it");
                            foundSip = true;
                        } else if (id.contains("tel:")) {
                            Log.add(TAG, ": getCallerNetworkDisplayName: found tel, keep only if no sip uri found");
                        }

                        Uri uri = new Uri(id);
                        String currentDisplayName = uri.displayName;
                        displayName = currentDisplayName;

                        Log.add(TAG, ": getCallerNetworkDisplayName: currentDisplayName=" + currentDisplayName);

                        if (foundSip) {
                            break;
                        }
                    }
                }
            }
        }

        return displayName;
    }


    /**
     * Picks the identity by the same rules as getCallerNetworkDisplayName, but returns the URI
     * from Uri.getValue instead of the display name.
     */
    public String getCallerPaiUri() {
        String paiUri = null;

        if (!this.isResponse && SipMessage.METHOD_INVITE.equals(this.method)) {
            String privacy = this.getSingleInstanceHeaderValue(SipMessage.HEADER_PRIVACY);
            List<String> assertedIdentities = this.getMultipleInstancesHeaderValues(SipMessage.HEADER_P_ASSERTED_IDENTITY);
            Log.add(TAG, ": getCallerPaiUri: privacy=", privacy, " assertedIdentities=" + assertedIdentities);
            if (assertedIdentities != null && !"id".equalsIgnoreCase(privacy)) {
                Log.add(TAG, ": getCallerPaiUri: assertedIdentities.size=" + assertedIdentities.size());
                for (String id : assertedIdentities) {
                    Log.add(TAG, ": getCallerPaiUri: assertedIdentity=" + id);

                    if (!TextUtils.isEmpty(id)) {
                        boolean foundSip = false;
                        if (id.contains("sip:")) {
                            Log.add(TAG, ": getCallerPaiUri: found sip, keeping it");
                            foundSip = true;
                        } else if (id.contains("tel:")) {
                            Log.add(TAG, ": getCallerPaiUri: found tel, keep only if no sip uri found");
                        }

                        Uri uri = new Uri(id);
                        paiUri = uri.getValue();

                        Log.add(TAG, ": getCallerPaiUri: paiUri=" + paiUri);

                        if (foundSip) {
                            break;
                        }
                    }
                }
            }
        }

        return paiUri;
    }


    /**
     * Rebuilds the start line from the fields, not from responseLine. Code "180" with phrase
     * "Ringing" gives "SIP/2.0 180 Ringing"; method "BYE" with URI "sip:a@h" gives "BYE sip:a@h
     * SIP/2.0".
     */
    public String getFirstLine() {
        StringBuilder sb = new StringBuilder();
        if (isResponse) {
            sb.append("SIP/2.0 ");
            sb.append(responseCode);
            sb.append(" ");
            sb.append(responsePhrase);
        } else {
            sb.append(method);
            sb.append(' ');
            sb.append(requestUri);
            sb.append(" SIP/2.0");
        }
        return sb.toString();
    }


    /**
     * parse leaves method null for responses, so a response takes its method from the CSeq text
     * after the first space.
     */
    public String getMethod() {
        String method = null;

        if (isResponse) {
            String cseqHeaderValue = getSingleInstanceHeaderValue(HEADER_CSEQ); // 31 DELETE
            // The +1 shift maps a missing space to 0 and a trailing space to the length, and both
            // cases return null.
            int spaceIdx = cseqHeaderValue.indexOf(' ') + 1;
            if (spaceIdx > 0 && spaceIdx < cseqHeaderValue.length()) {
                method = cseqHeaderValue.substring(spaceIdx);
            }
        } else {
            method = this.method;
        }

        return method;
    }


    /**
     * Returns the stored list itself, or null when the exact name is absent; changing that list
     * changes the message.
     */
    public List<String> getMultipleInstancesHeaderValues(String key) {
        return headers.get(key);
    }


    /**
     * Header order follows HashMap iteration, not arrival order. Any stored Content-Length header,
     * matched ignoring case, is dropped and recomputed as the UTF-8 byte length of bodyStr.
     */
    public String getRaw() {
        StringBuilder sb = new StringBuilder();

        sb.append(getFirstLine());
        sb.append(CRLF);

        Set<String> keys = headers.keySet();
        for (String key : keys) {
            if (!HEADER_CONTENT_LENGTH.equalsIgnoreCase(key)) {
                List<String> values = headers.get(key);
                for (String val : values) {
                    sb.append(key);
                    sb.append(": ");
                    sb.append(val);
                    sb.append(CRLF);
                }
            }
        }

        // The length is counted in UTF-8 bytes, not chars: a body of "é" gives Content-Length 2. A
        // null or empty body gives 0.
        int bodyLength = bodyStr == null ? 0 : bodyStr.getBytes(Charset.forName("UTF-8")).length;
        if (bodyLength == 0) {
            sb.append(HEADER_CONTENT_LENGTH + ": " + 0);
        } else {
            sb.append(HEADER_CONTENT_LENGTH + ": ");
            sb.append(bodyLength);
        }
        // The second CRLF is the blank line that ends the headers; it is written even when there
        // is no body.
        sb.append(CRLF);
        sb.append(CRLF);

        if (bodyLength > 0) {
            sb.append(bodyStr);
        }

        return sb.toString();
    }


    /**
     * Requests return the stored URI. parse never sets requestUri for a response, so a parsed
     * response takes it from the first From value through Uri.getValue.
     */
    public String getRequestUri() {
        String requestUri = null;

        if (isResponse) {
            // responses most of the time do not contain the requestUri field, so the From can be used
            if (TextUtils.isEmpty(this.requestUri)) {
                String fromHeaderValue = getSingleInstanceHeaderValue(SipMessage.HEADER_FROM);
                Uri fromUri = new Uri(fromHeaderValue);
                requestUri = fromUri.getValue();
            } else {
                requestUri = this.requestUri;
            }
        } else {
            requestUri = this.requestUri;
        }

        return requestUri;
    }


    /**
     * Returns -1 for a request, for an empty code, and for a code that does not parse as an int.
     */
    public int getResponseCode() {
        int responseCode = -1;

        if (isResponse && !TextUtils.isEmpty(this.responseCode)) {
            try {
                responseCode = Integer.parseInt(this.responseCode);
            } catch (Exception ex) {
                Log.printStackTrace(ex);
            }
        }

        return responseCode;
    }


    /**
     * Get header attribute value for a single header, such as From: sip:uri;transport=udp
     * @param headerName the name of the header
     * @param headerAttribute the transport param in the previous example, if no value follows, a "" empty string will be returned
     * @return the value of the transport in the previous example
     */
    public String getSingleInstanceHeaderAttribute(String headerName, String headerAttribute) {
        // Uses the same matching as getAttributeByName on the first value of the header. For a Via
        // of "SIP/2.0/UDP h;branch=z9hG4bK7", "branch" gives "z9hG4bK7".
        String headerValue = getSingleInstanceHeaderValue(headerName);
        String attr = null;

        if (!TextUtils.isEmpty(headerValue)) {
            List<String> params = splitAttributes(headerValue);
            if (params != null) {
                headerAttribute += '=';
                for (String s : params) {
                    if (s.startsWith(headerAttribute)) {
                        attr = s.substring(headerAttribute.length());
                        break;
                    }
                    else if (s.equalsIgnoreCase(headerAttribute.substring(0, headerAttribute.length() - 1))) {
                        attr = "";
                        break;
                    }
                }
            }
        }

        return attr;
    }


    /**
     * Returns the first value for the exact name. It returns null when the name is absent or its
     * live list has been emptied.
     */
    public String getSingleInstanceHeaderValue(String key) {
        String value = null;
        if (headers.containsKey(key)) {
            List<String> values = headers.get(key);
            if (values.size() > 0)
                value = values.get(0);
        }
        return value;
    }


    /**
     * Returns -1 when the value is missing, empty or non-numeric, so a literal "-1" looks the same
     * as a missing value.
     */
    public int getSingleInstanceHeaderValueInt(String key) {
        int value = -1;
        String headerValue = getSingleInstanceHeaderValue(key);

        if (!TextUtils.isEmpty(headerValue)) {
            try {
                value = Integer.parseInt(headerValue);
            } catch (Exception ex) {
                Log.printStackTrace(ex);
            }
        }
        return value;
    }


    public boolean hasContent() {
        return (!TextUtils.isEmpty(bodyStr));
    }


    /**
     * Returns true if single instance header contains _attribute_ without following value
     * @param headerName the name of the header
     * @param attribute the attribute to look for
     * @return true if the attribute is present without a value
     */
    public boolean hasSingleInstanceHeaderAttribute(String headerName, String attribute) {
        // Only a bare flag counts. With "expires=0" the lookup gives "0", and with no attribute it
        // gives null; both return false.
        return "".equals(getSingleInstanceHeaderAttribute(headerName, attribute));
    }


    /**
     * Called on the request with a candidate response, and false unless that pairing holds. The
     * first CSeq values must be equal as whole strings. Then the branch parameters of both first
     * Via values must be present and equal.
     */
    public boolean isResponseMatchingRequest(SipMessage response) {
        boolean matches = false;

        if (response != null && response.isResponse && !this.isResponse) {
            // check CSeq
            String cseqRequest = getSingleInstanceHeaderValue(HEADER_CSEQ);
            String cseqResponse = response.getSingleInstanceHeaderValue(HEADER_CSEQ);
            matches = (cseqRequest != null && cseqRequest.equals(cseqResponse));

            if (matches) {
                // check Via branch
                String requestBranch = getSingleInstanceHeaderAttribute(HEADER_VIA, "branch");
                String responseBranch = response.getSingleInstanceHeaderAttribute(HEADER_VIA, "branch");
                matches = requestBranch != null && requestBranch.equals(responseBranch);
            }
        }

        return matches;
    }


    /**
     * True only if a header with exactly this name existed; all of its values are dropped.
     */
    public boolean removeHeader(String headerName) {
        List<String> previousValue = headers.remove(headerName);
        return previousValue != null;
    }


    /**
     * Uses only the first value: it drops each "name=value" element, joins the rest with ';' and
     * writes the result back through replaceHeader, which leaves that single value. A bare flag
     * with the same name is kept. "<sip:a@h>;tag=1;lr" with "tag" becomes "<sip:a@h>;lr". Returns
     * false and changes nothing when the header or attribute is absent.
     */
    public boolean removeSingleInstanceHeaderAttribute(String headerName, String headerAttribute) {
        String headerValue = getSingleInstanceHeaderValue(headerName);
        if (!TextUtils.isEmpty(headerValue)) {
            List<String> params = splitAttributes(headerValue);
            if (params != null) {
                headerAttribute += '=';
                boolean foundAttribute = false;
                String newHeaderValue = "";
                for (String s : params) {
                    if (s.startsWith(headerAttribute)) {
                        // do not add the attribute
                        foundAttribute = true;
                    }
                    else {
                        newHeaderValue = newHeaderValue + (params.indexOf(s) == 0 ? "" : ";") + s;
                    }
                }
                Log.add(TAG, ": removeSingleInstanceHeaderAttribute: foundAttribute=" + foundAttribute);
                if (foundAttribute) {
                    Log.add(TAG, ": removeSingleInstanceHeaderAttribute: headerName: " + newHeaderValue);
                    replaceHeader(headerName, newHeaderValue);
                }
                return foundAttribute;
            }
        }

        return false;
    }


    /**
     * Strips brackets as addHeader does, then puts a fresh one-element list under the name,
     * replacing all earlier values. A null key or value is ignored.
     */
    public void replaceHeader(String key, String value) {
        if (key != null && value != null) {
            // strip surrounding [ and ] from the value
            String valueUpd = value;
            if (valueUpd.startsWith("[")) {
                valueUpd = valueUpd.substring(1);
            }
            if (valueUpd.endsWith("]")) {
                valueUpd = valueUpd.substring(0, valueUpd.length() - 1);
            }

            List<String> arr = new ArrayList<String>();
            arr.add(valueUpd);
            headers.put(key, arr);
        }
    }


}
