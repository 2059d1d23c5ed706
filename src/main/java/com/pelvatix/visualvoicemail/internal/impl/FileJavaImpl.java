/*
 * Implements the voicemail file interface on java.io.File, layering path checks over the
 * FileBaseImpl helpers. Directory and file names are joined with File.separator, and existence is
 * tested through isFile, isDirectory and existsDirectory before content is read or written by
 * getFileContentImpl and storeFileContentImpl. Bad input mostly yields false or null and, in
 * copyFile, a Logger error. Unexpected exceptions are rewrapped as VzVisualVoicemailException with
 * the original message and cause. Writes do not replace an existing file: copyFile logs and
 * returns false, while storeFileContent throws.
 */
package com.pelvatix.visualvoicemail.internal.impl;

import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;
import com.pelvatix.visualvoicemail.internal.file.IVzVisualVoicemailFile;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

public class FileJavaImpl extends FileBaseImpl implements IVzVisualVoicemailFile {

	/**
	 * Takes the text before the last '/': "/x/y/z.bin" gives "/x/y", "/z.bin" gives "", and a null
	 * name or one without '/' gives null.
	 */
	private String getLeadingDirectories(String pathname) {
		String result = null;
		if (pathname != null) {
			int index = pathname.lastIndexOf("/");
			if (index != -1) { result = pathname.substring(0, index); }
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.pelvatix.visualvoicemail.internal.file.IVzVisualVoicemailFile#copyFile(java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean)
	 */
	public boolean copyFile(String srcDirectory, String srcFilename, String dstDirectory, String dstFilename, boolean overwrite) throws VzVisualVoicemailException {
		// Every failure path only logs and leaves result false. Both directories must already
		// exist, the source must be a regular file and the destination must not exist. Success
		// also needs at least one byte copied, so copying an empty source file returns false.
		boolean result = false;
		if ((srcDirectory != null) && (!srcDirectory.equals("")) && (srcFilename != null) && (!srcFilename.equals("")) &&
			(dstDirectory != null) && (!dstDirectory.equals("")) && (dstFilename != null) && (!dstFilename.equals("")))
		{
			if (existsDirectory(srcDirectory, false) && existsDirectory(dstDirectory, false)) {
				String srcPathName = srcDirectory + File.separator + srcFilename;
				if (isFile(srcPathName)) {
					String dstPathName = dstDirectory + File.separator + dstFilename;
					if (isFile(dstPathName)) {
						Logger.getInstance().error("FileJavaImpl::copyFile: dst location already exists");
					} else {
						InputStream input = null;
						try {
							// Opened here and closed in finally, because storeFileContentImpl
							// leaves its input stream open.
							input = new FileInputStream(srcPathName);
							if (storeFileContentImpl(input, dstPathName) > 0) {
								result = true;
							} else {
								Logger.getInstance().error("FileAndroidImpl::copyFile: unable to store file contents to destination");
							}
						} catch (Exception ex) {
							// Rewraps any failure, including the VzVisualVoicemailException raised
							// by storeFileContentImpl, using the caught exception's message and
							// cause.
							throw new VzVisualVoicemailException(ex.getMessage(), ex.getCause());
						} finally {
							try { if (input != null) { input.close(); } } catch (IOException ignored) {}
						}
					}
				} else {
					Logger.getInstance().error("FileJavaImpl::copyFile: src location does not exist or is not a file");
				}
			} else {
				Logger.getInstance().error("FileJavaImpl::copyFile: src and/or dst directory does not exist");
			}
		} else {
			Logger.getInstance().error("FileJavaImpl::copyFile: Invalid parameters");
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.pelvatix.visualvoicemail.internal.file.IVzVisualVoicemailFile#cryptoKey()
	 */
	public String cryptoKey() {
		return cryptoKey;
	}
	
	/* (non-Javadoc)
	 * @see com.pelvatix.visualvoicemail.internal.file.IVzVisualVoicemailFile#deleteFile(java.lang.String)
	 */
	public boolean deleteFile(String pathname) throws VzVisualVoicemailException {
		boolean result = false;
		// A path that is not an existing regular file returns false, so directories are never
		// deleted here; otherwise the result is File.delete's success flag.
		if (isFile(pathname)) {
			try {
				File file = new File(pathname);
				result = file.delete();
			} catch (Exception e) {
				throw new VzVisualVoicemailException(e.getMessage(), e.getCause());
			}
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.pelvatix.visualvoicemail.internal.file.IVzVisualVoicemailFile#existsDirectory(java.lang.String, boolean)
	 */
	public boolean existsDirectory(String pathname, boolean create) throws VzVisualVoicemailException {
		boolean result = false;
		try {
			if ((pathname != null) && (!pathname.equals(""))) {
				File file = new File(pathname);
				result = file.exists();
				// File.mkdir creates only the last path component, so when a parent is missing
				// nothing is created and false is returned.
				if ((!result) && (create)) {
					result = file.mkdir();
				}
			}
		} catch (Exception e) {
			throw new VzVisualVoicemailException(e.getMessage(), e.getCause());
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.pelvatix.visualvoicemail.internal.file.IVzVisualVoicemailFile#existsFile(java.lang.String)
	 */
	public String existsFile(String pathname) throws VzVisualVoicemailException {
		String directory = null;
		try {
			if ((pathname != null) && (!pathname.equals(""))) {
				File file = new File(pathname);
				// On success the return is the part before the last '/', not a flag. An existing
				// file whose path has no '/' therefore still yields null, which findFile treats as
				// not found.
				if (file.exists() && file.isFile()) {
					directory = getLeadingDirectories(pathname);
				}
			}
		}
		catch (Exception e) {
			throw new VzVisualVoicemailException(e.getMessage(), e.getCause());
		}
		return directory;
	}
	
	/* (non-Javadoc)
	 * @see com.pelvatix.visualvoicemail.internal.file.IVzVisualVoicemailFile#existsFileEndsWith(java.lang.String, java.lang.String, boolean)
	 */
	public boolean existsFileEndsWith(String pathname, final String endsWith, final boolean notEndsWith) throws VzVisualVoicemailException {
		boolean result = false;
		if (isDirectory(pathname)) {
			File directory = new File(pathname);
			// Tests the names of every entry, subdirectories included. With notEndsWith set the
			// test is inverted: endsWith ".tmp" with notEndsWith true reports true when any entry
			// lacks that suffix.
			FilenameFilter myFilter = new FilenameFilter() {
				public boolean accept (File dir, String filename) {
					if (notEndsWith) { return (!filename.endsWith(endsWith)); }
					else { return (filename.endsWith(endsWith)); }
				}
			};
			// listFiles returns null on an I/O error, which counts as no match.
			File[] result2 = directory.listFiles(myFilter);
			if ((result2 != null) && (result2.length > 0)) {
				result = true;
			}
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.pelvatix.visualvoicemail.internal.file.IVzVisualVoicemailFile#findFile(java.lang.String, java.lang.String)
	 */
	public String findFile(String directory, String filename) throws VzVisualVoicemailException {
		String result = null;
		// Returns the directory argument itself when directory/filename exists as a file,
		// otherwise null.
		if (existsFile(directory + File.separator + filename) != null) {
			result = directory;
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.pelvatix.visualvoicemail.internal.file.IVzVisualVoicemailFile#getFileContent(java.lang.String, java.lang.String, boolean)
	 */
	public ByteArrayOutputStream getFileContent(String directory, String filename, boolean deleteFile) throws VzVisualVoicemailException {
		String filepath = directory + File.separator + filename;
		// Checks existence first, so a missing file is reported as "file not found" rather than as
		// the generic read error.
		if (!isFile(filepath)) { throw new VzVisualVoicemailException("file not found"); }
		return getFileContentImpl(filepath);
	}
	
	/* (non-Javadoc)
	 * @see com.pelvatix.visualvoicemail.internal.file.IVzVisualVoicemailFile#init(java.lang.String)
	 */
	public void init(String newCryptoKey) {
		initFile(newCryptoKey);
	}
	
	/* (non-Javadoc)
	 * @see com.pelvatix.visualvoicemail.internal.file.IVzVisualVoicemailFile#isCryptoEnabled()
	 */
	public boolean isCryptoEnabled() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.pelvatix.visualvoicemail.internal.file.IVzVisualVoicemailFile#isDirectory(java.lang.String)
	 */
	public boolean isDirectory(String pathname) throws VzVisualVoicemailException {
		boolean result = false;
		try {
			if ((pathname != null) && (!pathname.equals(""))) {
				File file = new File(pathname);
				if (file.exists() && file.isDirectory()) {
					result = true;
				}
			}
		}
		catch (Exception e) {
			throw new VzVisualVoicemailException(e.getMessage(), e.getCause());
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.pelvatix.visualvoicemail.internal.file.IVzVisualVoicemailFile#isFile(java.lang.String)
	 */
	public boolean isFile(String pathname) throws VzVisualVoicemailException {
		boolean result = false;
		try {
			if ((pathname != null) && (!pathname.equals(""))) {
				File file = new File(pathname);
				if (file.exists() && file.isFile()) {
					result = true;
				}
			}
		}
		catch (Exception e) {
				throw new VzVisualVoicemailException(e.getMessage(), e.getCause());
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.pelvatix.visualvoicemail.internal.file.IVzVisualVoicemailFile#size(java.lang.String)
	 */
	public int size(String pathname) throws VzVisualVoicemailException {
		int result = 0;
		try {
			if ((pathname != null) && (!pathname.equals(""))) {
				// File.length gives 0 for a missing path, so absent and empty files both report 0.
				// The cast to int wraps for files larger than Integer.MAX_VALUE bytes.
				result = (int)(new File(pathname).length());
			}
		}
		catch (Exception e) {
				throw new VzVisualVoicemailException(e.getMessage(), e.getCause());
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.pelvatix.visualvoicemail.internal.file.IVzVisualVoicemailFile#storeFileContent(java.io.InputStream, java.lang.String, java.lang.String, boolean)
	 */
	public long storeFileContent(InputStream content, String directory, String filename, boolean overwrite) throws VzVisualVoicemailException {
		// Null content fails fast, and an existing destination throws here rather than being
		// truncated by storeFileContentImpl. The content stream is left open for the caller to
		// close.
		if (content == null) { throw new VzVisualVoicemailException("no content specified"); }
		String filepath = directory + File.separator + filename;
		if (isFile(filepath)) { throw new VzVisualVoicemailException("file already exists"); }
		return storeFileContentImpl(content, filepath);
	}
}
