/*
 * A lazily created singleton that forwards every file operation to an implementation picked by
 * createDefaultImpl: a plain Java one, or an Android one loaded by class name. createDefaultImpl
 * must run before any other call does real work. Until then, each forwarding method returns false,
 * null or 0, or does nothing. getFileContent and storeFileContent add a crypto layer when the
 * caller asks for encryption and the implementation reports crypto as enabled. In that case the
 * stored name gets an ".enc" suffix, and the bytes are encrypted with CryptoUtils before writing
 * and decrypted after reading, using cryptoKey() and Logger.MODULE_NAME.
 */
package com.pelvatix.visualvoicemail.internal.utils;

import com.pelvatix.common.utils.CryptoUtils;
import com.pelvatix.visualvoicemail.api.enums.DefaultImplType;
import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;
import com.pelvatix.visualvoicemail.internal.file.IVzVisualVoicemailFile;
import com.pelvatix.visualvoicemail.internal.impl.FileJavaImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FileUtils implements IVzVisualVoicemailFile {
  private static FileUtils instance = null;
  /**
   * Assigned only by createDefaultImpl; the null checks in every method below turn a missing
   * implementation into empty results rather than errors.
   */
  IVzVisualVoicemailFile impl = null;

  private FileUtils() {}

  public static void deleteInstance() {
    if (instance != null) {
      instance = null;
    }
  }

  /**
   * A fresh instance, including one created after deleteInstance, starts with no implementation
   * and needs createDefaultImpl again.
   */
  public static synchronized FileUtils getInstance() {
    if (instance == null) {
      instance = new FileUtils();
    }

    return instance;
  }

  @Override
  public boolean copyFile(
      String fromName, String fromPath, String toName, String toPath, boolean delete)
      throws VzVisualVoicemailException {
    boolean result = false;

    if (impl != null) {
      result = impl.copyFile(fromName, fromPath, toName, toPath, delete);
    }

    return result;
  }

  /**
   * ANDROID loads the Android implementation reflectively through
   * VisualVoicemailUtils.createObject, passing object to it; any implType other than JAVA or
   * ANDROID leaves impl as it was.
   */
  public void createDefaultImpl(DefaultImplType implType, Object object)
      throws VzVisualVoicemailException {
    if (implType == DefaultImplType.JAVA) {
      impl = new FileJavaImpl();
    } else if (implType == DefaultImplType.ANDROID) {
      impl =
          (IVzVisualVoicemailFile)
              VisualVoicemailUtils.getInstance()
                  .createObject(
                      "com.pelvatix.visualvoicemail.android.internal.impl.FileAndroidImpl", object);
      // The Java fallback is installed before the exception is thrown, so the instance stays
      // usable even when the caller sees the failure.
      if (impl == null) {
        impl = new FileJavaImpl();
        throw new VzVisualVoicemailException(
            "Cannot create implementation class, defaulting to Java");
      }
    }
  }

  @Override
  public String cryptoKey() {
    if (impl != null) {
      return impl.cryptoKey();
    }

    return null;
  }

  @Override
  public boolean deleteFile(String module) throws VzVisualVoicemailException {
    boolean result = false;

    if (impl != null) {
      result = impl.deleteFile(module);
    }

    return result;
  }

  @Override
  public boolean existsDirectory(String name, boolean encrypted) throws VzVisualVoicemailException {
    boolean result = false;

    if (impl != null) {
      result = impl.existsDirectory(name, encrypted);
    }

    return result;
  }

  @Override
  public String existsFile(String fileName) throws VzVisualVoicemailException {
    String fn = null;

    if (impl != null) {
      fn = impl.existsFile(fileName);
    }

    return fn;
  }

  @Override
  public boolean existsFileEndsWith(String filePath, String extension, boolean delete)
      throws VzVisualVoicemailException {
    boolean result = false;

    if (impl != null) {
      result = impl.existsFileEndsWith(filePath, extension, delete);
    }

    return result;
  }

  @Override
  public String findFile(String filePath, String fileName) throws VzVisualVoicemailException {
    String fn = null;

    if (impl != null) {
      fn = impl.findFile(filePath, fileName);
    }

    return fn;
  }

  @Override
  public ByteArrayOutputStream getFileContent(String filePath, String fileName, boolean encrypted)
      throws VzVisualVoicemailException {
    ByteArrayOutputStream result = null;

    if (impl != null) {
      byte[] content = null;
      String name = fileName;
      // For example, a request for "greeting" with crypto on reads "greeting.enc"; the encrypted
      // flag itself still goes to impl unchanged.
      if (encrypted && isCryptoEnabled()) {
        name += ".enc";
      }

      result = impl.getFileContent(filePath, name, encrypted);
      // An empty or null read is returned as is, without attempting decryption.
      if (result != null && result.size() > 0) {
        if (encrypted && isCryptoEnabled()) {
          try {
            // If decryption gives null or zero bytes, or throws (the exception is logged), the
            // whole result becomes null, so callers cannot tell a failed decrypt from a missing
            // file.
            content =
                CryptoUtils.getInstance()
                    .decryptData(result.toByteArray(), cryptoKey(), Logger.MODULE_NAME);
            if (content != null && content.length > 0) {
              ByteArrayOutputStream os = new ByteArrayOutputStream(content.length);
              os.write(content, 0, content.length);
              result = os;
            } else {
              result = null;
            }
          } catch (Exception ex) {
            Logger.getInstance().error("FileUtils::getFileContent: Exception caught:", ex);
            result = null;
          }
        }
      }
    }

    return result;
  }

  @Override
  public void init(String name) {
    if (impl != null) {
      impl.init(name);
    }
  }

  @Override
  public boolean isCryptoEnabled() {
    if (impl != null) {
      return impl.isCryptoEnabled();
    }

    return false;
  }

  @Override
  public boolean isDirectory(String name) throws VzVisualVoicemailException {
    boolean result = false;

    if (impl != null) {
      result = impl.isDirectory(name);
    }

    return result;
  }

  @Override
  public boolean isFile(String name) throws VzVisualVoicemailException {
    boolean result = false;

    if (impl != null) {
      result = impl.isFile(name);
    }

    return result;
  }

  @Override
  public int size(String name) throws VzVisualVoicemailException {
    int result = 0;

    if (impl != null) {
      result = impl.size(name);
    }

    return result;
  }

  @Override
  public long storeFileContent(
      InputStream is, String filePath, String fileName, boolean encrypted)
      throws VzVisualVoicemailException {
    long result = 0;

    if (impl != null) {
      int offset = 0;
      boolean status = true;
      long length = 0;
      String name = fileName;
      InputStream iss = is;
      // Encryption needs a stream, a non-empty name, an encryption request and crypto enabled;
      // otherwise the caller's stream goes to impl untouched.
      if (iss != null
          && name != null
          && !name.equals("")
          && encrypted
          && isCryptoEnabled()) {
        try {
          ByteArrayOutputStream os = new ByteArrayOutputStream();
          byte[] buffer = new byte[1024];

          // The whole input is buffered in memory before encrypting, up to 1024 bytes per read; a
          // 2500-byte stream needs at least three reads, and length then holds 2500.
          for (; (offset = iss.read(buffer, 0, buffer.length)) != -1; ) {
            os.write(buffer, 0, offset);
          }
          os.flush();
          byte[] data = os.toByteArray();
          length = data.length;
          byte[] encData =
              CryptoUtils.getInstance().encryptData(data, cryptoKey(), Logger.MODULE_NAME);
          // A null or empty cipher result, or an exception while reading or encrypting, clears
          // status. Nothing is written and 0 is returned, although the caller's stream has already
          // been consumed.
          if (encData != null && encData.length > 0) {
            iss = new ByteArrayInputStream(encData);
          } else {
            status = false;
            result = 0;
          }
        } catch (Exception ex) {
          status = false;
        }
      }

      if (status) {
        String tempName = name;
        // This suffix must match the one getFileContent appends, or encrypted files written here
        // could not be read back.
        if (encrypted && isCryptoEnabled()) {
          tempName += ".enc";
        }

        result = impl.storeFileContent(iss, filePath, tempName, encrypted);
        // A non-positive count from impl is normalised to 0; with encryption, storing 1000 plain
        // bytes returns 1000 whatever size the encrypted file has.
        if (result <= 0) {
          result = 0;
        } else if (encrypted && isCryptoEnabled()) {
          // Report the size of the plain data, not of the encrypted data
          result = length;
        }
      }
    }

    return result;
  }
}
