/*
 * Wraps Apache mime4j to parse one MIME message and read its headers, body and parts. parseImpl
 * builds a Message and stores it in a field that every getter reads. Before parseImpl succeeds,
 * the getters return null or false. In a multipart message, text/plain parts are read into
 * strings, and other single-body parts such as audio are handed back as open streams. The two
 * base64Encode methods do not use the parsed message.
 */
package com.pelvatix.visualvoicemail.android.internal.impl;

import android.util.Base64;

import com.pelvatix.visualvoicemail.internal.mime.IVzVisualVoicemailMime;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.dom.BinaryBody;
import org.apache.james.mime4j.dom.Entity;
import org.apache.james.mime4j.dom.Header;
import org.apache.james.mime4j.dom.Message;
import org.apache.james.mime4j.dom.Multipart;
import org.apache.james.mime4j.dom.SingleBody;
import org.apache.james.mime4j.dom.TextBody;
import org.apache.james.mime4j.message.DefaultMessageBuilder;
import org.apache.james.mime4j.stream.Field;

/**
 *   MimeAndroidImpl
 *
 *  This class parses a MIME object
 */
public class MimeAndroidImpl implements IVzVisualVoicemailMime {

    //********** Private Attributes ***********
    private Message message = null;

    //********** Private Methods ***************

    private HashMap<String, String> convertAllHeaders(Header header) {
        // Stays null until a field is found, so a header with no fields gives null, not an empty
        // map. If a field name repeats, only its last value is kept.
        HashMap<String, String> allHeaders = null;
        if (header != null) {
            for (Field field : header) {
                if (allHeaders == null) {
                    allHeaders = new HashMap<>();
                }
                allHeaders.put(field.getName(), field.getBody());
            }
        }

        return allHeaders;
    }

    /**
     * Reads until end of stream in 1 KB chunks. toString() decodes the bytes with the platform
     * default charset.
     */
    private String fromInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            result.write(buffer, 0, length);
        }
        return result.toString();
    }

   /**
    * The body is cast to TextBody, so a part whose body is not text throws ClassCastException
    * here.
    */
   private String getTxtPart(Entity entity) throws IOException {

        String result = "";

        TextBody tbody = (TextBody) entity.getBody();
        InputStream is = tbody.getInputStream();
        result = fromInputStream(is);

        return result;
    }

    @Override
    public StringBuilder base64Encode(InputStream inputStream) {
        StringBuilder encodedBuilder = null;
        if(inputStream!=null){
            try {
                int bytesCount = inputStream.available();
                // available() may be 0 or less than the full length, so read in chunks of at least 1024 bytes
                byte[] buffer = new byte[Math.max(bytesCount, 1024)];
                ByteArrayOutputStream result = new ByteArrayOutputStream();

                int bytesRead;
                while ( (bytesRead = inputStream.read(buffer, 0, buffer.length) ) != -1 ) {
                    result.write(buffer, 0, bytesRead);
                }
                // Base64.DEFAULT wraps output lines at 76 characters and adds a trailing newline,
                // so the result is multi-line for long input.
                byte[] encoded  = Base64.encode(result.toByteArray(), Base64.DEFAULT);
                // An empty stream encodes to an empty array, and the method then returns null
                // instead of an empty builder.
                if(encoded!=null && encoded.length >0){
                    String encodedString = new String(encoded);
                    encodedBuilder = new StringBuilder(encodedString);
                }

            } catch (IOException e) {
                // After an IOException the method returns null, and any bytes already read are
                // discarded.
                e.printStackTrace();
            }
        }
        return encodedBuilder;
    }

    @Override
    public StringBuilder base64Encode(String str) {
        StringBuilder encodedBuilder = null;
        if(str!=null){
            // getBytes() uses the platform default charset. With DEFAULT flags, "abc" encodes to
            // "YWJj" followed by a newline.
            String encodedString = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
            if(encodedString!=null){
                encodedBuilder = new StringBuilder(encodedString);
            }
        }
        return encodedBuilder;
    }

    @Override
    public HashMap<String, String> getAllHeadersImpl() {
        // A null message means parseImpl has not run or has not succeeded.
        if (message != null) {
            Header header = message.getHeader();
            if (header != null) {
                return convertAllHeaders(header);
            }
        }

        return null;
    }

    @Override
    public String getContentImpl() throws IOException {

        if (message != null)
        {
            // Only a single text body can be read this way. A multipart message fails the TextBody
            // cast with ClassCastException.
            TextBody tbody = (TextBody) message.getBody();
            InputStream is = tbody.getInputStream();
            return fromInputStream(is);
        }
        return null;
    }

    @Override
    public ArrayList<VzVisualVoicemailMimePart> getContentPartsImpl() throws IOException {

        Logger.getInstance().debug("MimeAndroidImpl::getContentPartsImpl:");
        boolean isMultiPart = false;
        ArrayList<VzVisualVoicemailMimePart> allParts = null;
        if (message != null) {
            isMultiPart = isMultiPart();
            Logger.getInstance().debug("MimeAndroidImpl::getContentPartsImpl: isMultiPart = " + isMultiPart);
            if (isMultiPart) {
                // isMultiPart() confirmed the body is multipart, so this cast holds.
                Multipart multipart = (Multipart) message.getBody();
                int parts = multipart.getCount();
                Logger.getInstance().debug("MimeAndroidImpl::getContentPartsImpl: count of parts = " + parts);
                // explore the MIME parts
                for (Entity bodyPart : multipart.getBodyParts()) {
                    // The list is created on the first part, so a multipart body with no parts
                    // returns null.
                    if (allParts == null) {
                        allParts = new ArrayList<>();
                    }
                    VzVisualVoicemailMimePart part = new VzVisualVoicemailMimePart();
                    String contentType = bodyPart.getMimeType();
                    part.contentType = contentType;
                    part.headers = convertAllHeaders(bodyPart.getHeader());
                    Logger.getInstance().debug("MimeAndroidImpl::getContentPartsImpl: part contentType = " + part.contentType);
                    // The comparison is exact, so any MIME type other than text/plain goes to the
                    // next branch.
                    if (contentType.equals("text/plain")) {
                        part.content = getTxtPart(bodyPart);

                    } else if (bodyPart.getBody() instanceof SingleBody) {
                        SingleBody binaryBody = (SingleBody) bodyPart.getBody();
                        Logger.getInstance().debug("MimeAndroidImpl::getContentPartsImpl: saving content input stream");
                        // The stream reads from the parsed message, so it should be consumed
                        // before parseImpl replaces that message.
                        part.contentInputStream = binaryBody.getInputStream();
                    }

                    allParts.add(part);
                }
            }
        }
        return allParts;
    }

    @Override
    public String getContentTypeImpl() {
        if (message != null) {
            Header header = message.getHeader();
            if (header != null) {
                // Returns the raw field body with any parameters, for example "multipart/mixed;
                // boundary=..." and not just the type.
                Field contentTypeField = header.getField("Content-Type");
                if (contentTypeField != null) {
                    return contentTypeField.getBody();
                } else {
                    return null;
                }
            }
        }

        return null;
    }

    @Override
    public boolean isMultiPart() {
        if (message != null) {
            return message.isMultipart();
        }

        return false;
    }

    @Override
    public void parseImpl(InputStream is) throws MimeException, IOException {
        DefaultMessageBuilder builder = new DefaultMessageBuilder();
        // Each call replaces the stored message. If parsing throws, the field keeps its earlier
        // value.
        message = builder.parseMessage(is);
    }

    //******** Public Methods **********
    public MimeAndroidImpl() {}

}
