/*
 * Base of the MMS exchanges. A subclass builds a PDU and calls sendPdu() or getPdu(), which run
 * one HTTP request through httpConnection() using the MMSC url and proxy in the
 * TransactionSettings fixed at construction. The outcome goes into the shared TransactionState,
 * and notifyObservers() tells the attached observers the transaction is over. getResponseText()
 * reads the response text straight from the raw bytes of a confirmation PDU.
 */
package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.content.Context;

import com.pelvatix.bvolte.mms.TimeOutException;
import com.pelvatix.bvolte.mms.util.SendingProgressTokenManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * One MMS exchange with the MMSC (send, retrieve, read report). It carries its state and tells its
 * observers (the retry scheduler) when it is over; the subclasses do the work in run().
 */
public abstract class Transaction extends Observable {
    /** Types, as returned by getType(). */
    public static final int NOTIFICATION_TRANSACTION = 0;
    /**
     * Subclasses return these from getType(), and callers compare against them to tell
     * transactions apart.
     */
    public static final int RETRIEVE_TRANSACTION = 1;
    public static final int SEND_TRANSACTION = 2;
    public static final int READREC_TRANSACTION = 3;

    private static final String HDR_VALUE_ACCEPT = "*/*, application/vnd.wap.mms-message, application/vnd.wap.sic";
    private static final String HDR_VALUE_CONTENT_TYPE = "application/vnd.wap.mms-message";
    /**
     * Applied separately to connecting and to each read, so a slow but steady answer is not cut
     * off by it.
     */
    private static final int HTTP_TIMEOUT = 60 * 1000;

    /**
     * Fixed at construction; only getServiceId() and toString() report it.
     */
    private final int mServiceId;

    protected Context mContext;
    protected String mId;
    protected TransactionState mTransactionState;
    protected TransactionSettings mTransactionSettings;

    public Transaction(Context context, int serviceId, TransactionSettings settings) {
        mContext = context;
        // Every transaction starts INITIALIZED with no content uri; the outcome is set later.
        mTransactionState = new TransactionState();
        mServiceId = serviceId;
        mTransactionSettings = settings;
    }

    /**
     * An MMSC named in the bundle is used instead of the given settings.
     */
    public Transaction(Context context, int serviceId, TransactionSettings settings, TransactionBundle data) {
        this(context, serviceId, settings);
        if (data != null && data.getMmscUrl() != null) {
            // Only a bundle with an MMSC url replaces the settings. Its proxy port is -1 when the
            // bundle has none, and a null proxy address means no proxy is used.
            mTransactionSettings = new TransactionSettings(data.getMmscUrl(), data.getProxyAddress(),
                    data.getProxyPort());
        }
    }

    /**
     * @return one of the types above
     */
    public abstract int getType();

    public TransactionState getState() {
        return mTransactionState;
    }

    public TransactionSettings getConnectionSettings() {
        return mTransactionSettings;
    }

    public int getServiceId() {
        return mServiceId;
    }

    /**
     * Two transactions are the same request when they work on one message (the same id).
     */
    public boolean isEquivalent(Transaction transaction) {
        // Needs this transaction's mId to be set; the other's may be null, which simply gives
        // false.
        return mId.equals(transaction.mId);
    }

    protected byte[] sendPdu(byte[] pdu) throws IOException {
        // All shorter overloads end in the four-argument one. They pass NO_TOKEN when no token is
        // given and the settings' MMSC url when no url is given.
        return sendPdu(SendingProgressTokenManager.NO_TOKEN, pdu, mTransactionSettings.getMmscUrl());
    }

    protected byte[] sendPdu(byte[] pdu, String mmscUrl) throws IOException {
        return sendPdu(SendingProgressTokenManager.NO_TOKEN, pdu, mmscUrl);
    }

    protected byte[] sendPdu(long token, byte[] pdu) throws IOException {
        return sendPdu(token, pdu, mTransactionSettings.getMmscUrl());
    }

    /**
     * Posts the PDU to the MMSC and returns the PDU it answers with.
     *
     * @throws TimeOutException when the MMSC does not answer in time
     * @throws IOException on any other network or HTTP error
     */
    protected byte[] sendPdu(long token, byte[] pdu, String mmscUrl) throws IOException {
        // A null PDU is refused here because httpConnection() would otherwise send a GET.
        if (pdu == null) {
            throw new IOException("sendPdu: no pdu");
        }
        // The token is only logged; it plays no part in the request.
        Log2.d(getClass(), "sendPdu: token = " + token + ", " + pdu.length + " bytes to " + mmscUrl);
        return httpConnection(mmscUrl, pdu);
    }

