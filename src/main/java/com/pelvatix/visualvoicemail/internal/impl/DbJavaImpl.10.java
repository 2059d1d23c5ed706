package com.pelvatix.visualvoicemail.internal.impl;
import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.OrderByType;
import com.pelvatix.visualvoicemail.api.enums.ServerConfigKey;
import com.pelvatix.visualvoicemail.api.enums.TimestampType;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

// Read-side lookups for voicemail greetings, voicemail messages and server
// configuration, each guarded by a shared lock and a managed connection.
public class DbJavaImpl implements IVzVisualVoicemailDb {
    private boolean serverConfigUsed = false;
    private final Object dbLock = new Object();

    // ##################### Getter #######################

    @Override
    public Integer getUnseenVoicemailMessageCount() {
        Logger.getInstance().debug("DbJavaImpl::getUnseenVoicemailMessageCount:");

        // The count stays null when no connection could be obtained or the query threw, which is
        // distinct from a real count of zero.
        Integer ret = null;
        // Every lookup holds dbLock for its whole connection lifetime, so at most one read from
        // this instance uses a connection at a time; a slow query blocks all other getters on the
        // same instance.
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    ret = getUnseenVoicemailMessageCountInternal(true, connection);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getUnseenVoicemailMessageCount: Exception caught: " + e.getMessage(), e);
            } finally {
                // Only the connection is released here; statements and result sets are left to the
                // inner helpers. closeAll runs even when getConnection returned null or threw, so
                // it receives null in those cases.
                closeAll(null, null, connection);
            }
        }

        Logger.getInstance().debug("DbJavaImpl::getUnseenVoicemailMessageCount: ret = " + ret);
        return ret;
    }

    @Override
    public IVzGreeting getVoicemailGreeting(GreetingType greetingType) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreeting: greetingType = " + greetingType);

        VzGreeting ie = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    ie = getVoicemailGreetingInternal(greetingType, connection);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getVoicemailGreeting: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }

        // The internal type is exposed through the interface; the debug log below uses the public
        // toDebugString, while the Internal variants log toDebugStringInternal.
        IVzGreeting ret = ie;
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreeting: ret = " + ((ret != null) ? ret.toDebugString() : null));
        return ret;
    }

    @Override
    public IVzGreeting getVoicemailGreeting(String voicemailGreetingId) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreeting: voicemailGreetingId = " + voicemailGreetingId);

        VzGreeting ie = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    ie = getVoicemailGreetingInternal(voicemailGreetingId, connection);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getVoicemailGreeting: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }

        IVzGreeting ret = ie;
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreeting: ret = " + ((ret != null) ? ret.toDebugString() : null));
        return ret;
    }

    /**
     * Lookup by numeric uid returns the concrete VzGreeting for use inside the library rather than
     * the public interface.
     */
    @Override
    public VzGreeting getVoicemailGreetingInternal(long uid) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingInternal: uid = " + uid);

        VzGreeting ie = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    ie = getVoicemailGreetingInternal(uid, connection);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getVoicemailGreetingInternal: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }

        VzGreeting ret = ie;
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingInternal: ret = " + ((ret != null) ? ret.toDebugStringInternal() : null));
        return ret;
    }

    @Override
    public VzGreeting getVoicemailGreetingInternal(String voicemailGreetingId) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingInternal: voicemailGreetingId = " + voicemailGreetingId);

        VzGreeting ie = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    ie = getVoicemailGreetingInternal(voicemailGreetingId, connection);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getVoicemailGreetingInternal: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }

        VzGreeting ret = ie;
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingInternal: ret = " + ((ret != null) ? ret.toDebugStringInternal() : null));
        return ret;
    }

    @Override
    public ArrayList<IVzGreeting> getVoicemailGreetings() {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetings:");

        ArrayList<IVzGreeting> ret = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                // A null connection and an empty result both leave ret null rather than an empty
                // list, so callers cannot tell "no greetings" from "lookup failed" and must
                // null-check before iterating.
                ArrayList<VzGreeting> ies = (connection != null) ? getVoicemailGreetingsInternal(connection) : null;
                if (ies != null && ies.size() > 0) {
                    // The copy is only a widening from VzGreeting to the interface type; the
                    // elements themselves are shared, not cloned.
                    ret = new ArrayList<>(ies.size());
                    ret.addAll(ies);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getVoicemailGreetings: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }

        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetings: ret = " + VisualVoicemailUtils.getInstance().toIGreetingConcatStr(ret, ","));
        return ret;
    }

    /**
     * Although declared to return the interface, this logs with toDebugStringInternal, unlike the
     * greeting getters.
     */
    @Override
    public IVzVoicemail getVoicemailMessage(String voicemailMessageId) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessage: voicemailMessageId = " + voicemailMessageId);

        VzVoicemail ie = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    ie = getVoicemailMessageInternal(voicemailMessageId, connection);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getVoicemailMessage: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }

        VzVoicemail ret = ie;
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessage: ret = " + ((ret != null) ? ret.toDebugStringInternal() : null));
        return ret;
    }

    /**
     * Tries the Uid column and falls back to OriginalUid on a miss, unlike the String-id
     * overloads, which make a single lookup.
     */
    @Override
    public VzVoicemail getVoicemailMessageInternal(long uid) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessageInternal: uid = " + uid);

        VzVoicemail ie = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    // A uid may match either the Uid column or the OriginalUid column; Uid is
                    // tried first, so a row whose own Uid matches wins over a row whose
                    // OriginalUid matches, and OriginalUid is only queried when the first lookup
                    // returns null.
                    ie = getVoicemailMessageInternal("SELECT * FROM VzVoicemail WHERE Uid = ?", uid, connection);
                    // No row with this uid: look it up as an original uid instead
                    if (ie == null) {
                        ie = getVoicemailMessageInternal("SELECT * FROM VzVoicemail WHERE OriginalUid = ?", uid, connection);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getVoicemailMessageInternal: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }

        VzVoicemail ret = ie;
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessageInternal: ret = " + ((ret != null) ? ret.toDebugStringInternal() : null));
        return ret;
    }

    @Override
    public VzVoicemail getVoicemailMessageInternal(String voicemailMessageId) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessageInternal: voicemailMessageId = " + voicemailMessageId);

        VzVoicemail ie = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    ie = getVoicemailMessageInternal(voicemailMessageId, connection);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getVoicemailMessageInternal: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }

        VzVoicemail ret = ie;
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessageInternal: ret = " + ((ret != null) ? ret.toDebugStringInternal() : null));
        return ret;
    }

    /**
     * Returns null, not an empty list, when nothing matches in the given timestamp window.
     */
    @Override
    public ArrayList<IVzVoicemail> getVoicemailMessages(long notBeforeTimestampMillis, long notAfterTimestampMillis, TimestampType timestampType, OrderByType orderByType) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessages: notBeforeTimestampMillis = " + notBeforeTimestampMillis + ", notAfterTimestampMillis = " + notAfterTimestampMillis + ", timestampType = " + timestampType + ", orderByType = " + orderByType);

        ArrayList<IVzVoicemail> ret = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                // Same rule as for greetings: zero matching messages, a missing connection or an
                // exception all yield null, never an empty list. The bounds, timestamp type and
                // order are passed through unchanged, with no checking here.
                ArrayList<VzVoicemail> ies = (connection != null) ? getVoicemailMessagesInternal(notBeforeTimestampMillis, notAfterTimestampMillis, timestampType, orderByType, connection) : null;
                if (ies != null && ies.size() > 0) {
                    ret = new ArrayList<>(ies.size());
                    ret.addAll(ies);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getVoicemailMessages: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }

        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessages: ret = " + VisualVoicemailUtils.getInstance().toIVoicemailConcatStr(ret, ","));
        return ret;
    }

    /**
     * Returns a fresh map from the database on each call while enabled; there is no caching here.
     */
    @Override
    public HashMap<ServerConfigKey, String> getVoicemailServerConfig() {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailServerConfig: serverConfigUsed = " + serverConfigUsed);

        HashMap<ServerConfigKey, String> ret = null;
        // While serverConfigUsed is false the database is never touched and the method returns
        // null. Nothing shown ever sets the flag to true, so callers must treat null as the normal
        // result here.
        if (serverConfigUsed) {
            synchronized (dbLock) {
                Connection connection = null;
                try {
                    connection = getConnection();
                    // A missing connection leaves the result null, the same as when the feature is
                    // disabled.
                    ret = (connection != null) ? getVoicemailServerConfigInternal(connection) : null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.getInstance().error("DbJavaImpl::getVoicemailServerConfig: Exception caught: " + e.getMessage(), e);
                } finally {
                    closeAll(null, null, connection);
                }
            }
        }

        Logger.getInstance().debug("DbJavaImpl::getVoicemailServerConfig: ret = " + VisualVoicemailUtils.getInstance().toServerConfigKeyConcatStr(ret));
        return ret;
    }

}
