/*
 * Gives the sync and store code one contract for typed key-value settings (boolean, long and
 * string, with and without a default), account and server details, device and mode flags, and the
 * shared services: the connection manager, message store and sync queue DAO. The DAO has a setter
 * as well as a getter, so it can be replaced at run time. The init methods take the
 * AppInitComponent and AppInitPhase values, tying callers to the phases declared there.
 */
package com.pelvatix.messaging.vzmsgs;

import android.content.Context;

import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;

import java.util.Date;

/**
 * Settings and shared state of the messaging engine, as the sync and store code sees them.
 */
public interface AppSettings {

    public Context getContext();

    public boolean getBooleanSetting(String key);

    public boolean getBooleanSetting(String key, boolean defaultValue);

    public long getLongSetting(String key);

    public long getLongSetting(String key, long defaultValue);

    public String getStringSettings(String key);

    public String getStringSettings(String key, String defaultValue);

    public void put(String key, String value);

    public void put(String key, boolean value);

    public void put(String key, long value);

    public void removeSettings(String key);

    public String getMDN();

    public String getDecryptedLoginToken();

    public String getImapHost();

    public int getImapPort();

    public boolean isSSLEnabled();

    public String getScheduledMessagingHost();

    public boolean getVmaOttType();

    public boolean isHandset();

    public boolean isTablet();

    public boolean isVmaProvisioned();

    public boolean isExistingVMASubscriber();

    public boolean isDefaultMessagingApp();

    public boolean isApplicationInBackground();

    public boolean isPushNotificationEnabled();

    public boolean isWiFiMessagingEnabled();

    public boolean isSyncOverWifiEnabled();

    public boolean isForceUpgradeEnabled();

    public boolean isUltraPowerSavingmode();

    public String getAutoReplyMessage();

    public void setAutoReplyMessage(String message);

    public Date getAutoReplyEndDate();

    public void setAutoReplyEndDate(Date date);

    public long getMessageCount();

    public AppConnectionManager getConnectionManager();

    public MessageStore getMessageStore();

    public SyncItemDao getSyncItemDao();

    public void setSyncItemDao(SyncItemDao dao);

    public void setInited(AppInitComponent component, AppInitPhase phase);

    public void waitForInit(AppInitPhase phase);
}