    /**
     * Fetches the PDU stored at the url (the content location of a notification).
     */
    protected byte[] getPdu(String url) throws IOException {
        Log2.d(getClass(), "getPdu: " + url);
        return httpConnection(url, null);
    }

    /**
     * A POST when there is a PDU to send, else a GET.
     */
    private byte[] httpConnection(String url, byte[] pdu) throws IOException {
        // A missing url, such as one from settings read from an APN without an MMSC, fails here
        // before any connection is made.
        if (url == null) {
            throw new IOException("no MMSC url");
        }
        HttpURLConnection conn = null;
        try {
            // The proxy comes from the settings, not from the url passed in, so an override url
            // still goes through the configured proxy.
            Proxy proxy = mTransactionSettings != null && mTransactionSettings.isProxySet()
                    ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(mTransactionSettings.getProxyAddress(),
                            mTransactionSettings.getProxyPort()))
                    : Proxy.NO_PROXY;
            conn = (HttpURLConnection) new URL(url).openConnection(proxy);
            conn.setConnectTimeout(HTTP_TIMEOUT);
            conn.setReadTimeout(HTTP_TIMEOUT);
            conn.setRequestProperty("Accept", HDR_VALUE_ACCEPT);
            if (pdu != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", HDR_VALUE_CONTENT_TYPE);
                // Fixed-length mode sends the PDU size as Content-Length and streams the body
                // instead of buffering it.
                conn.setFixedLengthStreamingMode(pdu.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(pdu);
                } finally {
                    out.close();
                }
            } else {
                conn.setRequestMethod("GET");
            }
            int status = conn.getResponseCode();
            // Any status other than 200 is an error, so an empty 204 answer fails too.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP error: " + status + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // The whole body is buffered in memory: a GET returns the retrieved PDU, a POST
                // the MMSC's answer.
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                return body.toByteArray();
            } finally {
                in.close();
            }
        } catch (SocketTimeoutException e) {
            // A timeout on connecting or on any read becomes a TimeOutException, so callers can
            // tell it apart from other I/O failures.
            throw new TimeOutException("timed out: " + url);
        } finally {
            if (conn != null) {
                // Runs on every path, success or failure, so this method never leaves the
                // connection open.
                conn.disconnect();
            }
        }
    }

    /**
     * The Response-Text header (0x93) of an M-Send.conf, or null when it has none. The PDU classes
     * keep this header to themselves, so it is read from the PDU bytes: each header is a field
     * byte and a value that is one octet (message type, version, response status) or a string
     * ending in 0, the response text maybe led by its length and charset.
     */
    protected static String getResponseText(byte[] pdu) {
        // Example: the bytes 0x8c, v, 0x93, 'O', 'K', 0 skip the first field and its one value
        // byte, reach 0x93 at index 2, see that 'O' is not below 0x20, and return "OK" from
        // indexes 3 to 4. Null or empty input gives null, and a string with no terminating 0 runs
        // to the end of the array.
        int i = 0;
        while (pdu != null && i < pdu.length) {
            int field = pdu[i++] & 0xff;
            if (field == 0x8c || field == 0x8d || field == 0x92) {
                i++;
                continue;
            }
            if (field != 0x83 && field != 0x8b && field != 0x93 && field != 0x98) {
                // a header an M-Send.conf does not carry: the rest cannot be read
                return null;
            }
            // A first value byte below 0x20 starts a length prefix. If it is 0x1f, it is skipped
            // along with the byte after it; any other is skipped alone. Then one more byte is
            // dropped for the charset.
            if (field == 0x93 && i < pdu.length && (pdu[i] & 0xff) < 0x20) {
                // value length, then the charset before the text
                int length = pdu[i] & 0xff;
                i += length == 0x1f ? 2 : 1;
                i++;
            }
            int start = i;
            while (i < pdu.length && pdu[i] != 0) {
                i++;
            }
            if (field == 0x93) {
                // Decoded with the platform's default charset, whatever charset the PDU named.
                return new String(pdu, start, i - start);
            }
            // Steps over the 0 that ends the string value of the other accepted fields.
            i++;
        }
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": serviceId = " + mServiceId + ", mId = " + mId;
    }
}
