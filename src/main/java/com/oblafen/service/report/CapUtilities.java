package com.oblafen.service.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.report.Report;
import oblafen.settings.PreferencesController;

/**
 * Helpers to post debug reports to the CAP server.
 */
public class CapUtilities {

    /**
     * Returns the base url defined via preferences.
     * It is deducted from the selected OblafenClient preferences, or global default preferences (if the preference of the
     * selected OblafenClient is not set).
     *
     * @param context The application context
     * @param oblafenClient The current client, or null to read only the global preference
     * @return the base url from preferences
     */
    public static String getCapBaseUrl(final Context context, final OblafenClient oblafenClient) {
        // Any failure yields null, which callers treat as "no CAP server configured".
        try {
            String base = null;
            boolean isClientNull = true;
            if (oblafenClient == null) {
                base = PreferencesController.getPreference(context,
                        "Cap.BaseUrl", null);
            } else {
                isClientNull = false;
                // The client setting wins; the global preference is only a fallback when it is
                // empty.
                base = OblafenController.getInstance().getSetting("Cap.BaseUrl");
                if (TextUtils.isEmpty(base)) {
                    base = PreferencesController.getPreference(context,
                            "Cap.BaseUrl", null);
                }
            }

            if (base != null) {
                if (!base.endsWith("/")) {
                    base += "/";
                }

                String basel = base.toLowerCase();
                // The scheme check ignores case; a URL without a scheme defaults to plain http.
                if ((!basel.startsWith("http://")) && (!basel.startsWith("https://"))) {
                    base = "http://" + base;
                }
            }

            Log.addLog("CapUtilities: getCapBaseUrl: client is null: ", isClientNull, ", baseUrl=", base);

            return base;
        } catch (final Exception e) {
            Log.printStackTrace(e);
            return null;
        }
    }




    /**
     * Returns the username part of the "myself" URI.
     * Return null if provisioning is not yet done.
     *
     * @return myself username
     */
    private static String getMyselfUsername() {
        String myselfUri = null;
        try {
            // Get the active account.
            final String id = OblafenController.getInstance().getCurrentOblafenClientId();
            // Get the myself URI for the active account.
            myselfUri = OblafenController.getInstance().getMyselfUri(id);

        } catch (final Exception e) {
            Log.printStackTrace(e);
        }

        if (!TextUtils.isEmpty(myselfUri)) {
            try {
                final Uri u = new Uri(myselfUri);
                myselfUri = u.getUsername();
            } catch (final Exception e) {
                Log.printStackTrace(e);
            }
        }

        return myselfUri;
    }

    /**
     * Create and return debug path provider.
     * It's always at the same location everywhere
     *
     * @return CapPathProvider
     */
    private static CapPathProvider createDebugPathProvider() {
        return new DebugPathProvider();
    }

