/*
 * Remembers in static fields, shared by every caller, which IMAP implementation to hand out, and
 * builds a fresh object on each GetImapImpl call. Both methods synchronize on the class, so a
 * configuration change and an implementation request never interleave, and a request always sees
 * the latest configuration.
 */
package com.pelvatix.visualvoicemail.internal.utils;

import com.pelvatix.visualvoicemail.api.enums.DefaultImplType;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.internal.imap.IVzVisualVoicemailImap;
import com.pelvatix.visualvoicemail.internal.impl.ImapJavaImpl;

/**
 * Keeps the IMAP implementation type chosen at client start. Every IMAP task holds its own
 * connection, so GetImapImpl makes a new implementation object on each call.
 */
public class ImapUtils {

  /**
   * Starts as JAVA, so a GetImapImpl call made before CreateDefaultImpl returns an ImapJavaImpl.
   */
  private static DefaultImplType implType = DefaultImplType.JAVA;
  /**
   * Read only on the ANDROID path, where it is handed to createObject; the JAVA path ignores it.
   */
  private static Object implContext = null;
  private static boolean dbBootstrapOnStart = false;

  private ImapUtils() {}

  /**
   * The ANDROID implementation is created by class name, like the other Android implementations;
   * when it cannot be created the tasks get the Java implementation.
   */
  public static synchronized void CreateDefaultImpl(DefaultImplType type, Object context, boolean bootstrapOnStart) {
    Logger.getInstance().logStartup(LogLevel.INFO, "ImapUtils::CreateDefaultImpl: type = " + type + ", dbBootstrapOnStart = " + bootstrapOnStart, System.currentTimeMillis());
    implType = type;
    implContext = context;
    dbBootstrapOnStart = bootstrapOnStart;
  }

  public static synchronized IVzVisualVoicemailImap GetImapImpl() {
    // Stays null for the JAVA type and after a failed ANDROID creation, so the null check below
    // covers both cases.
    IVzVisualVoicemailImap impl = null;
    if (implType == DefaultImplType.ANDROID) {
      impl = (IVzVisualVoicemailImap) VisualVoicemailUtils.getInstance().createObject(
              "com.pelvatix.visualvoicemail.android.internal.impl.ImapAndroidImpl", implContext);
      if (impl == null) {
        Logger.getInstance().warn("ImapUtils::GetImapImpl: Cannot create implementation class, defaulting to Java");
      }
    }
    if (impl == null) {
      impl = new ImapJavaImpl();
    }
    return impl;
  }
}
