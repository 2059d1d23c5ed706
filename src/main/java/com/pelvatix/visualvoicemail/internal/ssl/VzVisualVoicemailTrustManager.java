package com.pelvatix.visualvoicemail.internal.ssl;

import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A custom trust manager that pins the server chain's root certificate against a set of SHA-256 fingerprints,
 * falling back to the default trust manager if one was requested.
 */
public class VzVisualVoicemailTrustManager implements X509TrustManager {

    private X509TrustManager defaultX509TrustManager = null;
    private X509TrustManager myX509TrustManager = null;
    private KeyStore keystore = null;
    private Set<String> certPins = null;

    /**
     * The constructor.
     * Here, we build both the Default X509TrustManager and our Custom my one
     */
    public VzVisualVoicemailTrustManager(Set<String> certPins, boolean checkDefaultTrustManager) {

        // The order of the steps matters. The default trust manager is found only on request, and
        // the empty keystore manager is built after it.
        Logger.getInstance().debug("VzVisualVoicemailTrustManager::ctor:");
        // Save this off
        this.certPins = certPins;

        // If this is false, defaultX509TrustManager stays null. A failed pin check then ends the
        // handshake, and checkClientTrusted always throws.
        if (checkDefaultTrustManager) {
            try {
                TrustManagerFactory tmf = null;
                // Look for and select the default trust manager for future SSL activity
                tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        defaultX509TrustManager = (X509TrustManager) tm;
                        break;
                    }
                }
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                e.printStackTrace();
            }
        }

        try {
            // Now create my (empty) keystore
            keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream makes an empty keystore. Its trust manager then accepts
            // no issuers, and the loop further down logs nothing.
            keystore.load(null, null);

            // Look for and select the TrustManager for my keystore
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keystore);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    myX509TrustManager = (X509TrustManager) tm;
                    break;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException | IOException | CertificateException e) {
            e.printStackTrace();
        }

        // This null check only guards the logging below. checkServerTrusted tests the same field
        // to decide whether the pinning path runs at all.
        if (myX509TrustManager != null) {
            X509Certificate[] certs = myX509TrustManager.getAcceptedIssuers();
            int i = 0;
            for (X509Certificate c : certs) {
                String serial = "Serial: " + c.getSerialNumber().toString() + ", S: " +
                        c.getSubjectDN().getName() + ", I: " + c.getIssuerDN().getName();
                Logger.getInstance().verbose("VzVisualVoicemailTrustManager::ctor: myX509TrustManager cert[" + i + "] = " + serial);
                i++;
            }
        }
    }

    /**
     * pin the server certs to validate the connection
     */
    private void pinCerts(Set<String> pins, Certificate[] chain, X509Certificate[] acceptedRootCertificates) throws NoSuchAlgorithmException, CertificateException {
        X509Certificate root = null;
        // A null or empty pin set is rejected before anything else. So the pinning path can never
        // pass without at least one pin.
        if (pins == null || pins.size() == 0) {
            Logger.getInstance().error("No pins specified for SSL pinning.");
            throw new CertificateException("No pins specified for SSL pinning.");
        }

        if (chain == null || chain.length == 0) {
            Logger.getInstance().error("No certificate chain presented for SSL pinning.");
            throw new CertificateException("No certificate chain presented for SSL pinning.");
        }

        // Each cert in the presented chain must be signed by the next one, up to the root
        for (int i = 0; i + 1 < chain.length; i++) {
            try {
                chain[i].verify(chain[i + 1].getPublicKey());
            } catch (GeneralSecurityException ex) {
                Logger.getInstance().error("Certificate chain is not linked for SSL pinning.");
                throw new CertificateException("Certificate chain is not linked for SSL pinning.", ex);
            }
        }

        // Step 1 : Can we actually find the root?
        // We pull of the last cert in the chain (the root)
        // Which should match one of the certs in the returned acceptedRootCertificates from the TrustManager
        X509Certificate chainRoot = (X509Certificate) chain[chain.length - 1];
        // The first accepted root whose key verifies the last certificate in the chain wins. Any
        // verify failure is skipped, and the next root is tried.
        for (int i = 0; i < acceptedRootCertificates.length; i++) {
            try {
                // This validates when the chain root matches the accepted Trust Manager cert
                chainRoot.verify(acceptedRootCertificates[i].getPublicKey());
                root = acceptedRootCertificates[i];
                break;
            } catch (Exception ex) {
            }
        }

        if (root == null) {
            Logger.getInstance().error("No root cert found for SSL pinning.");
            throw new CertificateException("No root cert found for SSL pinning.");
        }

        // Step 2: Pull the encoded data from the root and hash it to form the fingerprint
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(root.getEncoded());
        byte[] sha256 = md.digest();
        // A 32-byte SHA-256 digest gives 64 uppercase hex characters with no separators. Pins in
        // any other format, such as colon-separated, will never match.
        String fingerprint = printHexBinary(sha256);

        // Step 3: Compare the fingerprint with the whitelist - if it is not there, then bad cert
        boolean found = false;
        Iterator<String> it = pins.iterator();
        while (it.hasNext()) {
            // The comparison ignores case, so pins stored in lowercase hex still match the
            // uppercase fingerprint.
            if (it.next().equalsIgnoreCase(fingerprint)) {
                found = true;
                break;
            }
        }

        if (!found) {
            Logger.getInstance().error("SSL pinning failed.");
            throw new CertificateException("SSL pinning failed.");
        }
    }

    /**
     * Each byte becomes two characters, high nibble first. For example, the byte 0x0F becomes "0F"
     * and the byte -1 (0xFF) becomes "FF". The & 0x0F masks off the sign extension that >> brings
     * in for negative bytes.
     */
    private String printHexBinary(byte bytes[]) {
        final String HEX = "0123456789ABCDEF";
        char[] hexChars = HEX.toCharArray();
        StringBuilder hex = new StringBuilder(2 * bytes.length);
        for (int m = 0; m < bytes.length; m++) {
            hex.append(hexChars[(bytes[m] >> 4) & 0x0F])
                    .append(hexChars[bytes[m] & 0x0F]);
        }
        return hex.toString();
    }

    /**
     * The client version of the function, delegated to the default trust manager
     */
    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        Logger.getInstance().debug("VzVisualVoicemailTrustManager::checkClientTrusted:");
        if (defaultX509TrustManager != null) {
            Logger.getInstance().debug("VzVisualVoicemailTrustManager::checkClientTrusted: Checking Default");
            defaultX509TrustManager.checkClientTrusted(certs, authType);
            Logger.getInstance().debug("VzVisualVoicemailTrustManager::checkClientTrusted: Default Trusted");
        } else {
            Logger.getInstance().error("VzVisualVoicemailTrustManager::checkClientTrusted: Certificate not trusted: No Default TrustManager available");
            throw new CertificateException("Certificate not trusted: No Default TrustManager available");
        }
    }

    /**
     * This is the key function where we vet and compare the incoming certs from the server against the local cert list
     */
    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {

        // Show the number of certs from the server
        String certsLengthString = (certs != null) ? String.valueOf(certs.length) : "null";
        Logger.getInstance().debug("VzVisualVoicemailTrustManager::checkServerTrusted: number certs = " + certsLengthString + ", authType = " + authType);

        // Dump out the certs to the logs for easier debugging
        if ((certs != null) && (certs.length > 0)) {
            for (int i = 0; i < certs.length; i++) {
                Logger.getInstance().verbose("VzVisualVoicemailTrustManager::checkServerTrusted: cert[" + i + "] = " + certs[i]);
            }
        }

        // Try the pinning check first
        if (myX509TrustManager != null) {
            try {
                Logger.getInstance().debug("VzVisualVoicemailTrustManager::checkServerTrusted: Checking My");

                // Get the system's accepted root certificates from the default trust manager
                TrustManagerFactory tmf = null;
                // The system trust manager is fetched again on every check, so changes to the
                // system trust store are seen without building a new instance.
                tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                TrustManager[] trustManagers = tmf.getTrustManagers();
                // This assumes the first trust manager is an X509TrustManager. If it is not, the
                // ClassCastException is not caught here and goes up to the handshake.
                X509TrustManager tm = ((X509TrustManager) trustManagers[0]);
                X509Certificate[] acceptedRootCertificates = tm.getAcceptedIssuers();

                // The presented chain has to be valid for the system before it is pinned
                tm.checkServerTrusted(certs, authType);

                pinCerts(certPins, certs, acceptedRootCertificates);

                // It passed my custom check
                Logger.getInstance().debug("VzVisualVoicemailTrustManager::checkServerTrusted: My Trusted");
                return;
            } catch (CertificateException ce) {
                Logger.getInstance().debug("VzVisualVoicemailTrustManager::checkServerTrusted: My Failed");
                // A failed check only falls through to the default trust manager when one exists.
                // Otherwise the connection is refused here.
                if (defaultX509TrustManager == null) {
                    Logger.getInstance().error("VzVisualVoicemailTrustManager::checkServerTrusted: Certificate not trusted: Fails My TrustManager, No Default TrustManager available");
                    throw new CertificateException("Certificate not trusted: Fails My TrustManager, No Default TrustManager available");
                }
            } catch (NoSuchAlgorithmException e) {
                Logger.getInstance().debug("VzVisualVoicemailTrustManager::checkServerTrusted: My Failed");
                if (defaultX509TrustManager == null) {
                    Logger.getInstance().error("VzVisualVoicemailTrustManager::checkServerTrusted: Certificate not trusted: Fails My TrustManager, No Default TrustManager available");
                    throw new CertificateException("VzVisualVoicemailTrustManager::checkServerTrusted: Certificate not trusted: Fails My TrustManager, No Default TrustManager available");
                }
            } catch (KeyStoreException e) {
                // A KeyStoreException always ends the check, even when a default trust manager is
                // present.
                Logger.getInstance().error("VzVisualVoicemailTrustManager::checkServerTrusted: Certificate not trusted: Fails My TrustManager, No Default TrustManager available");
                throw new CertificateException("VzVisualVoicemailTrustManager::checkServerTrusted: KeyStore init exception");
            }

            // OK if we get here, then my standard treatment failed, so try the default trust manager
            Logger.getInstance().debug("VzVisualVoicemailTrustManager::checkServerTrusted: Checking Default");
        } else {
            if (defaultX509TrustManager == null) {
                Logger.getInstance().error("VzVisualVoicemailTrustManager::checkServerTrusted: Certificate not trusted: No My/Default TrustManager available");
                throw new CertificateException("Certificate not trusted: No My/Default TrustManager available");
            }
            Logger.getInstance().debug("VzVisualVoicemailTrustManager::checkServerTrusted: No My, Checking Default");
        }
        // This is reached only when the pinning path was skipped or failed and a default trust
        // manager exists. Passing here accepts the server without any pin match.
        defaultX509TrustManager.checkServerTrusted(certs, authType);
        Logger.getInstance().debug("VzVisualVoicemailTrustManager::checkServerTrusted: Default Trusted");
    }

    /**
     * Returns the accepted issuers of the default TrustManager, or an empty array if there is none
     */
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array is returned instead of null when there is no default trust manager, as
        // the X509TrustManager contract expects.
        X509Certificate[] defaultList = new X509Certificate[0];
        if (defaultX509TrustManager != null) {
            defaultList = defaultX509TrustManager.getAcceptedIssuers();
        }

        return defaultList;
    }
}