    /**
     * Sends a POST request containing a report and log files to the cap server.
     *
     * @param context The application context
     * @param report the report
     * @throws IOException
     */
    public static void postDebugLog(final Context context, final Report report) throws IOException {

        final String base = getBaseUrl(context);
        if (TextUtils.isEmpty(base)) {
            Log.addLog("CapUtilities: postDebugLog: null base url, abort");
            return;
        }

        // Always use debug path
        final CapPathProvider provider = createDebugPathProvider();
        final URL url = new URL(base + provider.getPath());

        Log.addLog("CapUtilities: postDebugLog: urlStr=", url);

        final String attachedFile = "summit_log.zip";
        // The boundary must not occur inside any field value or the zipped file, or the server
        // will split the body wrongly.
        final String frontier = "*****MyMultiPartBoundary";

        final HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
        httpUrlConnection.setDoInput(true);
        httpUrlConnection.setDoOutput(true);
        httpUrlConnection.setUseCaches(false);
        httpUrlConnection.setRequestMethod("POST");
        httpUrlConnection.setRequestProperty("Content-Type",
                "multipart/form-data;boundary=" + frontier);
        // The connection opens before the body is written, so the body is streamed rather than
        // sized in advance.
        httpUrlConnection.connect();

        final DataOutputStream outputStream = new DataOutputStream(
                httpUrlConnection.getOutputStream());

        final String machine = "Android_" + Build.MANUFACTURER + "_"
                + Build.MODEL + "_" + Build.DEVICE;
        final String systemVersion = "" + Build.VERSION.SDK_INT;
        final String version = report.versionEab;
        final String userId = getMyselfUsername();
        Log.addLog("CapUtilities: postReportToCAP: myselfUri=", userId);

        writeFormField(outputStream, frontier, "machine", machine);
        writeFormField(outputStream, frontier, "systemVersion", systemVersion);
        writeFormField(outputStream, frontier, "description", report.createDescription(context));
        if (!TextUtils.isEmpty(report.title)) {
            writeFormField(outputStream, frontier, "title", report.title);
        }
        writeFormField(outputStream, frontier, "bundle", FlavorConfig.getProduct().name);
        writeFormField(outputStream, frontier, "version", version);
        writeFormField(outputStream, frontier, "revision", report.versionNative);
        // The user id field is left out entirely when provisioning has not produced a URI.
        if (userId != null) {
            writeFormField(outputStream, frontier, "userid", userId);
        }

        if (report.attachLogTraceFile) {
            final List<String> tmpLogTraceFilePaths = new ArrayList<>();

            if (report != null && report.logFiles != null) {
                for (final String path : report.logFiles) {
                    Log.addLog("CapUtilities: postReport: adding log file: ", path);
                    tmpLogTraceFilePaths.add(path);
                }
            }
            if (report != null && report.traceFiles != null) {
                for (final String path : report.traceFiles) {
                    Log.addLog("CapUtilities: postReport: adding trace file: ", path);
                    tmpLogTraceFilePaths.add(path);
                }
            }

            // The system ANR trace file is added when present; reading it can fail, and
            // zipLogFiles only logs and skips such a file.
            final File f = new File("/data/anr/traces.txt");
            if (f.exists()) {
                tmpLogTraceFilePaths.add("/data/anr/traces.txt");
            }

            // The zip is written to app-private storage under a fixed name, overwriting the
            // previous report's archive.
            zipLogFiles(context, tmpLogTraceFilePaths, attachedFile);
            // The same fixed name is used both as the uploaded filename and as the private file
            // read back.
            writeFileAttachment(context, outputStream, frontier, "usrfile", attachedFile,
                    attachedFile);
        }

        // The closing boundary is the boundary wrapped in "--" on both sides; it ends the
        // multipart body.
        outputStream.writeBytes("--");
        outputStream.writeBytes(frontier);
        outputStream.writeBytes("--");

        outputStream.flush();
        outputStream.close();

        final DataInputStream inputStream = new DataInputStream(
                httpUrlConnection.getInputStream());
        final byte[] outbuff = new byte[1024];
        // Only the first 1024 bytes of the response are read; the body content itself is
        // discarded.
        inputStream.read(outbuff, 0, 1024);
        inputStream.close();

        // The status code is only logged; a non-success response does not throw here.
        Log.addLog("CapUtilities: post debug: status code = "
                + httpUrlConnection.getResponseCode());

    }

    /**
     * Returns the base url defined via preferences.
     *
     * @param context the application context.
     * @return An url.
     */
    private static String getBaseUrl(final Context context) {
        final String base;
        try {
            base = getCapBaseUrl(context, OblafenController.getInstance().getCurrentOblafenClient());
        } catch (final Exception e) {
            Log.printStackTrace(e);
            return null;
        }

        return base;
    }

