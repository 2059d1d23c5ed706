package com.pelvatix.messaging.internal.utils;

import app.platform.common.util.logging.Log2;

import android.content.Context;

import com.pelvatix.common.utils.CryptoUtils;
import com.pelvatix.messaging.internal.enums.FileStorageLocation;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper class for managing files on local device.
 */
public class FileUtils {
    
    /**
     * Set once by init and never replaced by a later init call; every storage-location lookup
     * depends on it.
     */
    private Context context = null;
    private String  cryptoKey = null;

    /**
     * Process-wide singleton; getInstance is synchronized but deleteInstance is not.
     */
    private static FileUtils instance = null;

    private FileUtils() {

    }

    /**
     * Return the FileUtils instance, creating it if needed
     *
     */
    public static synchronized FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    /**
     * Destroy FileUtils instance
     */
    public static void deleteInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Initialize FileUtils to be used for file access.
     * 
     * @param context
     */
    public synchronized void init(Context context, String pKey) {
        // Only the first context is kept, so repeated init calls leave the original context in
        // place.
        if (this.context == null) {
            this.context = context;
        }
        this.cryptoKey = pKey;
    }

    /**
     * Indicate if encryption is enabled
     *
     * @return true if enabled
     */
    public boolean isCryptoEnabled() {
        // Encryption counts as enabled only when a key is set and is non-empty.
        return (cryptoKey != null && !cryptoKey.equals(""));
    }


    /**
     * Return the cryptographic key to use for encrypting data.
     * 
     * @return key
     */
    public String cryptoKey() {
        return (cryptoKey);
    }

    /**
     * Check if specified directory exists.
     * 
     * @param dir  directory to check [must explicitly specify the backing storage for a relative path, which is internal storage]
     * @param storageLocation backing storage for a relative path name
     * @param createIfDoesNotExist create directory if it does not exist
     * @return true if the directory exists
     */
    public boolean existsDirectory (String dir, FileStorageLocation storageLocation, boolean createIfDoesNotExist) {
        // A null or empty dir always reports false and never creates anything.
        if (dir != null && !dir.equals("")) {
            // A leading slash marks an absolute path, and storageLocation is then ignored.
            boolean containsLeadingSlash = dir.startsWith("/");
            File filesDir = containsLeadingSlash ?
                    new File(dir) :
                    new File(getStorageLocationDir(storageLocation), dir);
            boolean exists = filesDir.exists();
            // Creation is attempted only when the directory is missing and the caller asked for
            // it.
            if (!exists && createIfDoesNotExist) {
                File createdDir = containsLeadingSlash ?
                        new File(dir) :
                        new File(getStorageLocationDir(storageLocation), dir);
                // Paths are created here with mkdir, which makes just the last path
                // element; a missing parent leaves exists false.
                createdDir.mkdir();
                // The result reflects the directory that was just created or obtained, not the
                // original lookup.
                exists = createdDir.exists();
            }
            return (exists);
        }
        return (false);
    }

    /**
     * Check if a file exists (note: it does not create one thus
     * it will never be a relative directory since if it contains
     * a relative directory name part of it)
     * 
     * @param filename
     * @param storageLocation for relative path name   [ignored if the filename provided contains an absolute path]
     * @return directory where file exists
     *         null otherwise
     */
    public String existsFile (String filename, FileStorageLocation storageLocation) {
        if (filename != null && !filename.equals("")) {
            // For an absolute path the returned location is everything before the last slash, for
            // example "/a/b/c.txt" gives "/a/b".
            if (filename.startsWith("/")) {
                File file = new File(filename);
                if (file.exists() && file.isFile()) {
                    return (getLeadingDirectories(filename));
                }
            } else {
                File filesDir = getStorageLocationDir(storageLocation);
                File file = new File(filesDir, filename);
                if (file.exists() && file.isFile()) {
                    // For a relative name the base storage directory is joined with the name's own
                    // leading part, for example FILES plus "x/y.dat" gives "<files dir>/x".
                    String location = filesDir.getAbsolutePath();
                    String dir = getLeadingDirectories(filename);
                    if (dir != null) {
                        location = location + File.separator + dir;
                    }
                    return (location);
                }
            }
        }
        return (null);
    }

