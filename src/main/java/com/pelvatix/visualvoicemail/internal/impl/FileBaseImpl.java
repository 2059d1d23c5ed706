/*
 * Shared file helpers: a byte-counting stream copier, a reader that loads a whole file into
 * memory, a writer that streams an input into a path, and a crypto-key holder set through
 * initFile. The read and write helpers wrap any IOException in VzVisualVoicemailException. They
 * close only the file streams they open themselves, so the caller's streams stay open.
 */
package com.pelvatix.visualvoicemail.internal.impl;

import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileBaseImpl {
	
	// default to not encrypting
	protected String cryptoKey = "";
	
	/**
	 * Copies in 1024-byte chunks until read returns -1 and returns the total; a 2500-byte stream
	 * yields chunks summing to 2500. Neither stream is closed or flushed here.
	 */
	protected long copyFile(InputStream src, OutputStream dst) throws IOException {
		long result = 0;
		byte[] buf = new byte[1024];
		int len;
	    while ((len = src.read(buf)) != -1) {
	    	result += len;
	        dst.write(buf, 0, len);
	    }
		return result;
	}
	
	/**
	 * The loop ends when read returns -1 at end of file. A missing file raises
	 * FileNotFoundException, which is an IOException, so it is reported as the same read error.
	 */
	protected ByteArrayOutputStream getFileContentImpl(String filepath) throws VzVisualVoicemailException {
		ByteArrayOutputStream result = null;
		BufferedInputStream input = null;
		try {
			byte[] buffer = new byte[4096];
			int read;
			input = new BufferedInputStream(new FileInputStream(filepath));
			result = new ByteArrayOutputStream();
			while ((read = input.read(buffer, 0, buffer.length)) > 0) { result.write(buffer, 0, read); }
		}
		catch (IOException e) {
			throw new VzVisualVoicemailException("error reading file");
		}
		finally {
			try { if (input != null) { input.close(); } } catch (IOException ignored) {}
		}
		return result;
	}
	
	/**
	 * A null key leaves the current key unchanged, so the empty default stays until a non-null key
	 * is given.
	 */
	protected void initFile(String newCryptoKey) {
		if (newCryptoKey != null) {
			cryptoKey = newCryptoKey;
		}
	}
	
	protected boolean isCryptoEnabledFile() {
		// Any key that is neither null nor empty counts as enabled.
		return ((cryptoKey != null) && (!cryptoKey.equals("")));
	}
	
	protected long storeFileContentImpl(InputStream content, String filepath) throws VzVisualVoicemailException {
		long result = 0;
		OutputStream output = null;
		try {
			File outputFile = new File(filepath);
			// FileOutputStream truncates an existing file at this path, so callers must check
			// beforehand. The return is the byte count copied, so empty input gives 0.
			output = new FileOutputStream(outputFile);
			result = copyFile(content, output);
		}
		catch (IOException ioe) {
			throw new VzVisualVoicemailException("error writing file");
		}
		finally {
			try { if (output != null) { output.close(); } } catch (IOException ignored) {}
		}
		return result;
	}
}
