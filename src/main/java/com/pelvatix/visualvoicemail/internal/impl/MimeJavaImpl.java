/*
 * Wraps javax.mail's MimeMessage to parse a raw message and return its headers, body text and
 * parts as plain maps, strings and part objects. The message is built without a session, so
 * parseImpl must be given the message stream before any getter has content to read. Headers of the
 * message and of each part go through the same converter, and a non-text part keeps an open input
 * stream rather than loaded bytes. Base64 encoding of strings and streams is also offered.
 */
package com.pelvatix.visualvoicemail.internal.impl;

import com.pelvatix.visualvoicemail.internal.mime.IVzVisualVoicemailMime;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.xml.bind.DatatypeConverter;

public class MimeJavaImpl extends MimeMessage implements IVzVisualVoicemailMime {
	
	public MimeJavaImpl() {
		super((Session)null);
	}

	
	/**
	 * Returns null, not an empty map, when the enumeration is null or yields nothing; with
	 * repeated names the last value wins, so two Received headers leave only the second.
	 */
	private HashMap<String, String> convertAllHeaders(Enumeration<Header> headers) {
		HashMap<String, String> allHeaders = null;
		if (headers != null) { 
			while(headers.hasMoreElements()) {
				Header header = headers.nextElement();
				if (allHeaders == null) {
					allHeaders = new HashMap<>();
				}
				allHeaders.put(header.getName(), header.getValue());
			}
		}
		return allHeaders;
	}
	
	private String fromInputStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
	    byte[] buffer = new byte[1024];
	    int len;
	    while ((len = in.read(buffer)) != -1) {
	        out.write(buffer, 0, len);
	    }
	    // Decodes the collected bytes with the platform default charset; the stream is read to its
	    // end but not closed here.
	    return out.toString();
	}

	@Override
	public StringBuilder base64Encode(InputStream inputStream) {
		
		StringBuilder resultBuilder = null;
		
		if (inputStream != null) {
			
			DataInputStream dataInputStream = null;
		
			try {
	
		        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		        // Closing this wrapper in the finally block also closes the caller's stream, so
		        // the method takes over the stream once it is passed in.
		        dataInputStream = new DataInputStream(inputStream);
		
		        byte[] chunk = new byte[1024];
		        int len;
		        while ((len = dataInputStream.read(chunk)) != -1) {
		            byteOutput.write(chunk, 0, len);
		        }
		        byte[] bytes = byteOutput.toByteArray();
		
		        // Encodes the whole buffered input at once; for example, the two bytes of "hi"
		        // become "aGk=".
		        String base64encoded = DatatypeConverter.printBase64Binary(bytes);
		        resultBuilder = new StringBuilder(base64encoded);
		
			} catch (IOException e) {
		        // A read failure leaves resultBuilder null, so the caller gets null, just as for a
		        // null stream.
		        e.printStackTrace();
		    } finally {
				if (dataInputStream != null) {
			        try {
			        	dataInputStream.close();
			        } catch (IOException e) { }
		        }
			}
		}
		
	    return resultBuilder;
	}

	@Override
	public StringBuilder base64Encode(String inputString) {
	    if (inputString != null) {
	    	try {
		        // The text is encoded as UTF-8 before Base64, so non-ASCII characters become
		        // multibyte sequences; null input returns null.
		        byte[] bytes = inputString.getBytes("UTF-8");
		        String base64encodedString = DatatypeConverter.printBase64Binary(bytes);
		        return new StringBuilder(base64encodedString);
	    	} catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	    }
	    return null;
	}

	@Override
	public HashMap<String, String> getAllHeadersImpl() throws MessagingException {
		Enumeration<Header> headers = getAllHeaders();
		return convertAllHeaders(headers);
	}

	@Override
	public String getContentImpl() throws IOException, MessagingException {
		// Anything other than a stream or a string, such as a multipart, yields null;
		// getContentPartsImpl handles those.
		Object contentObject = getContent();
		if (contentObject instanceof InputStream) {
			return fromInputStream((InputStream)contentObject);
		}
		else if (contentObject instanceof String){
			return (String)contentObject;
		}
		else {
			return null;
		}
	}

	@Override
	public ArrayList<VzVisualVoicemailMimePart> getContentPartsImpl() throws IOException, MessagingException {
		Logger.getInstance().debug("MimeJavaImpl::getContentPartsImpl:"); 
		boolean isMultipart = isMultiPart(); 
		Logger.getInstance().debug("MimeJavaImpl::getContentPartsImpl: isMultiPart = " + isMultipart);
		// Stays null unless the message is multipart with at least one part, so callers get null
		// rather than an empty list.
		ArrayList<VzVisualVoicemailMimePart> contentParts = null;
		if (isMultipart) {
			MimeMultipart multiPartContent = (MimeMultipart)getContent();
			int count = multiPartContent.getCount();
			Logger.getInstance().debug("MimeJavaImpl::getContentPartsImpl: count of parts = " + count);
			for (int i = 0; multiPartContent != null && i < count; i++){
			    Part bodyPart = multiPartContent.getBodyPart(i);
			    if (contentParts == null) {
			    	contentParts = new ArrayList<>();
			    }
			    VzVisualVoicemailMimePart vzVisualVoicemailMimePart = new VzVisualVoicemailMimePart();
			    vzVisualVoicemailMimePart.contentType = bodyPart.getContentType();
			    vzVisualVoicemailMimePart.headers = convertAllHeaders(bodyPart.getAllHeaders());
			    Logger.getInstance().debug("MimeJavaImpl::getContentPartsImpl: part contentType = " + vzVisualVoicemailMimePart.contentType);
				// Text parts are loaded as strings; other MimeBodyPart parts keep an unread input
				// stream, and any other part type carries only its type and headers.
				if (bodyPart.isMimeType("text/plain")) {
				    vzVisualVoicemailMimePart.content = (String)bodyPart.getContent();
				}
				else {
					if (bodyPart instanceof MimeBodyPart) {
						MimeBodyPart mimeBodyPart = (MimeBodyPart)bodyPart;
					    Logger.getInstance().debug("MimeJavaImpl::getContentPartsImpl: saving content input stream");
						vzVisualVoicemailMimePart.contentInputStream = mimeBodyPart.getInputStream();
					}
				}
				contentParts.add(vzVisualVoicemailMimePart);
			}
		}
		return contentParts;
	}

	@Override
	public String getContentTypeImpl() {
		// A header that cannot be read is reported as no content type.
		try {
			return super.getContentType();
		} catch (MessagingException e) {
			Logger.getInstance().error("MimeJavaImpl::getContentTypeImpl: Exception caught: " + e.getMessage(), e);
			return null;
		}
	}

	@Override
	public boolean isMultiPart() {
		try {
			// Matches any multipart subtype; if the header cannot be read, the error is logged and
			// the message is treated as not multipart, which makes getContentPartsImpl return
			// null.
			return super.isMimeType("multipart/*");
		} catch (MessagingException e) {
			Logger.getInstance().error("MimeJavaImpl::isMultiPart: Exception caught: " + e.getMessage(), e);
			return false;
		}
	}

	@Override
	public void parseImpl(InputStream inputStream) throws MessagingException {
		super.parse(inputStream);
	}

}
