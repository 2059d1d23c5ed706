/*
 * Loads property sets through an implementation chosen by createDefaultImpl, and serves typed
 * lookups from a cache. initProperties must run for a folder and file pair before the getters can
 * see its values. The getters never throw on missing data: an unloaded pair, a missing key or (for
 * numbers) an empty or unparsable value yields the caller's default.
 */
package com.pelvatix.visualvoicemail.internal.utils;

import com.pelvatix.visualvoicemail.api.enums.DefaultImplType;
import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;
import com.pelvatix.visualvoicemail.internal.impl.PropsJavaImpl;
import com.pelvatix.visualvoicemail.internal.props.IVzVisualVoicemailProps;

import java.util.HashMap;
import java.util.Properties;

public class PropsUtils {
  private static PropsUtils instance = null;
  /**
   * Set only by createDefaultImpl; while null, initProperties returns false and nothing gets
   * cached.
   */
  IVzVisualVoicemailProps impl = null;
  /**
   * Loaded properties are cached under the key fileFolder + "_" + fileName, for example "app_voice"
   * for fileFolder "app" and fileName "voice".
   */
  HashMap<String, Properties> props = new HashMap<String, Properties>();

  private PropsUtils() {}

  public static void deleteInstance() {
    if (instance != null) {
      instance = null;
    }
  }

  public static synchronized PropsUtils getInstance() {
    if (instance == null) {
      instance = new PropsUtils();
    }

    return instance;
  }

  /**
   * Same selection as the other utility singletons: the Java fallback is installed before the
   * exception, and unknown types leave impl unchanged.
   */
  public void createDefaultImpl(DefaultImplType implType, Object object)
      throws VzVisualVoicemailException {
    if (implType == DefaultImplType.JAVA) {
      impl = new PropsJavaImpl();
    } else if (implType == DefaultImplType.ANDROID) {
      impl =
          (IVzVisualVoicemailProps)
              VisualVoicemailUtils.getInstance()
                  .createObject(
                      "com.pelvatix.visualvoicemail.android.internal.impl.PropsAndroidImpl", object);
      if (impl == null) {
        impl = new PropsJavaImpl();
        throw new VzVisualVoicemailException(
            "Cannot create implementation class, defaulting to Java");
      }
    }
  }

  /**
   * Boolean.parseBoolean never throws and returns true only for "true" in any case, so a value
   * such as "yes" gives false rather than defValue.
   */
  public boolean getBoolean(String fileFolder, String fileName, String propName, boolean defValue) {
    boolean propValue = defValue;

    Properties p = props.get(fileFolder + "_" + fileName);
    String getPropertyValue = null;

    if (p != null) {
      getPropertyValue = p.getProperty(propName);
      if (getPropertyValue != null && !getPropertyValue.equals("")) {
        try {
          propValue = Boolean.parseBoolean(getPropertyValue);
        } catch (NumberFormatException e) {
          // Unable to parse, use default value
        }
      }
    }

    return propValue;
  }

  public int getInt(String fileFolder, String fileName, String propName, int defValue) {
    int propValue = defValue;

    Properties p = props.get(fileFolder + "_" + fileName);
    String getPropertyValue = null;

    if (p != null) {
      getPropertyValue = p.getProperty(propName);
      if (getPropertyValue != null && !getPropertyValue.equals("")) {
        try {
          // For example "42" gives 42, while "abc" or a value beyond the int range keeps defValue.
          propValue = Integer.parseInt(getPropertyValue);
        } catch (NumberFormatException e) {
          // Unable to parse, use default value
        }
      }
    }

    return propValue;
  }

  public long getLong(String fileFolder, String fileName, String propName, long defValue) {
    long propValue = defValue;

    Properties p = props.get(fileFolder + "_" + fileName);
    String getPropertyValue = null;

    if (p != null) {
      getPropertyValue = p.getProperty(propName);
      if (getPropertyValue != null && !getPropertyValue.equals("")) {
        try {
          propValue = Long.parseLong(getPropertyValue);
        } catch (NumberFormatException e) {
          // Unable to parse, use default value
        }
      }
    }

    return propValue;
  }

  /**
   * Unlike the numeric getters, an empty stored value is returned as "" rather than replaced by
   * defValue.
   */
  public String getString(String fileFolder, String fileName, String propName, String defValue) {
    String propValue = defValue;

    Properties p = props.get(fileFolder + "_" + fileName);

    if (p != null) {
      propValue = p.getProperty(propName, defValue);
    }

    return propValue;
  }

  public boolean initProperties(String fileFolder, String fileName) {
    boolean ok = true;

    if (impl != null) {
      // Each pair is loaded once; later calls reuse the cached Properties even if the file has
      // changed.
      if (!props.containsKey(fileFolder + "_" + fileName)) {
        Properties p = impl.init(fileFolder, fileName);
        // Whatever impl.init returns is cached, even null; a null entry makes the getters fall
        // back to defaults and is never reloaded.
        props.put(fileFolder + "_" + fileName, p);
      }
    } else {
      ok = false;
    }

    return ok;
  }
}
