/*
 * Bridges a native capability-discovery engine, created per native SIP client, to Java callers and
 * listeners. Queries and discovery control go straight to native methods, while native callbacks
 * such as onCapsChanged are re-posted to a private handler thread that calls each registered
 * listener in turn. A contacts observer tells the native side when the phone book changes.
 * onGetContactsUris turns every phone number in the contacts provider, plus numbers that listeners
 * supply, into contacts with SIP URIs. The constructor sets up the native peer, observer and
 * thread, and quit tears them down again.
 */
package com.meldevo.ndk.rcs.impl;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract;

import com.meldevo.ndk.Log;
import com.meldevo.ndk.client.NumberFormatter;
import com.meldevo.ndk.rcs.Constants;
import com.meldevo.ndk.rcs.UceService;
import com.meldevo.ndk.rcs.UceServiceListener;
import com.meldevo.ndk.sip.SipUri;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class UceServiceImpl implements UceService, UceServiceListener {

    private static final String TAG = "UceServiceImpl: ";

    /**
     * Plain ArrayList with no locking; addListener keeps it free of nulls and duplicates, and
     * dispatch loops iterate over a copy from getListeners.
     */
    private List<UceServiceListener> m_listeners = new ArrayList<UceServiceListener>();

    private long peer;

    private final Context context;
    private final ContactObserver observer;

    private HandlerThread m_handlerThread;
    private Handler m_handler;

    /**
     * Returns null when the formatter cannot produce a valid URI, so callers must skip the number.
     * The uid is the decimal text of the hash code of getUri(), so it can be negative.
     */
    private UceService.Contact getContactFromPhoneNumber(NumberFormatter fmt, String number) {
        UceService.Contact c = new UceService.Contact();
        c.uri = fmt.formatUriFromPhoneNumber(number);
        if (!c.uri.isValid()) {
            Log.D(TAG, "onGetContactUris(): could not format number '", number, "'");
            return null;
        }
        c.uid = Integer.toString(c.uri.getUri().hashCode());
        return c;
    }

    /**
     * A fresh array copy lets a listener add or remove listeners during dispatch without
     * disturbing the loop that is calling it.
     */
    private UceServiceListener[] getListeners() {
        return m_listeners.toArray(new UceServiceListener[0]);
    }

    /**
     * nativeNew runs first so the native peer exists before the observer can call
     * nativeOnBuddiesModified. The handler must be set before native callbacks such as
     * onPollProgress arrive, because they post to it.
     */
    UceServiceImpl(long nativeSipClient, Context context) {
        Log.I(TAG, "UceServiceImpl(nativeSipClient=", Long.toHexString(nativeSipClient), ")");
        nativeNew(nativeSipClient);

        this.context = context;
        this.observer = new ContactObserver();
        // Passing true also reports changes to URIs below Contacts.CONTENT_URI, not only to that
        // exact URI.
        context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);

        m_handlerThread = new HandlerThread("UceService-HandlerThread");
        m_handlerThread.start();
        m_handler = new Handler(m_handlerThread.getLooper());
    }

    @Override
    public void addListener(UceServiceListener l) {
        // contains uses equals, so a listener equal to one already present is ignored.
        if (l != null && !m_listeners.contains(l)) {
            m_listeners.add(l);
        }
    }

    @Override
    public CachedCaps getCachedCaps(SipUri uri) {
        return nativeGetCachedCaps(uri);
    }

    @Override
    public CachedCaps[] getCachedCaps(SipUri[] uri) {
        return nativeGetCachedCaps(uri);
    }

    @Override
    public CachedCaps[] getContactsWithCaps(long capBits) {
        return nativeGetContactsWithCaps(capBits);
    }

    @Override
    public Constants.QueryResult fetchCaps(SipUri uri, Constants.CapQueryFlags flags) {
        // The native call returns an int code, which QueryResult.valueOf maps back to the enum.
        return Constants.QueryResult.valueOf(nativeFetchCaps(uri, flags.code));
    }

    @Override
    public void fetchCaps(SipUri[] uri, Constants.CapQueryFlags flags) {
        nativeFetchCaps2(uri, flags.code);
    }

    /**
     * Only logs; the native peer is released in quit, not here.
     */
    @Override
    protected void finalize() throws Throwable {
        Log.I(TAG, "finalize()");
        super.finalize();
    }

    @Override
    public CachedCaps getOwnCaps() {
        return nativeGetOwnCaps();
    }

    @Override
    public String[] knownCaps(long extensionId) {
        return nativeKnownCaps(extensionId);
    }

    @Override
    public void pauseDiscovery() {
        nativePauseDiscovery();
    }

    /**
     * The content observer is unregistered and the handler thread stopped before the native side
     * is released.
     */
    @Override
    public void quit() {
        Log.I(TAG, "quit()");
        context.getContentResolver().unregisterContentObserver(observer);
        // HandlerThread.quit drops messages still queued, so listener notifications posted just
        // before quit may never be delivered.
        m_handlerThread.quit();
        nativeDelete();
    }

    @Override
    public void removeListener(UceServiceListener l) {
        // Removing a listener that was never added does nothing.
        m_listeners.remove(l);
    }

    @Override
    public void startDiscovery() {
        nativeStartDiscovery();
    }

    @Override
    public void stopDiscovery() {
        nativeStopDiscovery();
    }

    private class ContactObserver extends ContentObserver {
        public ContactObserver() {
            // A null handler means onChange runs on a binder thread instead of being posted to a
            // looper.
            super(null);
        }
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.addLog(TAG, " : native contact change detected: selfChange=", selfChange);
            nativeOnBuddiesModified();
        }
    }

    //
    // Native part of implementation below
    //

    static {
        // Runs once when the class is initialised; no library is loaded here, so the library
        // holding the native methods must already be loaded or UnsatisfiedLinkError is thrown.
        Log.I(TAG, "nativeInit()");
        nativeInit();
    }

    native static private boolean nativeInit();
    native private void nativeNew(long nativeSipClient);
    native private void nativeDelete();
    native private int nativeFetchCaps(SipUri remote, int flags);
    native private void nativeFetchCaps2(SipUri[] remotes, int flags);
    native private CachedCaps nativeGetCachedCaps(SipUri uri);
    native private CachedCaps[] nativeGetCachedCaps(SipUri remotes[]);
    native private CachedCaps[] nativeGetContactsWithCaps(long extensionId);
    native private CachedCaps nativeGetOwnCaps();
    native private String[] nativeKnownCaps(long extensionId);
    native private void nativeOnBuddiesModified();
    native private void nativePauseDiscovery();
    native private void nativeRememberUidForUri(SipUri uri, String uid);
    native private void nativeStartDiscovery();
    native private void nativeStopDiscovery();

    /**
     * Builds a CachedCaps from flat values. The result int goes through CapsResult.valueOf, and
     * the otherCaps array is stored by reference without copying.
     */
    private CachedCaps newCachedCaps(int result, SipUri remote, long caps, String[] otherCaps, long lastUpdate, String phoneNumber, String uid) {
        CachedCaps ret = new CachedCaps();
        ret.result = Constants.CapsResult.valueOf(result);
        ret.remote = remote;
        ret.caps = caps;
        ret.otherCaps = otherCaps;
        ret.lastUpdated = lastUpdate;
        ret.phoneNumber = phoneNumber;
        ret.uid = uid;

        Log.I(TAG, "newCachedCaps() ret=" + ret.toString());

        return ret;
    }

    NumberFormatter createNumberFormatter(long nativeSipClient) {
        return com.meldevo.ndk.client.impl.FactoryCompat.newNumberFormatter(nativeSipClient);
    }

    private UceService.Contacts onGetContactsUris(NumberFormatter fmt) {
        UceService.Contacts ret = new UceService.Contacts();

        // Only the NUMBER column is requested, and every phone row is included, so a contact with
        // two numbers contributes two rows.
        Cursor cursor = context.getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI ,
                        new String[] {
                                ContactsContract.CommonDataKinds.Phone.NUMBER
                        }, null, null, null);
        Vector<UceService.Contact> uris = new Vector<UceService.Contact>();
        Log.D(TAG, "onGetContactUris(); cursor=", cursor);
        Log.D(TAG, "onGetContactUris(); cursor.getCount()=", (cursor != null ? cursor.getCount() : "none, cursor is null"));

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String number = cursor.getString(
                                cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // A number that cannot be formatted is skipped. The same number appearing
                        // twice yields two entries with the same uid, because no de-duplication
                        // takes place.
                        UceService.Contact c = getContactFromPhoneNumber(fmt, number);
                        if (c != null) {
                             uris.add(c);
                        }
                    }
                    while (cursor.moveToNext());
                }
            }
            finally {
                // Closing in finally releases the cursor even if formatting a number throws.
                cursor.close();
            }
        }

        // additional contacts supplied by the listeners
        UceServiceListener[] listeners = getListeners();
        for (UceServiceListener l : listeners) {
            // A listener may return null to add nothing; its strings are formatted as phone
            // numbers like the provider rows.
            Vector<String> urisToAdd = l.onGetAdditionalContactsUris();
            if (urisToAdd != null) {
                for (String uri : urisToAdd) {
                    UceService.Contact c = getContactFromPhoneNumber(fmt, uri);
                    if (c != null) {
                        uris.add(c);
                    }
                }
            }
        }

        ret.info = uris.toArray(new UceService.Contact[uris.size()]);
        // Success is reported even when the cursor is null or no number formats, in which case
        // info is an empty array.
        ret.result = true;
        return ret;
    }

    public Vector<String> onGetAdditionalContactsUris() {
        // As a listener itself, this class adds no extra contacts.
        return null;
    }

    public void onPollProgress(final int op, final int remaining) {
        // Posting hands listener work to the handler thread, so the native caller returns without
        // waiting for listeners.
        m_handler.post(new Runnable() {
            public void run() {
                Log.I(TAG, "onPollProgress(", op, ",", remaining, ")");
                for (UceServiceListener l : getListeners()) {
                    l.onPollProgress(op, remaining);
                }
            }
        });
    }

    public void onPublishSuccessful() {
        m_handler.post(new Runnable() {
            public void run() {
                Log.I(TAG, "onPublishSuccessful()");
                for (UceServiceListener l : getListeners()) {
                    l.onPublishSuccessful();
                }
            }
        });
    }

    /**
     * caps must be non-null because its length is read when the runnable logs.
     */
    public void onCapsChanged(final SipUri remote, final long capBits, final long capPrevBits, final String[] caps) {
        m_handler.post(new Runnable() {
            public void run() {
                Log.I(TAG, "onCapsChanged(", remote, ",", capPrevBits, " => ", capBits, ", ", caps.length, " other caps)");
                for (UceServiceListener l : getListeners()) {
                    l.onCapsChanged(remote, capBits, capPrevBits, caps);
                }
            }
        });
    }

    public void onCapsReceived(final SipUri remote, final boolean succeeded) {
        m_handler.post(new Runnable() {
            public void run() {
                Log.I(TAG, "onCapsReceived(", remote, ",", succeeded, ")");
                for (UceServiceListener l : getListeners()) {
                    l.onCapsReceived(remote, succeeded);
                }
            }
        });
    }

    /**
     * Same threading as onCapsChanged; caps must be non-null for the logging line.
     */
    public void onMyCapsChanged(final long capBits, final String[] caps) {
        m_handler.post(new Runnable() {
            public void run() {
                Log.I(TAG, "onMyCapsChanged(", capBits, ",", caps.length, " other caps)");
                for (UceServiceListener l : getListeners()) {
                    l.onMyCapsChanged(capBits, caps);
                }
            }
        });
    }
}
