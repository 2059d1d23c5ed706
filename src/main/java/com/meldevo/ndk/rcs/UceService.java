package com.meldevo.ndk.rcs;

import com.meldevo.ndk.sip.SipUri;

/**
 * Capability discovery and caching for contacts.
 */
public interface UceService
{
    public void startDiscovery();
    public void stopDiscovery();
    public void pauseDiscovery();
    public CachedCaps getOwnCaps();
    public void removeListener(UceServiceListener l);
    public CachedCaps[] getCachedCaps(SipUri[] entries);
    public CachedCaps getCachedCaps(SipUri p);
    public Constants.QueryResult fetchCaps(SipUri contact, Constants.CapQueryFlags flags);
    public void fetchCaps(SipUri[] contacts, Constants.CapQueryFlags flags);
    /**
     * caps is a bit mask used to select matching contacts.
     */
    public CachedCaps[] getContactsWithCaps(long caps);
    public void quit();
    public void addListener(UceServiceListener l);
    public String[] knownCaps(long caps);

    /** Cached results list contains an entry for every address book contact on the client, whether or not
     * a caps discovery procedure has been applied to the contact.<br>
     * If it is already in cache, those capabilities are popuated within the entry. If it has been submitted
     * for capabilities discovery (pending) or discovery has been attempted and failed, the result field will
     * show this status in the entry and the other contents may be misleading or false.<i>
     * Otherwise, this and the phoneNumber are the only populated fields.
     */

    static class CachedCaps
    {
        public Constants.CapsResult result;
        public SipUri remote;
        public String phoneNumber;
        public String uid;         // contact UUID -- for local addressbook
        /**
         * Bit mask of known capabilities; otherCaps lists those without a bit.
         */
        public long caps;
        public String[] otherCaps;
        public long lastUpdated;
    }

    static class Contacts
    {
        public boolean result;
        public UceService.Contact[] info;
    }

    static class Contact
    {
        public SipUri uri;
        public String uid;
    }
}
