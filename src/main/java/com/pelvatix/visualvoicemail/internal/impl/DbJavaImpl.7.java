package com.pelvatix.visualvoicemail.internal.impl;

import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.utils.FileUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;

/**
 * Database access for visual voicemail. Operations on the tables are serialised through dbLock.
 */
public class DbJavaImpl implements IVzVisualVoicemailDb {
  private final Object dbLock = new Object();

  @Override
  public boolean clearDb(boolean clearStatusTable, boolean deleteAttachments) {
    try {
      long start = System.currentTimeMillis();
      Logger.getInstance().logStartup(LogLevel.INFO, "DbJavaImpl::clearDb: clearStatusTable = " + clearStatusTable + ", deleteAttachments = " + deleteAttachments, start);

      boolean success = false;
      int updateCount;
      // All deletes run under dbLock, so no other caller holding the same lock can touch the
      // tables partway through a clear.
      synchronized (dbLock) {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
          connection = getConnection();

          // Delete all voicemail rows
          if (connection != null) {
            // Once a connection is available the result stays true, even if a later step fails
            success = true;
            preparedStatement = connection.prepareStatement("DELETE FROM VzVoicemail");
            updateCount = preparedStatement.executeUpdate();
            if (updateCount > 0) {
              // Pluralises the log text: a count of 1 gives "row", more gives "rows". Nothing is
              // logged for 0.
              String s = (updateCount > 1) ? "s" : "";
              Logger.getInstance().logStartup(LogLevel.INFO, "DbJavaImpl::clearDb: cleared " + updateCount + " VzVoicemail row" + s, start);
            }
            // Each statement is closed before the variable is reassigned, so that only one
            // statement is open on the connection at a time.
            closeAll(null, preparedStatement, null);

            // Delete all greeting rows
            preparedStatement = connection.prepareStatement("DELETE FROM VzGreeting");
            updateCount = preparedStatement.executeUpdate();
            if (updateCount > 0) {
              String s = (updateCount > 1) ? "s" : "";
              Logger.getInstance().logStartup(LogLevel.INFO,
                      "DbJavaImpl::clearDb: cleared " + updateCount + " VzGreeting row" + s, start);
            }
            closeAll(null, preparedStatement, null);

            // Delete all attachment files for all voicemails
            if (deleteAttachments) {
              // 1. get all the attachments
              ArrayList<VzAttachment> attachments = getAttachmentsInternal(connection);

              if (attachments != null && attachments.size() > 0) {
                // 2. determine the attachment file suffix
                String discriminator = FileUtils.getInstance().isCryptoEnabled() ? ".enc" : "";

                // 3. delete the file
                for (VzAttachment attachment : attachments) {
                  String filename = attachment.getPath() +
                          File.separator +
                          attachment.getFilename() +
                          discriminator;
                  // A failed deletion of one file is logged and the loop goes on, so one bad file
                  // never stops the rest or the row deletes.
                  try {
                    if (FileUtils.getInstance().deleteFile(filename)) {
                      Logger.getInstance().logStartup(LogLevel.INFO,
                          "DbJavaImpl::clearDb: attachment file deleted, file = " + filename,
                              start);
                    } else {
                      Logger.getInstance().logStartup(LogLevel.WARN,
                          "DbJavaImpl::clearDb: attachment file not deleted, file = " + filename,
                              start);
                    }
                  } catch (VzVisualVoicemailException e) {
                    e.printStackTrace();
                    Logger.getInstance().logStartup(LogLevel.WARN,
                        "DbJavaImpl::clearDb: Exception caught: attachment file not deleted, file = " + filename,
                            start, e);
                  }
                }
              }
            }

            // Delete all attachment rows
            preparedStatement = connection.prepareStatement("DELETE FROM VzAttachment");
            updateCount = preparedStatement.executeUpdate();
            if (updateCount > 0) {
              String s = (updateCount > 1) ? "s" : "";
              Logger.getInstance().logStartup(LogLevel.INFO,
                      "DbJavaImpl::clearDb: cleared " + updateCount + " VzAttachment row" + s, start);
            }

            // The statement from the VzAttachment delete is closed inside this branch only; when
            // the branch is skipped, the finally block closes it instead.
            if (clearStatusTable) {
              // Delete all rows in StatusConfig table
              closeAll(null, preparedStatement, null);
              preparedStatement = connection.prepareStatement("DELETE FROM StatusConfig");
              updateCount = preparedStatement.executeUpdate();
              if (updateCount > 0) {
                String s = (updateCount > 1) ? "s" : "";
                Logger.getInstance().logStartup(LogLevel.INFO,
                        "DbJavaImpl::clearDb: cleared " + updateCount + " StatusConfig row" + s, start);
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          Logger.getInstance().logStartup(LogLevel.ERROR, "DbJavaImpl::clearDb: Exception caught: " + e.getMessage(), start, e);
        } finally {
          closeAll(null, preparedStatement, null);
        }

        // Delete all rows in VmsServerConfig table
        try {
          if (connection != null) {
            preparedStatement = connection.prepareStatement("DELETE FROM VmsServerConfig");
            updateCount = preparedStatement.executeUpdate();
            if (updateCount > 0) {
              String s = (updateCount > 1) ? "s" : "";
              Logger.getInstance().logStartup(LogLevel.INFO,
                      "DbJavaImpl::clearDb: cleared " + updateCount + " VmsServerConfig row" + s, System.currentTimeMillis());
            }
          }
        } catch (Exception e) {
          Logger.getInstance().logStartup(LogLevel.WARN, "DbJavaImpl::clearDb: Exception caught: " + e.getMessage(), System.currentTimeMillis(), e);
        } finally {
          closeAll(null, preparedStatement, null);
        }

        // Delete all rows in VmsServerUsage table
        try {
          if (connection != null) {
            preparedStatement = connection.prepareStatement("DELETE FROM VmsServerUsage");
            updateCount = preparedStatement.executeUpdate();
            if (updateCount > 0) {
              String s = (updateCount > 1) ? "s" : "";
              Logger.getInstance().logStartup(LogLevel.INFO,
                      "DbJavaImpl::clearDb: cleared " + updateCount + " VmsServerUsage row" + s, System.currentTimeMillis());
            }
          }
        } catch (Exception e) {
          Logger.getInstance().logStartup(LogLevel.WARN, "DbJavaImpl::clearDb: Exception caught: " + e.getMessage(), System.currentTimeMillis(), e);
        } finally {
          // The connection is closed only here, after the last delete, so every step above shares
          // the one connection opened at the start.
          closeAll(null, preparedStatement, connection);
        }
      }

      // The result is true whenever a connection was obtained, even if a delete or a file removal
      // failed. It is false only when getConnection returned null or threw.
      return success;
    } catch (Throwable undeclared$) {
      // Any checked exception is passed through rethrow$ instead of being declared on clearDb.
      throw rethrow$(undeclared$);
    }
  }

  @Override
  public void closeDb() {
    Logger.getInstance().info("DbJavaImpl::closeDb:");

  }

}
