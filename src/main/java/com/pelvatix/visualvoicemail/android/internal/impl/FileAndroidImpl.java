/*
 * Android file-system backend for voicemail storage. Each path with a leading "/" is taken as
 * absolute, and any other path is resolved under the app's private files directory obtained from
 * the Context. The class checks whether directories and files exist, locates files and falls back
 * to copying a bundled asset into the files directory, deletes files, and reads and stores
 * contents through FileBaseImpl helpers. copyFile validates both ends and can encrypt the data on
 * the way, which adds ".enc" to the destination name. init hands the crypto key to the base class,
 * which supplies cryptoKey and isCryptoEnabledFile.
 */
package com.pelvatix.visualvoicemail.android.internal.impl;

import android.content.Context;

import com.pelvatix.common.utils.CryptoUtils;
import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;
import com.pelvatix.visualvoicemail.internal.file.IVzVisualVoicemailFile;
import com.pelvatix.visualvoicemail.internal.impl.FileBaseImpl;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileAndroidImpl extends FileBaseImpl implements
		IVzVisualVoicemailFile {

	/**
	 * Supplies getFilesDir() and getAssets(). Relative-path and asset lookups depend on it.
	 */
	private Context context = null;

	/**
	 * Accepts any object, but keeps it only when it is an Android Context; anything else leaves
	 * context null.
	 */
	public FileAndroidImpl(Object context) {
		super();

		this.context = null;
		if (context instanceof Context) {
			this.context = (Context) context;
		}
	}

	/**
	 * Passes the key to the base class's initFile. cryptoKey() and isCryptoEnabled() read what the
	 * base class stores.
	 */
	public void init(String cryptoKey) {
		super.initFile(cryptoKey);
	}

	/**
	 * Returns the text before the last "/": "a/b/c.amr" gives "a/b" and "/x" gives "". A null
	 * input, or a name without a slash, gives null.
	 */
	private String getLeadingDirectories(String file) {
		String ret = null;

		if (file != null) {
			int ix = file.lastIndexOf("/");
			if (ix != -1) {
				ret = file.substring(0, ix);
			}
		}

		return ret;
	}

	// IVzVisualVoicemailFile
	@Override
	public boolean isCryptoEnabled() {
		return super.isCryptoEnabledFile();
	}

	@Override
	public String cryptoKey() {
		return cryptoKey;
	}

	@Override
	public boolean existsDirectory(String dir, boolean create)
			throws VzVisualVoicemailException {

		boolean ret = false;

		// A null or empty name yields false without touching the file system.
		if (dir != null && !dir.equals("")) {
			try {
				File f = dir.startsWith("/") ? new File(dir)
						: new File(context.getFilesDir(), dir);

				ret = f.exists();
				if (!ret && create) {
					if (dir.startsWith("/")) {
						// mkdir creates only the last path component. The exists() recheck below
						// reports the outcome instead of mkdir's return value.
						f.mkdir();
					} else {
						// Relative names are created under getFilesDir(), so the final exists()
						// checks the same path tested above.
						f.mkdir();
					}
					ret = f.exists();
				}
			} catch (Exception e) {
				// Any failure is rewrapped with the original's message and that exception's cause,
				// not the exception itself.
				throw new VzVisualVoicemailException(e.getMessage(),
						e.getCause());
			}
		}

		return ret;
	}

	@Override
	public boolean isDirectory(String dir) throws VzVisualVoicemailException {
		boolean ret = false;

		if (dir != null && !dir.equals("")) {
			try {
				File f;
				if (dir.startsWith("/")) {
					f = new File(dir);
				} else {
					f = new File(context.getFilesDir(), dir);
				}
				if (f.exists() && f.isDirectory()) {
					ret = true;
				}
			} catch (Exception e) {
				throw new VzVisualVoicemailException(e.getMessage(),
						e.getCause());
			}
		}

		return ret;
	}

	@Override
	public boolean existsFileEndsWith(String dir, final String endsWith,
			final boolean negate) throws VzVisualVoicemailException {

		boolean ret = false;
		File f;

		// isDirectory applies the same absolute/relative rule, so f below names the directory that
		// was just checked.
		if (isDirectory(dir)) {
			if (dir.startsWith("/")) {
				f = new File(dir);
			} else {
				f = new File(context.getFilesDir(), dir);
			}

			// With negate true, any entry whose name lacks the suffix counts. For example,
			// endsWith ".enc" with negate true on a directory holding only "a.enc" gives false.
			File[] fa = f.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (negate) {
						return !name.endsWith(endsWith);
					} else {
						return name.endsWith(endsWith);
					}
				}
			});

			// listFiles returns null on an I/O error, which is treated as no match.
			if (fa != null && fa.length > 0) {
				ret = true;
			}
		}

		return ret;
	}

	@Override
	public boolean isFile(String file) throws VzVisualVoicemailException {
		boolean ret = false;

		if (file != null && !file.equals("")) {
			try {
				// The path is used as given, with no getFilesDir() resolution, so a relative name
				// resolves against the process working directory.
				File f = new File(file);
				if (f.exists() && f.isFile()) {
					ret = true;
				}
			} catch (Exception e) {
				throw new VzVisualVoicemailException(e.getMessage(),
						e.getCause());
			}
		}

		return ret;
	}

	/**
	 * Returns the directory that holds the file instead of a boolean. Null means the file is
	 * absent or is not a regular file.
	 */
	@Override
	public String existsFile(String file) throws VzVisualVoicemailException {
		String ret = null;
		boolean exists = false;

		try {
			if (file != null && !file.equals("")) {
				File f;

				if (file.startsWith("/")) {
					f = new File(file);
					exists = (f.exists() && f.isFile()); 
					if (exists) {
						// For example, "/data/vm/a.amr" gives "/data/vm".
						ret = getLeadingDirectories(file);
					}
				} else {
					f = new File(context.getFilesDir(), file);
					exists = (f.exists() && f.isFile()); 
					if (exists) {
						// A relative "msgs/a.amr" gives the files directory's absolute path plus
						// "/msgs"; a bare "a.amr" gives the files directory alone.
						ret = context.getFilesDir().getAbsolutePath();
						String dirs = getLeadingDirectories(file);
						if (dirs != null) {
							ret += (File.separator + dirs);
						}
					}
				}
			}
		} catch (Exception e) {
			throw new VzVisualVoicemailException(e.getMessage(), e.getCause());
		}

		return ret;
	}

	@Override
	public int size(String filename) throws VzVisualVoicemailException {

		int ret = 0;

		try {
			if (filename != null && !filename.equals("")) {
				// File.length() gives 0 for a missing file, so such a name returns 0.
				ret = (int) (new File(filename).length());
			}
		} catch (Exception e) {
			throw new VzVisualVoicemailException(e.getMessage(), e.getCause());
		}

		return ret;
	}

	@Override
	public String findFile(String directory, String file)
			throws VzVisualVoicemailException {

		String ret = null;

		// A null directory is treated as empty, so relative lookups land directly in the files
		// directory.
		if (directory == null) {
			directory = "";
		}

		boolean exists = (file != null && !file.equals(""));
		if (exists) {
			try {
				// For an absolute file name, the given directory is returned unchanged once the
				// file exists.
				if (file.startsWith(File.separator)) {
					exists = new File(file).exists();
					if (exists) {
						ret = directory;
					}
				} else if (!directory.startsWith(File.separator)) {
					// For example, directory "greetings" and file "g.amr" checks
					// filesDir/greetings/g.amr and returns filesDir/greetings.
					exists = new File(
							(context.getFilesDir() + File.separator + directory),
							file).exists();
					if (exists) {
						ret = context.getFilesDir() + File.separator
								+ directory;
					}
				} else {
					exists = new File(directory, file).exists();
					if (exists) {
						ret = directory;
					}
				}
			} catch (Exception e) {
				throw new VzVisualVoicemailException(e.getMessage(),
						e.getCause());
			}
		}

		// Also reached when file is null or empty.
		if (!exists) {
			// ok... check if the file exists in assets

			InputStream istr = null;
			OutputStream ostr = null;
			try {
				// The file name doubles as the asset path. An IOException from a missing asset or
				// a failed write is swallowed, leaving ret null.
				istr = context.getAssets().open(file);

				// file exists in assets.. copy to context.getFilesDir() +
				// directory
				directory = context.getFilesDir() + File.separator + directory;
				File outfile = new File(directory, file);
				ostr = new FileOutputStream(outfile);
				// This is the stream-to-stream overload, not the path-based copyFile below.
				copyFile(istr, ostr);

				ret = directory;

			} catch (IOException e) {

			} finally {
				// Each stream is closed on its own, so a failure closing one still closes the
				// other.
				if (istr != null)
					try {
						istr.close();
					} catch (IOException e) {
					}
				if (ostr != null)
					try {
						ostr.close();
					} catch (IOException e) {
					}

			}
		}

		return ret;
	}

	@Override
	public boolean deleteFile(String filename) throws VzVisualVoicemailException {
		// Only regular files are deleted; a directory or a missing name gives false.
		boolean ret = isFile(filename);
		if (ret) {
			try {
				File f = new File(filename);
				ret = f.delete();
			} catch (Exception e) {
				throw new VzVisualVoicemailException(e.getMessage(),
						e.getCause());
			}
		}

		return ret;
	}

	@Override
	public ByteArrayOutputStream getFileContent(String directory,
			String filename, boolean decrypt)
			throws VzVisualVoicemailException {
		String file = directory + File.separator + filename;

		if (isFile(file)) {
			return getFileContentImpl(file);
		} else {
			throw new VzVisualVoicemailException("file not found");
		}
	}

	@Override
	public long storeFileContent(InputStream stream, String directory,
			String filename, boolean encrypt)
			throws VzVisualVoicemailException {
		long ret = 0;

		if (stream != null) {

			// For example, "/data/vm" and "1.amr" give "/data/vm/1.amr".
			String file = directory + File.separator + filename;

			// The store refuses to overwrite an existing file. The returned count comes from
			// storeFileContentImpl.
			if (!isFile(file)) {
				ret = storeFileContentImpl(stream, file);
			} else {
				throw new VzVisualVoicemailException("file already exists");
			}

		} else {
			// A null stream is rejected before any path checks.
			throw new VzVisualVoicemailException("no content specified");
		}

		return ret;
	}

	@Override
	public boolean copyFile(String fromDir, String fromFile, String toDir,
			String toFile, boolean encrypt) throws VzVisualVoicemailException {

		boolean ret = false;

		// The do/while(false) lets each failed check break to the single return with ret still
		// false.
		do {
			if (fromDir == null || fromDir.equals("") || fromFile == null
					|| fromFile.equals("") || toDir == null
					|| toDir.equals("") || toFile == null || toFile.equals("")) {

				Logger.getInstance().error(
						"FileAndroidImpl::copyFile: Invalid parameters");
				break;
			} else if (!existsDirectory(fromDir, false)
					|| !existsDirectory(toDir, false)) {
				Logger.getInstance()
						.error("FileAndroidImpl::copyFile: src and/or dst directory does not exists");
				break;
			}

			String src = fromDir + File.separator + fromFile;
			// existsFile also requires a regular file, so a directory named like the source is
			// rejected.
			if (existsFile(src) == null) {
				Logger.getInstance()
						.error("FileAndroidImpl::copyFile: src location does not exist or is not a file");
				break;
			}

			// The ".enc" suffix is added only when the caller asks and crypto is enabled: toFile
			// "m1" becomes "m1.enc", otherwise it stays "m1".
			String ext = ((encrypt && isCryptoEnabled()) ? ".enc" : "");
			String dst = toDir + File.separator + toFile + ext;
			// The duplicate-destination check uses the suffixed name.
			if (existsFile(dst) != null) {
				Logger.getInstance()
						.error("FileAndroidImpl::copyFile: dst location already exists");
				break;
			}

			// Relative paths are made absolute against the files directory, since the streams
			// below would otherwise resolve them against the working directory.
			if (!dst.startsWith("/")) {
				dst = context.getFilesDir() + File.separator + toDir
						+ File.separator + toFile + ext;
			}
			if (!src.startsWith("/")) {
				src = context.getFilesDir() + File.separator + src;
			}

			InputStream istr = null;
			InputStream ciphertext = null;
			try {

				// Without encryption, the source stream is stored directly and ciphertext aliases
				// istr, so the finally block closes the same stream twice.
				if (ext.equals("")) {
					istr = new FileInputStream(src);
					ciphertext = istr;
				} else {
					// The whole file is buffered in memory in 1024-byte reads, because encryptData
					// takes a complete byte array.
					byte[] buf = new byte[1024];

					ByteArrayOutputStream os;

					istr = new FileInputStream(src);
					int nread;
					os = new ByteArrayOutputStream();

					while ((nread = istr.read(buf, 0, 1024)) != -1) {
						os.write(buf, 0, nread);
					}
					os.flush();

					byte[] b = os.toByteArray();

					byte[] e = CryptoUtils.getInstance().encryptData(
							b, cryptoKey(), Logger.MODULE_NAME);
					// A null or empty encryption result leaves ciphertext null, so nothing is
					// stored and ret stays false.
					if (e != null && e.length > 0) {
						ciphertext = new ByteArrayInputStream(e);
					}
				}

				if (ciphertext != null) {
					long res = storeFileContentImpl(ciphertext, dst);

					// Success means at least one byte was stored, so an empty source file reports
					// false.
					ret = (res > 0);
					if (!ret) {
						Logger.getInstance()
								.error("FileAndroidImpl::copyFile: unable to store file contents to destination");
					}
				}
			} catch (Exception e) {

			} finally {
				if (istr != null) {
					try {
						istr.close();
						istr = null;
					} catch (IOException e) {
					}
				}
				if (ciphertext != null) {
					try {
						ciphertext.close();
						ciphertext = null;
					} catch (IOException e) {
					}
				}
			}

		} while (false);

		return ret;
	}
}