    /**
     * Delete the specified file.
     * 
     * @param filename
     * @return true if the file was deleted
     */
    public boolean deleteFile (String filename) {
        boolean fileDeleted = false;
        // Only existing regular files are deleted; directories and missing paths return false.
        if (isFile(filename)) {
            fileDeleted = (new File(filename)).delete();
        }
        return (fileDeleted);
    }

    /**
     * @param filename
     * @return true if filename is for an existing file
     */
    public boolean isFile (String filename) {
        boolean isFile = false;
        // Null or empty names are treated as not a file rather than throwing.
        if (filename != null && !filename.equals("")) {
            File file = new File(filename);
            isFile = (file.exists() && file.isFile());
        }
        return (isFile);
    }

    /**
     * Write file contents to local storage using specified filename.
     * 
     * @param source
     * @param filename
     * @return size of file written
     * @throws Exception
     */
    public long storeFileContent (InputStream source, String filename) throws Exception {
        long writtenSize = 0;

        if (source == null) {
            throw (new Exception("no content specified"));
        }

        // Refuses to overwrite, so callers must delete an existing file first.
        if (isFile(filename)) {
            throw (new Exception("file already exists"));
        }

        writtenSize = storeFileContentImpl(source, filename);

        return (writtenSize);
    }

    /**
     * @param filename
     * @return bytes from the file content
     * @throws Exception
     */
    public ByteArrayOutputStream getFileContent (String filename) throws Exception {
        ByteArrayOutputStream bytes = null;

        // Checked up front so a missing file gives a clear "file not found" instead of an I/O
        // error.
        if (!isFile(filename)) {
            throw (new Exception("file not found"));
        }

        bytes = getFileContentImpl(filename);

        return (bytes);
    }

    /**
     * Copy specified source file to the specified destination.
     * 
     * @param src
     * @param dst
     * @param encrypt data while copying to destination
     * @return true if copy succeeded
     */
    public boolean copyFile (String src, String dst, boolean encrypt) {
        boolean copied = false;

        if (src != null && !src.equals("") && dst != null && !dst.equals("")) {
            // A name with no slash yields null here, and existsDirectory then returns false, so
            // both paths must contain a directory part.
            String srcDir = getLeadingDirectories(src);
            String dstDir = getLeadingDirectories(dst);

            // No storage location is passed, so only absolute directory paths are resolved against
            // fixed storage.
            if (existsDirectory(srcDir, null, false) && 
                existsDirectory(dstDir, null, false)) {

                if (isFile(src)) {
                    InputStream inStream = null;
                    InputStream fileStream = null;
                    InputStream encStream = null;
                    // Encrypted copies get a ".enc" suffix, so the existence check below applies
                    // to the suffixed name.
                    String suffix = (encrypt && isCryptoEnabled()) ? ".enc" : "";
                    String dstFile = dst + suffix;
                    // Derived from the suffix so encryption happens only when requested and a key
                    // is available.
                    boolean encryption = !suffix.equals("");

                    if (!isFile(dstFile)) {
                        try {
                            if (encryption) {
                                // encrypt data in the file
                                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                // The whole source is buffered in memory because encryptData works
                                // on a complete byte array.
                                byte[] buffer = new byte[1024];
                                int nread = 0;

                                fileStream = new FileInputStream(src);
                                while ((nread = fileStream.read(buffer, 0, 1024)) != -1) {
                                    outputStream.write(buffer, 0, nread);
                                }
                                outputStream.flush();

                                byte[] plainBytes = outputStream.toByteArray();
                                byte[] encryptedBytes = null;

                                // encrypt the content
                                encryptedBytes = CryptoUtils.getInstance().encryptData(plainBytes, cryptoKey(), Logger.MODULE_NAME);

                                // A null or empty encryption result leaves inStream null, so
                                // nothing is written and copied stays false.
                                if (encryptedBytes != null && encryptedBytes.length > 0) {
                                    encStream = new java.io.ByteArrayInputStream(encryptedBytes);
                                    inStream = encStream;
                                }
                            } else {
                                inStream = new FileInputStream(src);
                            }

                            // write the content to the output
                            if (inStream != null) {
                                long writtenSize = storeFileContentImpl(inStream, dstFile);
                                // An empty source file writes zero bytes and is reported as a
                                // failed copy.
                                if (writtenSize > 0) {
                                    copied = true;
                                } else {
                                    Log2.errorFor(getClass(), "copyFile: unable to store file contents to destination");
                                }
                            }
                        } catch (Exception e) {
                            // copy failed; report false
                        } finally {
                            // Each stream is closed independently so a failure closing one does
                            // not skip the others.
                            if (fileStream != null) {
                                try { fileStream.close(); } catch (IOException e) { }
                            }
                            if (inStream != null) {
                                try { inStream.close();   } catch (IOException e) { }
                            }
                            if (encStream != null) {
                                try { encStream.close();  } catch (IOException e) { }
                            }
                        }
                    } else {
                        Log2.errorFor(FileUtils.class, "copyFile: dst location already exists");
                    }
                } else {
                    Log2.errorFor(FileUtils.class, "copyFile: src location does not exist or is not a file");
                }
            } else {
                Log2.errorFor(FileUtils.class, "copyFile: src and/or dst directory does not exists");
            }
        } else {
            Log2.errorFor(FileUtils.class, "copyFile: Invalid parameters");
        }

        return (copied);
    }