    /**
     * Writes a file attachment into a data output stream and stores it in an attached file with the provided 'filename' and in a form field with the provided 'name'.
     *
     * @param context The application context
     * @param stream the data stream
     * @param border the border string
     * @param name the form field name
     * @param filename the attached filename
     * @param filepath the file path
     * @throws IOException
     */
    private static void writeFileAttachment(final Context context, final DataOutputStream stream,
                                            final String border, final String name, final String filename, final String filepath) throws IOException {
        stream.writeBytes("--");
        stream.writeBytes(border);
        stream.writeBytes("\r\n");
        stream.writeBytes("Content-Disposition: form-data;name=\"");
        stream.writeBytes(name);
        stream.writeBytes("\"; filename=\"");
        stream.writeBytes(filename);
        stream.writeBytes("\"");
        stream.writeBytes("\r\n");
        stream.writeBytes("\r\n");

        final FileInputStream fis;
        if (context == null) {
            fis = new FileInputStream(filepath);
        } else {
            fis = context.openFileInput(filepath);
        }

        // Media file contents
        int numRead = 0;
        final int size = 1024 * 5;
        final byte[] buf = new byte[size];

        // Copies until end of stream; read returns -1 at the end and the loop stops there.
        while (numRead > -1) {
            numRead = fis.read(buf);
            if (numRead > 0)
                stream.write(buf, 0, numRead);
        }
        fis.close();

        stream.writeBytes("\r\n");
    }

    /**
     * Writes a form field in the data output stream.
     *
     * @param stream the data stream
     * @param border the border string
     * @param name the form field name
     * @param value the form field value
     * @throws IOException
     */
    private static void writeFormField(final DataOutputStream stream, final String border,
                                       final String name, final String value) throws IOException {
        stream.writeBytes("--");
        stream.writeBytes(border);
        stream.writeBytes("\r\n");
        stream.writeBytes("Content-Disposition: form-data;name=\"");
        stream.writeBytes(name);
        stream.writeBytes("\"");
        stream.writeBytes("\r\n");
        stream.writeBytes("\r\n");
        // A null value is sent as the literal text "null", so the field is always present.
        stream.write(((value == null) ? "null" : value).getBytes("UTF-8"));
        stream.writeBytes("\r\n");
    }

    /**
     * Compress multiple files in single zip file (note that it's a localy and
     * "data/data" stored file).
     *
     * @param context  the Application context
     * @param _files   the paths of the files
     * @param zipFileName the filename of the zipped file
     */
    private static void zipLogFiles(final Context context, final List<String> _files,
                                    final String zipFileName) {
        try {
            Log.addLog("CapUtilities: zipFilename = " + zipFileName);

            final int BUFFER = 2048;

            final FileOutputStream dest = context.openFileOutput(zipFileName, 0);
            final ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            for (final String filePath : _files) {
                Log.addLog("CapUtilities: Compress: Adding:" + filePath);
                if (filePath != null) {
                    try {
                        final FileInputStream fi = new FileInputStream(filePath);
                        final BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

                        // Entries use only the file name, so two inputs with the same name in
                        // different folders collide in the archive.
                        final ZipEntry entry = new ZipEntry(filePath.substring(filePath
                                .lastIndexOf("/") + 1));
                        out.putNextEntry(entry);
                        int count;

                        while ((count = origin.read(data, 0, BUFFER)) != -1) {
                            out.write(data, 0, count);
                        }
                        origin.close();
                    } catch (final Exception ex) {
                        Log.printStackTrace(ex);
                    }
                }
            }

            out.close();
        } catch (final Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Trust manager that defers every check to the platform's default trust manager.
     */
    final class LenientTrustManager implements X509TrustManager {

        private X509TrustManager getPlatformTrustManager() throws CertificateException {
            try {
                final TrustManagerFactory factory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null key store makes the factory use the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                for (final TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (final GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No X509TrustManager available");
        }

        @Override
        public void checkClientTrusted(final X509Certificate[] chain, final String authType)
                throws CertificateException {
            getPlatformTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] chain, final String authType)
                throws CertificateException {
            getPlatformTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return getPlatformTrustManager().getAcceptedIssuers();
            } catch (final CertificateException e) {
                Log.printStackTrace(e);
                // An empty issuer list is returned instead of throwing when no platform manager
                // can be obtained.
                return new X509Certificate[0];
            }
        }
    }

    /**
     * The interface that various implementations should implement to provide path information.
     */
    public interface CapPathProvider {
        /**
         * Returns the path to the CAP API.
         *
         * @return the path
         */
        public String getPath();
    }

    private static class DebugPathProvider implements CapPathProvider {

        DebugPathProvider() {
        }

        @Override
        public String getPath() {
            // Relative path appended to the base URL, which always ends with a slash.
            return "index.php?r=post/debug";
        }
    }
}
