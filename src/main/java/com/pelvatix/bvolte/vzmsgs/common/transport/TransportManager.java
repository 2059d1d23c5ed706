package com.pelvatix.bvolte.vzmsgs.common.transport;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Class -- TransportManager Description -- This class is responsible for handling the requests
 * and gives back an output stream holding the response for the given url
 * 
 */
public class TransportManager {
    private ConnectivityManager dataConnectivity = null;
    /**
     * Static, so pins set through setCerts apply to every TransportManager; while it is null or
     * empty every pinned request fails.
     */
    private static Set<String> certPins = null;

    /**
     * Constructor
     * 
     * @param context -- Context used to create the connectivity manager object
     */
    public TransportManager(Context context) {
        dataConnectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /*
     * Finds the trusted issuer that signed the last cert of the chain and checks that the SHA-256
     * digest of that issuer is one of the pinned digests. Throws CertificateException otherwise.
     */
    private void pinCerts(Set<String> certs, Certificate[] chain, X509Certificate[] certArray)
            throws NoSuchAlgorithmException, CertificateException {
        // An empty pin set is treated as failure, not as "pin nothing", so requests cannot proceed
        // unpinned.
        if (certs == null || certs.size() == 0) {
            String exMsg = "No pins specified for SSL pinning.";
            Log2.logError(Boolean.TRUE, TransportManager.class, ":error= " + exMsg);
            throw new CertificateException(exMsg);
        }
        X509Certificate rootCert = null;
        X509Certificate currentCert = null;
        Iterator<String> certsIt = null;
        MessageDigest md = null;
        String digestString = null;
        boolean found = false;

        // Only the last certificate of the server chain is checked, and an empty chain throws
        // here.
        rootCert = (X509Certificate) chain[chain.length - 1];
        // The first accepted issuer whose public key verifies that last certificate is the one
        // pinned; any verify failure just moves to the next issuer.
        for (X509Certificate issuerCert : certArray) {
            try {
                rootCert.verify(issuerCert.getPublicKey());
                currentCert = issuerCert; // No exception thrown means signature is verified
                                          // successfully
                break; // out of loop
            } catch (Exception ex) {
                // issuerCert did not sign rootCert. Continue to find one that did.
                continue;
            }
        }
        if (currentCert == null) {
            String exMsg = "No root cert found for SSL pinning.";
            Log2.logError(Boolean.TRUE, TransportManager.class, ":error= " + exMsg);
            throw new CertificateException(exMsg);
        }
        // The pin is the SHA-256 of the issuer's full encoded certificate, giving 32 bytes and 64
        // hex characters.
        md = MessageDigest.getInstance("SHA-256");
        md.update(currentCert.getEncoded());
        digestString = printHexBinary(md.digest());
        for (certsIt = certs.iterator(); certsIt.hasNext();) {
            // Comparison ignores case, so pins may be stored in upper or lower case hex.
            if (certsIt.next().equalsIgnoreCase(digestString)) {
                found = true;
                break;
            }
        }
        if (!found) {
            String exMsg = "SSL pinning failed.";
            Log2.logError(Boolean.TRUE, TransportManager.class, ":error= " + exMsg);
            throw new CertificateException(exMsg);
        }
    }

    /**
     * Each byte becomes two upper-case hex characters, high nibble first; for example 0x3F gives
     * "3F".
     */
    private String printHexBinary(byte[] bytes) {
        char[] HEX_CHAR_TABLE = {
                '0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B',
                'C', 'D', 'E', 'F'
        };
        StringBuilder builder = new StringBuilder(bytes.length * 2);

        for (byte b : bytes) {
            // Masking with 0xF drops the sign bits that the shift carries in for negative bytes,
            // so 0xA5 gives 'A' rather than a negative index.
            builder.append(HEX_CHAR_TABLE[(b >> 4) & 0xF]);
            builder.append(HEX_CHAR_TABLE[b & 0xF]);
        }
        return builder.toString();
    }

    /**
     * Replaces the pin set for all instances; the set is stored as given, not copied.
     */
    public static void setCerts(Set<String> newCerts) {
        certPins = newCerts;
    }

    /**
     * Counts as connected only when an active network exists and reports both available and
     * connected; otherwise the reason is logged.
     */
    public boolean hasDataConnectivity() {
        boolean isConnected = false;
        String log = null;
        if (dataConnectivity != null) {
            NetworkInfo ai = dataConnectivity.getActiveNetworkInfo();
            if (ai != null) {
                // Active network found
                boolean available = ai.isAvailable();
                boolean connected = ai.isConnected();
                if (available && connected) {
                    isConnected = true;
                } else {
                    log = " (isAvailable is " + available + ", isConnected is "
                            + connected + ")";
                }
            } else {
                // Active network null
                log = " (getActiveNetworkInfo is null)";
            }
        } else {
            // dataConnectivity is null
            log = " (dataConnectivity is null)";
        }
        if (!isConnected) {
            Log2.error(TransportManager.class, "No Internet Connection found:" + log);
        }
        return isConnected;
    }

    /**
     * Purpose -- Performs a GET request for the given url
     * 
     * @param String url -The url to request
     * 
     * @return ByteArrayOutputStream -- Output stream holding the response body, or null if the
     *         response has no entity
     */
    public ByteArrayOutputStream makeGetRequest(String url) throws IOException {
        // Refused up front with an IOException when no connection is active, before any client is
        // created.
        if (!hasDataConnectivity()) {
            String errorString = "No Internet Connection found.";
            throw new IOException(errorString);
        }
        ByteArrayOutputStream byteArrayOutputStream = null;
        // Get a Http Client
        DefaultHttpClient httpclient = new DefaultHttpClient();

        HttpGet httpUriRequest = new HttpGet(url);
        try {
            Log2.info("TransportManager:" + " Get Request: url=" + url);
            // Call the execute method
            HttpResponse response = httpclient.execute(httpUriRequest);
            Log2.d("TransportManager:" + " response code=" + response.getStatusLine().getStatusCode()
                    + "response=", response.getStatusLine());
            HttpEntity httpEntity = response.getEntity();

            // With no entity the method returns null, so callers must handle a null stream as well
            // as an empty one.
            if (null != httpEntity) {
                // http response found
                InputStream responseStream = httpEntity.getContent();
                byteArrayOutputStream = new ByteArrayOutputStream();
                int i;
                // Reads one byte per call into memory, so the whole body is held at once.
                while ((i = responseStream.read()) != -1) {
                    byteArrayOutputStream.write(i);
                }
                byteArrayOutputStream.flush();
                // Closing a ByteArrayOutputStream has no effect on its contents, so the returned
                // stream still holds the body.
                byteArrayOutputStream.close();
                responseStream.close();
                Log2.d("TransportManager:" + " message=", new String(
                        byteArrayOutputStream.toByteArray()));
            }
        } catch (IOException e) {
            String errorMessage = new String("TransportManager:" + "error=" + e.getMessage());
            Log2.warn(errorMessage, e);
            throw e;
        }
        return byteArrayOutputStream;
    }

    /**
     * Purpose -- Requests the given url using HttpsURLConnection with SSL pinning
     * 
     * @param String url -The url to request
     * @param String userAgent
     * 
     * @return ByteArrayOutputStream -- Output stream holding the response body, or null on a
     *         non-IO error
     */
    public ByteArrayOutputStream makePostRequest(String url, String userAgent)
            throws IOException {
        if (!hasDataConnectivity()) {
            String errorString = "No Internet Connection found.";
            throw new IOException(errorString);
        }

        InputStream inputStream = null;
        ByteArrayOutputStream byteOut = null;
        try {
            TrustManagerFactory tmf = null;
            TrustManager[] trustManagers = null;
            X509TrustManager tm = null;

            // Initiate the trust managers
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore selects the platform default trust store, whose first manager
            // supplies the issuers used for pinning.
            tmf.init((KeyStore) null);
            trustManagers = tmf.getTrustManagers();
            tm = (X509TrustManager) trustManagers[0];

            // Create URL object using passed in url string
            URL urlObj = new URL(url);

            /*
             * Create HttpsURLConnection object setup the user agent complete and open connection to
             * the server.
             */
            HttpsURLConnection urlConnection = (HttpsURLConnection) urlObj.openConnection();
            urlConnection.setRequestProperty("User-Agent", userAgent);
            // Connecting first makes the server chain available, and pinning runs before any
            // response body is read.
            urlConnection.connect();

            // Retrieve Certs
            Certificate[] chain = urlConnection.getServerCertificates();
            X509Certificate[] certArray = tm.getAcceptedIssuers();

            // Any pinning error, including a missing pin set, is rethrown as IOException so
            // callers see one failure type.
            try {
                pinCerts(certPins, chain, certArray);
            } catch (Exception ex) {
                Log2.logError(Boolean.TRUE, TransportManager.class, ":error= " + "SSL pinning failed.");
                throw new IOException("SSL pinning failed.");
            }

            inputStream = urlConnection.getInputStream();
            byteOut = new ByteArrayOutputStream();

            int i;
            while ((i = inputStream.read()) != -1) {
                byteOut.write(i);
            }
            byteOut.flush();

            // Decodes with the platform default charset and trims only for the log; the returned
            // bytes stay untrimmed.
            String message = new String(byteOut.toByteArray()).trim();
            Log2.info(TransportManager.class, "POST Response Message=", message);
        } catch (IOException e) {
            Log2.logError(Boolean.TRUE, TransportManager.class, ":error=" + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            Log2.logError(Boolean.TRUE, TransportManager.class, ":error=" + e.getMessage(), e);
            // Non-IO errors are logged and reported as a null result
            return null;
        } finally {
            // Each close is guarded separately so a failure on one still lets the other run and
            // does not hide the earlier outcome.
            try {
                if (byteOut != null) {
                    byteOut.close();
                }
            } catch (Exception e) {
                Log2.logError(Boolean.TRUE, TransportManager.class, ":error=" + e.getMessage(), e);
            }

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                Log2.logError(Boolean.TRUE, TransportManager.class, ":error=" + e.getMessage(), e);
            }
        }
        return byteOut;
    }
}