    //////////////////////////////////
    // PRIVATE METHODS
    //////////////////////////////////

    private long storeFileContentImpl (InputStream stream, String filename) throws Exception {
        // FileOutputStream creates or truncates the target; callers check for existence first.
        long writtenSize = 0;
        OutputStream outputStream = null;
        try {
            File outputFile = new File(filename);
            outputStream = new FileOutputStream(outputFile);
            // Copying does not close the input stream; the caller owns it.
            writtenSize = copyFile(stream, outputStream);
        } catch (IOException e) {
            // The I/O cause is dropped and replaced with a generic message.
            throw (new Exception("error writing file"));
        } finally {
            if (outputStream != null) {
                try { outputStream.close(); } catch (IOException e) {}
            }
        }
        return (writtenSize);
    }

    private ByteArrayOutputStream getFileContentImpl (String filename) throws Exception {
        ByteArrayOutputStream bytes = null;
        BufferedInputStream is = null;

        try {
            // Reads in 4096-byte chunks; stopping on read > 0 also ends on end of stream (-1).
            byte[] buffer = new byte[4096];
            is = new BufferedInputStream(new FileInputStream(filename));
            int read = 0;
            bytes = new ByteArrayOutputStream();
            while ((read = is.read(buffer, 0 , 4096)) > 0) {
                bytes.write(buffer, 0, read);
            }
        } catch (IOException e2) {
            throw (new Exception("error reading file"));
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e1) {
            }
        }

        return (bytes);
    }

    /**
     * Copies until end of stream and returns the byte count, for example 2500 bytes takes three
     * reads of 1024, 1024 and 452.
     */
    private long copyFile (InputStream in, OutputStream out) throws IOException {
        long totalBytes = 0;
        byte[] buffer = new byte[1024];
        int nread = 0;
        while ((nread = in.read(buffer)) != -1) {
            totalBytes += nread;
            out.write(buffer, 0, nread);
        }
        return (totalBytes);
    }

    /**
     * Returns null for a null location, which leaves relative paths unanchored.
     */
    private File getStorageLocationDir (FileStorageLocation storageLocation) {
        File outdir = null;
        if (storageLocation != null) {
            if (storageLocation == FileStorageLocation.FILES) {
                outdir = context.getFilesDir();
            } else if (storageLocation == FileStorageLocation.DATABASES) {
                // DATABASES and APP_PARTS are siblings of the files directory, placed under its
                // parent.
                String filesDir = getLeadingDirectories(context.getFilesDir().getPath());
                outdir = new File(filesDir, FileStorageLocation.DATABASES.getDirectoryName());
            }  else if (storageLocation == FileStorageLocation.APP_PARTS) {
                String filesDir = getLeadingDirectories(context.getFilesDir().getPath());
                outdir = new File(filesDir, FileStorageLocation.APP_PARTS.getDirectoryName());
            }
        }
        return (outdir);
    }

    private String getLeadingDirectories (String pathname) {
        String leading = null;
        if (pathname != null)  { 
            // Only '/' is treated as a separator; with no slash the result is null, and "/x" gives
            // an empty string.
            int sepIndex = pathname.lastIndexOf("/");
            if (sepIndex != -1) {
                leading = pathname.substring(0,sepIndex);
            }
        }
        return (leading);
    }
}
