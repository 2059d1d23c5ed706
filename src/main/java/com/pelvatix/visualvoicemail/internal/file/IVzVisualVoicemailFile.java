package com.pelvatix.visualvoicemail.internal.file;

import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Basic interface for file operations
 */
public interface IVzVisualVoicemailFile {

	/**
	 * Initializes file operations for the code
	 * @param alternateBaseDirectory The base directory to use if not using the default location
	 */
	public void init(String alternateBaseDirectory);

	/**
	 * @return True if crypto is enabled false otherwise
	 */
	public boolean isCryptoEnabled();

	/**
	 * @return The crypto key used
	 */
	public String cryptoKey();

	/**
	 * Checks to see if the directory exists
	 * @param location The directory location to check for.
	 * @param createIfMissing If the directory is missing, whether to create it.
	 * @return True if the directory exists.
	 * @throws VzVisualVoicemailException
	 */
	public boolean existsDirectory(String location, boolean createIfMissing) throws VzVisualVoicemailException;

	/**
	 * Checks to see whether a file exists or not.  
	 * 
	 * This will check for both encrypted and non-encrypted files based on how the crypto is currently configured for the client.
	 * 
	 * If crypto is enabled, it will first check for an encrypted file.  If one does not exist, it will check for the non-encrypted
	 * version and encrypt it if found. 
	 * 
	 * If crypto is disabled, it will first check for a non-encrypted file.  If one does not exist, it will check for the encrypted
	 * version and decrypt if it found.
	 * 
	 * @param filename The full path of the file.
	 * @return The path of the file if it is found or null if it is not found or an exception is thrown.
	 * @throws VzVisualVoicemailException
	 */
	public String existsFile(String filename) throws VzVisualVoicemailException;
	
	/**
	 * Checks to see if a file ends with a given suffix.
	 * 
	 * @param folder The folder
	 * @param suffix The suffix
	 * @param ignoreExtension Whether to ignore a file extension
	 * @return True if a file is found or false otherwise or an exception is thrown.
	 * @throws VzVisualVoicemailException
	 */
	public boolean existsFileEndsWith(String folder, String suffix, boolean ignoreExtension) throws VzVisualVoicemailException;

	/**
	 * Finds a file in a folder. This does not use any file level security
	 * 
	 * @param folder The folder
	 * @param filename The filename
	 * @return The full path to the file or null if not found
	 * @throws VzVisualVoicemailException
	 */
	public String findFile(String folder, String filename) throws VzVisualVoicemailException;

	/**
	 * Determines whether a given path is a directory
	 * @param path The path
	 * @return True if the path is a directory and false otherwise
	 * @throws VzVisualVoicemailException
	 */
	public boolean isDirectory(String path) throws VzVisualVoicemailException;

	/**
	 * Determines whether a given path is a file
	 * @param path The path
	 * @return True if the path is a file and false otherwise
	 * @throws VzVisualVoicemailException
	 */
	public boolean isFile(String path) throws VzVisualVoicemailException;

	/**
	 * Returns the size of a path. This uses <code>existsFile()</code> internally to determine whether a file or directory exists.
	 * 
	 * @param path The path
	 * @return The size of the path based on if it is directory or file or 0 if not found
	 * @throws VzVisualVoicemailException
	 */
	public int size(String path) throws VzVisualVoicemailException;

	/**
	 * Stores content from an input stream to a given destination.  If crypto is enabled, the file will be encrypted.
	 * @param inputStream The input stream
	 * @param path The storage path
	 * @param filename The filename
	 * @param ignoreExtension AES CBC requires that the file size be a multiple of 16 so ensure ignoring the extension when checking for file existence
	 * @return -1 if we are unable to provide the file size, otherwise the size of the file
	 * @throws VzVisualVoicemailException
	 */
	public long storeFileContent(InputStream inputStream, String path, String filename, boolean ignoreExtension) throws VzVisualVoicemailException;


	/**
	 * Returns the contents of a given file as a byte array
	 * @param path The path
	 * @param filename The filename
	 * @param ignoreExtension Whether to ignore a file extension
	 * @return A ByteArrayOutputStream or null if the file cannot be found
	 * @throws VzVisualVoicemailException
	 */
	public ByteArrayOutputStream getFileContent(String path, String filename, boolean ignoreExtension) throws VzVisualVoicemailException;

	/**
	 * Copies a file from one location to another.
	 * @param sourcePath The Source Path
	 * @param sourceFilename The Source Filename
	 * @param destinationPath The Destination path
	 * @param destinationFilename The Destination filename
	 * @param ignoreExtension Whether to ignore a file extension
	 * @return True if the file was copied okay and false otherwise
	 * @throws VzVisualVoicemailException
	 */
	public boolean copyFile(String sourcePath, String sourceFilename, String destinationPath, String destinationFilename, boolean ignoreExtension) throws VzVisualVoicemailException;

	/**
	 * Deletes a file
	 * @param location The location of the file to delete
	 * @return True if the file is deleted okay and false otherwise
	 * @throws VzVisualVoicemailException when the implementation cannot reach the file
	 */
	public boolean deleteFile(String location) throws VzVisualVoicemailException;
}
