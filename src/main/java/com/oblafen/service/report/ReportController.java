/*
 * Uploads a Report as one multipart/form-data POST over HTTPS. It writes the text fields, then,
 * when the report asks for log and trace files, a zip of them, then the closing boundary, and only
 * then reads the response. The Context from the constructor is used for the description and to
 * write and read back the zip in the app's private files directory, so zipLogFiles must finish
 * before writeFileField opens the same name.
 */
package com.oblafen.service.report;

import android.content.Context;

import com.meldevo.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;

import oblafen.report.Report;

public class ReportController {

    /**
     * Used by openFileInput, openFileOutput and report.createDescription; the private-file calls
     * need it to be non-null.
     */
    private final Context context;

    public ReportController(final Context context) {
        this.context = context;
    }

    /**
     * Writes one file part: boundary line, Content-Disposition with the field name and
     * internalFileName as the file name, a blank line, the raw bytes, then CRLF so the next
     * boundary starts on its own line.
     */
    private void writeFileField(final DataOutputStream stream,
                                final String border, final String name,
                                final String internalFileName) throws IOException {
        stream.writeBytes("--");
        stream.writeBytes(border);
        stream.writeBytes("\r\n");
        stream.writeBytes("Content-Disposition: form-data;name=\"");
        stream.writeBytes(name);
        stream.writeBytes("\"; filename=\"");
        stream.writeBytes(internalFileName);
        stream.writeBytes("\"");
        stream.writeBytes("\r\n");
        stream.writeBytes("\r\n");

        final FileInputStream fis = context
                .openFileInput(internalFileName);

        // Media file contents
        int numRead = 0;
        final int size = 1024 * 5;
        final byte[] buf = new byte[size];

        // read returns -1 at end of file, which ends the loop; a zero-byte read writes nothing and
        // loops again.
        while (numRead > -1) {
            numRead = fis.read(buf);
            if (numRead > 0)
                stream.write(buf, 0, numRead);
        }
        fis.close();

        stream.writeBytes("\r\n");
    }

    /**
     * Names go through writeBytes, which keeps only the low byte of each char, while the value is
     * encoded as UTF-8; a null value is sent as the text null.
     */
    private void writeFormField(final DataOutputStream stream, final String border,
                                final String name, final String value) throws IOException {
        stream.writeBytes("--");
        stream.writeBytes(border);
        stream.writeBytes("\r\n");
        stream.writeBytes("Content-Disposition: form-data;name=\"");
        stream.writeBytes(name);
        stream.writeBytes("\"");
        stream.writeBytes("\r\n");
        stream.writeBytes("\r\n");
        stream.write(((value == null) ? "null" : value).getBytes("UTF-8"));
        stream.writeBytes("\r\n");
    }

    public void postBugReport(final Report report) throws IOException {

        final URL url = new URL("https://bugs.example/carrier/post_bug.php");
        final String attachedFile = "summit_log.zip";
        final String frontier = "*****MyMultiPartBoundary";

        final HttpsURLConnection httpUrlConnection = (HttpsURLConnection) url.openConnection();
        httpUrlConnection.setDoInput(true);
        httpUrlConnection.setDoOutput(true);
        httpUrlConnection.setUseCaches(false);

        httpUrlConnection.setRequestMethod("POST");
        httpUrlConnection.setRequestProperty("Content-Type",
                "multipart/form-data;boundary=" + frontier);
        httpUrlConnection.connect();

        final DataOutputStream outputStream = new DataOutputStream(
                httpUrlConnection.getOutputStream());

        // A null title or severity is not rejected; writeFormField sends it as the text null.
        final String userKey = "80";
        final String summary = report.title;
        final String clientVersion = report.versionEab;
        final String severity = report.severity;

        // writeParts
        writeFormField(outputStream, frontier, "user_id", userKey);
        writeFormField(outputStream, frontier, "summary", summary);
        writeFormField(outputStream, frontier, "description", report.createDescription(context));
        writeFormField(outputStream, frontier, "client_version", clientVersion);
        writeFormField(outputStream, frontier, "severity", severity);

        // Log files come first, then trace files, then the ANR trace file if it exists; null lists
        // are skipped.
        if (report.attachLogTraceFile) {
            // adding the correct trace files
            final List<String> tmpLogTraceFilePaths = new ArrayList<>();

            if (report != null && report.logFiles != null) {
                for (final String path : report.logFiles) {
                    Log.add("ReportController.", ": postReport: adding log file: ", path);
                    tmpLogTraceFilePaths.add(path);
                }
            }
            if (report != null && report.traceFiles != null) {
                for (final String path : report.traceFiles) {
                    Log.addLog("ReportController.", ": postReport: adding trace file: ", path);
                    tmpLogTraceFilePaths.add(path);
                }
            }

            final File f = new File("/data/anr/traces.txt");
            if (f.exists()) {
                tmpLogTraceFilePaths.add("/data/anr/traces.txt");
            }

            zipLogFiles(tmpLogTraceFilePaths, attachedFile);
            writeFileField(outputStream, frontier, "file", attachedFile);
        }

        outputStream.writeBytes("--");
        outputStream.writeBytes(frontier);
        outputStream.writeBytes("--");

        outputStream.flush();
        outputStream.close();

        // getInputStream waits for the server's reply and throws for an HTTP error status, so a
        // rejected upload surfaces as an IOException to the caller; at most 1024 bytes of the body
        // are read and then discarded.
        final DataInputStream inputStream = new DataInputStream(
                httpUrlConnection.getInputStream());
        final byte[] outbuff = new byte[1024];
        inputStream.read(outbuff, 0, 1024);
        inputStream.close();

        Log.add("ReportController.", ": postReport: status code = "
                + httpUrlConnection.getResponseCode());
    }

    /**
     * Compress multiple files in single zip file (note that it's a localy and
     * "data/data" stored file).
     */
    public void zipLogFiles(final List<String> _files, final String zipFileName) {
        // Every failure is caught and logged, so this method never throws; a file that cannot be
        // read is left out while the others are still added.
        try {
            Log.add("ReportController.", ": zip: zipFilename = "
                    + zipFileName);

            final int BUFFER = 2048;

            // Mode 0 is MODE_PRIVATE, which replaces any zip left from an earlier report.
            final FileOutputStream dest = context.openFileOutput(zipFileName, 0);
            final ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            for (final String filePath : _files) {
                Log.add("ReportController.", ": zip: Adding:"
                        + filePath);

                if (filePath != null) {
                    try {
                        final FileInputStream fi = new FileInputStream(filePath);
                        final BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

                        // Each entry is named after the text past the last '/':
                        // /data/anr/traces.txt becomes traces.txt, and a name with no '/' gives
                        // index -1 + 1 = 0 and is used whole. Two paths with the same file name
                        // give a duplicate entry, which ZipOutputStream rejects with an exception,
                        // so the second is skipped.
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

            // Closing writes the zip's central directory; writeFileField reads the file only after
            // this.
            out.close();
        } catch (final Exception e) {
            Log.printStackTrace(e);
        }
    }
}
