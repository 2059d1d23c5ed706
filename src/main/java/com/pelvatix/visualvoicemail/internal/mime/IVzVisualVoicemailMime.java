package com.pelvatix.visualvoicemail.internal.mime;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.mail.MessagingException;

import org.apache.james.mime4j.MimeException;

/**
 * A common mime interface that can exist as either a single part mime file or a multi mime part file
 */

public interface IVzVisualVoicemailMime {
    /**
     * The mime part class, containing the individual mime parts headers and content
     */
    public static class VzVisualVoicemailMimePart {
        /**
         * Each field starts as null, so a consumer cannot assume any of them was filled in; which
         * ones are set depends on the implementation that builds the part.
         */
        public HashMap<String, String> headers = null;
        /**
         * Holds the part body as a stream, so it can be read only as far as the stream allows;
         * callers that also need the text should use content rather than reading this twice.
         */
        public InputStream contentInputStream = null;
        /**
         * Kept per part, apart from the content type of the whole mime that getContentTypeImpl
         * returns.
         */
        public String contentType = null;
        /**
         * Starts as null, so treat null as "not filled in" and not as an empty body.
         */
        public String content = null;
    }

    /**
     * Take a mime byte input stream and parse it into its parts
     *
     * @param is The byte input stream for the mime
     * @throws MimeException Catch all pattern for all internal exceptions
     * @throws IOException when the stream cannot be read
     * @throws MessagingException when the Java implementation cannot parse the message
     */
    void parseImpl(InputStream is) throws MimeException, IOException, MessagingException;

    /**
     * get the headers of the mime
     *
     * @return a hashmap of headers
     * @throws MessagingException internal mime exception
     */
    HashMap<String, String> getAllHeadersImpl() throws MessagingException;

    /**
     * Is this file a multi mime part file
     *
     * @return true if a multi mime part, false otherwise
     */
    boolean isMultiPart();

    /**
     * Get the content type
     *
     * @return the content type string
     */
    String getContentTypeImpl();

    /**
     * Get the content of the mime part
     *
     * @return The mime part
     * @throws IOException        Internal helper function exception
     * @throws MessagingException Internal mime helper exception
     */
    ArrayList<VzVisualVoicemailMimePart> getContentPartsImpl() throws IOException, MessagingException;

    /**
     * Get the content of a single mime part file
     *
     * @return A string containing the contents of the file
     * @throws IOException Internal IO helper exception
     * @throws MessagingException when the Java implementation cannot read the content
     */
    String getContentImpl() throws IOException, MessagingException;

    /**
     * helper function to encode an input stream into a base64 output string builder
     *
     * @param is The byte stream
     * @return a string buffer, containing the base64 encoding of the byte stream
     */
    StringBuilder base64Encode(InputStream is);

    /**
     * helper function to encode a string into a base64 output string builder
     *
     * @param str The string
     * @return a string buffer, containing the base64 encoding of the byte stream
     */
    StringBuilder base64Encode(String str);
}
