/*
 * Decides whether a TLS peer's certificate chain is trusted. For servers, it finds the
 * platform-trusted root that signed the chain's last certificate and requires that root's SHA-256
 * hash to match a configured pin. A freshly created platform-default trust manager then validates
 * the whole chain, and on failure the check falls back to a default manager chosen at
 * construction, if there is one. Client chains go only to that default manager. Pins live in a
 * static field that each constructor overwrites, so the last instance built sets the pins that all
 * instances use.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.impl;

import app.platform.common.util.logging.Log2;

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

public class VMATrustManager implements X509TrustManager {

	/**
	 * Set only when the constructor's checkDefault is true. When it is null, client checks and any
	 * server-side fallback throw instead.
	 */
	private X509TrustManager defaultX509TrustManager = null;
	/**
	 * Backed by an empty keystore. checkServerTrusted uses it only to choose the pinning path and
	 * never calls its own checks.
	 */
	private X509TrustManager myX509TrustManager = null;
	private KeyStore keystore = null;
	/**
	 * Static, so it is shared by all instances and replaced by each constructor call.
	 */
	private static Set<String> certPins = null;

	public VMATrustManager(final Set<String> certs, final boolean checkDefault) {
		Log2.d("VMATrustManager::ctor:");

		if (checkDefault) {
			try {
				TrustManagerFactory trustManagerFactory = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the platform's default trusted roots.
				trustManagerFactory.init((KeyStore) null);

				TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

				// Identify a default, X509 based TrustManager
				for (TrustManager trustManager : trustManagers) {
					if (trustManager instanceof X509TrustManager) {
						defaultX509TrustManager = (X509TrustManager) trustManager;
						break;
					}
				}
			} catch (final Exception e) {
				// On failure the default manager stays null and construction continues.
				e.printStackTrace();
			}
		}

		certPins = certs;

		try {
			keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream and null password gives an empty keystore, so this
			// manager has no trusted issuers of its own.
			keystore.load(null, null);

			TrustManagerFactory trustManagerFactory2 = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());

			trustManagerFactory2.init(keystore);

			TrustManager[] trustManagers2 = trustManagerFactory2.getTrustManagers();
			// Identify the X509 TrustManager backed by our own (empty) keystore
			for (TrustManager trustManager : trustManagers2) {
				if (trustManager instanceof X509TrustManager) {
					myX509TrustManager = (X509TrustManager) trustManager;
					break;
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// Lists the issuers that this manager accepts, for logging only.
		if (myX509TrustManager != null) {
			X509Certificate[] acceptedIssuers2 = myX509TrustManager.getAcceptedIssuers();
			int i = 0;
			for (X509Certificate item : acceptedIssuers2) {
				String message = "Serial: " + item.getSerialNumber().toString() + ", S: "
						+ item.getSubjectDN().getName() + ", I: " + item.getIssuerDN().getName();
				Log2.info("VMATrustManager::ctor: myX509TrustManager cert[" + i++ + "] = " + message);
			}
		}
	}

	/**
	 * The chain must hold at least one certificate, and rootCerts are the candidate trusted roots.
	 * Throws CertificateException when there are no pins, when no root verifies the last
	 * certificate, or when the root's hash matches no pin.
	 */
	private void pinCerts(final Set<String> pins, final Certificate[] chain, final X509Certificate[] rootCerts)
			throws java.security.NoSuchAlgorithmException, CertificateException {
		if (pins == null || pins.size() == 0) {

			final Throwable error = new CertificateException("No pins specified for SSL pinning.");
			Log2.logError(true, VMATrustManager.class, ":error= " + error.getMessage());
			throw (CertificateException) error;
		}

		// Locate the trusted root that signed the last certificate of the chain
		X509Certificate rootCA = null;
		X509Certificate lastCert = (X509Certificate) chain[chain.length - 1];

		// The first root whose public key verifies the signature on the last certificate is taken;
		// any verification exception simply moves the search on to the next candidate.
		for (int i = 0; i < rootCerts.length; i++) {
			try {
				// Attempt to verify the last certificate in our chain with each certificate
				// in the list of accepted issuers. This should isolate and validate the rootCA.
				lastCert.verify(rootCerts[i].getPublicKey());
				rootCA = rootCerts[i];
				break;
			} catch (final Exception ignore) {
			}
		}

		if (rootCA == null) {

			final Throwable error = new CertificateException("No root cert found for SSL pinning.");
			Log2.logError(true, VMATrustManager.class, ":error= " + error.getMessage());
			throw (CertificateException) error;
		}

		boolean certIsPinned = false;
		// Pins are compared, ignoring case, against the hex SHA-256 of the whole encoded root
		// certificate, which is 32 bytes and so 64 hex characters.
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(rootCA.getEncoded());
		String hash = printHexBinary(md.digest());
		Iterator<String> i = pins.iterator();
		while (i.hasNext()) {
			if (i.next().equalsIgnoreCase(hash)) {
				certIsPinned = true;
				break;
			}
		}
		if (!certIsPinned) {

			final Throwable error = new CertificateException("SSL pinning failed.");
			Log2.logError(true, VMATrustManager.class, ":error= " + error.getMessage());
			throw (CertificateException) error;
		}
	}

	/**
	 * Writes two uppercase hex digits per byte, high nibble first. For byte 0xA5 (-91 as a Java
	 * byte), v = 165, 165 >> 4 = 10 gives 'A' and 165 & 0x0F = 5 gives '5', so the output is "A5".
	 */
	private String printHexBinary(byte[] bytes) {
		final char[] hexArray = "0123456789ABCDEF".toCharArray();
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >> 4 & 0x0F];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	@Override
	public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {

		Log2.d("VMATrustManager::checkClientTrusted:");

		// With no default manager, every client chain is rejected.
		if (defaultX509TrustManager == null) {
			Throwable ex = new CertificateException(
					"Certificate not trusted: No Default TrustManager available");
			Log2.error("VMATrustManager::checkClientTrusted: " + ex.getMessage());
			throw (CertificateException) ex;
		}

		Log2.d("VMATrustManager::checkClientTrusted: Checking Default");

		defaultX509TrustManager.checkClientTrusted(chain, authType);

		Log2.d("VMATrustManager::checkClientTrusted: Default Trusted");
	}

	@Override
	public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		final String message = "VMATrustManager::checkServerTrusted: number certs = "
				+ (chain != null ? chain.length : "null") + ", authType = " + authType;
		Log2.d(message);

		// The null and empty checks only guard this logging loop.
		if (chain != null && chain.length > 0) {
			final int maxValue = chain.length;
			for (int i = 0; i < maxValue; i++) {
				Log2.d("VMATrustManager::checkServerTrusted: cert[" + i + "] = " + chain[i]);
			}
		}

		if (myX509TrustManager != null) {
			try {
				Log2.d("VMATrustManager::checkServerTrusted: Checking My");

				// A new platform-default trust manager is created on every call, and its first
				// entry is cast to X509TrustManager. Its accepted issuers become the candidate
				// roots for pinCerts.
				TrustManagerFactory trustManagerFactory = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagerFactory.init((KeyStore) null);
				X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory
						.getTrustManagers()[0];

				final X509Certificate[] acceptedIssuers = defaultTrustManager.getAcceptedIssuers();

				// Check the root of the chain against the pins
				pinCerts(certPins, chain, acceptedIssuers);

				// Pinning only checks the root; the chain itself must still be valid
				defaultTrustManager.checkServerTrusted(chain, authType);

				// If we got this far, then we trust the server
				Log2.d("VMATrustManager::checkServerTrusted: My Trusted");

			} catch (final CertificateException e) {
				// Failures from either pinning or chain validation land here. The chain is then
				// accepted only if the default manager from the constructor also passes it.
				Log2.d("VMATrustManager::checkServerTrusted: My Failed");
				if (defaultX509TrustManager == null) {
					// Report the exception and throw it
					Throwable ex = new CertificateException(
							"VMATrustManager::checkServerTrusted: " + "Certificate not trusted: Fails My TrustManager, No Default TrustManager available");
					Log2.error(ex.getMessage());
					throw (CertificateException) ex;
				}

				Log2.d("VMATrustManager::checkServerTrusted: Checking Default");

				defaultX509TrustManager.checkServerTrusted(chain, authType);

				Log2.d("VMATrustManager::checkServerTrusted: Default Trusted");
			} catch (final java.security.NoSuchAlgorithmException e) {
				// A missing SHA-256 or trust-manager algorithm is handled the same way as a
				// pinning failure.
				Log2.d("VMATrustManager::checkServerTrusted: My Failed");
				if (defaultX509TrustManager == null) {
					// Report the exception and throw it
					Throwable ex = new CertificateException(
							"VMATrustManager::checkServerTrusted: " + "Certificate not trusted: Fails My TrustManager, No Default TrustManager available");
					Log2.error(ex.getMessage());
					throw (CertificateException) ex;
				}
				Log2.d("VMATrustManager::checkServerTrusted: Checking Default");

				defaultX509TrustManager.checkServerTrusted(chain, authType);

				Log2.d("VMATrustManager::checkServerTrusted: Default Trusted");
			} catch (final java.security.KeyStoreException e) {
				// Report the exception and throw it
				Log2.error("VMATrustManager::checkServerTrusted: " + "Certificate not trusted: Fails My TrustManager, No Default TrustManager available");
				// A keystore error ends the check with no fallback, even when a default manager
				// exists.
				throw new CertificateException("VMATrustManager::checkServerTrusted: KeyStore init exception");
			}
		} else {
			// Reached when the constructor could not build the empty-keystore manager; then only
			// the default manager can accept the chain.
			if (defaultX509TrustManager == null) {
				// Report the exception and throw it
				Throwable ex = new CertificateException(
						"Certificate not trusted: No My/Default TrustManager available");
				Log2.error("VMATrustManager::checkServerTrusted: " + ex.getMessage());
				throw (CertificateException) ex;
			}

			Log2.d("VMATrustManager::checkServerTrusted: No My, Checking Default");
			defaultX509TrustManager.checkServerTrusted(chain, authType);
			Log2.d("VMATrustManager::checkServerTrusted: Default Trusted");
		}

	}

	/**
	 * Returns an empty array, never null, when no default manager exists.
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Return the accepted issuers from the standard trust manager only.
		return (defaultX509TrustManager != null) ? defaultX509TrustManager.getAcceptedIssuers()
				: new X509Certificate[0];
	}

}
