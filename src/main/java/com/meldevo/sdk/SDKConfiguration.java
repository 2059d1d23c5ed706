package com.meldevo.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.meldevo.beam.configs.FlavorConfig;

import oblafen.settings.Network;
import oblafen.settings.PreferencesController;

/**
 * Holds SDK options in memory until apply() writes them to the preferences. Every flag starts
 * false, the port starts at 0, and the version and permission list start null. The network is the
 * only value taken from the flavor at build time.
 */
public class SDKConfiguration {

  private Context context;

  private Network network;
  private String  applicationVersion;
  private boolean isTlsKeepAliveEnabled;
  private boolean isVersionCheckEnabled;
  private boolean isAcsDualRegEnabled;
  private int     acsDualRegSmsPort;
  private boolean isDisableVerizonPushNotifications;
  private boolean isRestartOnDeprovisioning;
  private boolean isCallingNotificationSdkEnabled;
  private boolean isMissCallNotificationSdkEnabled;
  private boolean isVoicemailNotificationSdkEnabled;
  private boolean isMessagingNotificationSdkEnabled;
  private boolean isSharedSessionNotificationSdkEnabled;
  private boolean isShortcutsSdkEnabled;
  private boolean isRcsDisabled;

  private String[] additionalMandatoryPermissions;

  public SDKConfiguration( Context context ) {
    this.context = context;

    // The starting network comes from the build flavor, so a caller only needs setNetwork() to
    // override it.
    this.network = FlavorConfig.getNetwork( context );
    this.applicationVersion = null;
    this.isTlsKeepAliveEnabled = false;
    this.isVersionCheckEnabled = false;
    this.isAcsDualRegEnabled = false;
    this.acsDualRegSmsPort = 0;
    this.isDisableVerizonPushNotifications = false;
    this.isRestartOnDeprovisioning = false;
    this.isCallingNotificationSdkEnabled = false;
    this.isMissCallNotificationSdkEnabled = false;
    this.isVoicemailNotificationSdkEnabled = false;
    this.isMessagingNotificationSdkEnabled = false;
    this.isSharedSessionNotificationSdkEnabled = false;
    this.isShortcutsSdkEnabled = false;
    this.isRcsDisabled = false;

    this.additionalMandatoryPermissions = null;
  }

  /**
   * Copies every field into the shared preferences in one pass. Values are read only here, so
   * setter calls made after apply() have no effect until it runs again. Each call writes the
   * current field value, so defaults from the constructor overwrite any value stored earlier under
   * the same key.
   */
  protected void apply() {
    // The network field must not be null here; its name is read without a check, and
    // setNetwork(null) would make this line throw.
    PreferencesController
      .setPreference( this.context, "SETTING_NETWORK_CONFIG", this.network.name );
    PreferencesController
      .setPreference( this.context, "USER_PREF_APPLICATION_VERSION", this.applicationVersion );

    PreferencesController
      .setPreference( this.context, "USER_PREF_TLS_KEEP_ALIVE", this.isTlsKeepAliveEnabled );
    PreferencesController
      .setPreference( this.context, "USER_PREF_VERSION_CHECK_ENABLED",
        this.isVersionCheckEnabled );

    PreferencesController
      .setPreference( this.context, "SDK_CONFIGURATION_ACS_DUAL_REG", this.isAcsDualRegEnabled );
    // The port is stored even when dual registration is off; 0 is what stays stored if no port is
    // set.
    PreferencesController
      .setPreference( this.context, "SDK_CONFIGURATION_ACS_DUAL_REG_SMS_PORT",
        this.acsDualRegSmsPort );

    PreferencesController
      .setPreference(this.context, "SETTING_DISABLE_PUSH_VERIZON", this.isDisableVerizonPushNotifications);
    PreferencesController
      .setPreference( this.context, "SETTING_RESTART_ON_DEPROVISIONING",
        this.isRestartOnDeprovisioning );

    // A null array stores a null preference rather than an empty string, so "not set" stays
    // distinct from an empty list; entries are joined with commas, e.g. {"A","B"} becomes "A,B",
    // so no single permission may contain a comma.
    PreferencesController.setPreference(context, "SETTING_ADDITIONAL_MANDATORY_PERMISSIONS",
      additionalMandatoryPermissions != null ? TextUtils.join(",", additionalMandatoryPermissions) : null);

    PreferencesController.setPreference(this.context, "SETTING_CALLING_NOTIFICATION_SDK_ENABLED",
      this.isCallingNotificationSdkEnabled);

    PreferencesController.setPreference(this.context, "SETTING_MISS_CALL_NOTIFICATION_SDK_ENABLED",
            this.isMissCallNotificationSdkEnabled);

    PreferencesController.setPreference(this.context, "SETTING_VOICEMAIL_NOTIFICATION_SDK_ENABLED",
            this.isVoicemailNotificationSdkEnabled);

    PreferencesController.setPreference(this.context, "SETTING_MESSAGING_NOTIFICATION_SDK_ENABLED",
            this.isMessagingNotificationSdkEnabled);

    PreferencesController.setPreference(this.context, "SETTING_SHARED_SESSION_NOTIFICATION_SDK_ENABLED",
            this.isSharedSessionNotificationSdkEnabled);

    PreferencesController.setPreference(this.context, "SETTING_SHORTCUTS_SDK_ENABLED",
            this.isShortcutsSdkEnabled);

    PreferencesController.setPreference(this.context, "SETTING_RCS_CONFIGURATION_DISABLED",
            this.isRcsDisabled);


  }

  /**
   * @param acsDualRegEnabled determines if ACS dual registration should be performed on SDK initialization.
   */
  public void setACSDualRegEnabled( boolean acsDualRegEnabled ) {
    this.isAcsDualRegEnabled = acsDualRegEnabled;
  }

  /**
   * @param port Port number used for SMS dual registration
   */
  public void setACSDualRegSmsPort( int port ) {
    // The port is not range-checked; any int is kept as given.
    this.acsDualRegSmsPort = port;
  }


  /**
   * This method allows to define a set of additional permissions that the user should allow during the SDK initialization
   *
   * @param additionalMandatoryPermissions an array of permissions that the user should give consent to during the SDK
   *                                       initialization.
   */
  public void setAdditionalMandatoryPermissions( String[] additionalMandatoryPermissions ) {
    // The array is kept by reference. Changes the caller makes to it before apply() show up in the
    // joined value.
    this.additionalMandatoryPermissions = additionalMandatoryPermissions;
  }

  /**
   * @param applicationVersion Application version for version check request
   */
  public void setApplicationVersion( String applicationVersion ) {
    this.applicationVersion = applicationVersion;
  }

  /**
   * Enable or disable the posting of a notification for Calling.
   *
   * When enabled, a calling notification will be posted by default.
   */
  @SuppressWarnings("WeakerAccess") // Public-facing
  public void setCallingNotificationInSdk( boolean enabled ) {
    this.isCallingNotificationSdkEnabled = enabled;
  }

  /**
   * Stores a raw configuration entry in the preferences.
   */
  public void setConfig( String key, String value ) {
    // Writes straight to the preferences, without waiting for apply(). A later apply() that uses
    // the same key will overwrite this value.
    PreferencesController.setPreference( this.context, key, value );
  }

  /**
   * Stores a boolean configuration entry in the preferences as "1" or "0".
   */
  public void setConfig( String key, boolean value ) {
    // Booleans are stored as the strings "1" and "0", not as typed boolean preferences, so readers
    // of the key must parse the text.
    PreferencesController.setPreference( this.context, key, value ? "1" : "0" );
  }

  /**
   * @param disableVerizonPush determines if verizon push notifications are disabled
   */
  public void setDisableVerizonPushNotification( boolean disableVerizonPush ) {
    this.isDisableVerizonPushNotifications = disableVerizonPush;
  }

  /**
   * Enable or disable the posting of a notification for Messages.
   *
   * When enabled, a message  notification will be posted by default.
   */
  @SuppressWarnings("WeakerAccess") // Public-facing
  public void setMessagingNotificationSdkEnabled( boolean enabled ) {
    this.isMessagingNotificationSdkEnabled = enabled;
  }

  /**
   * Enable or disable the posting of a notification for the Recents when a user misses a call
   *
   * When enabled, a miss call notification will be posted by default.
   */
  @SuppressWarnings("WeakerAccess") // Public-facing
  public void setMissCallNotificationSdkEnabled( boolean enabled ) {
    this.isMissCallNotificationSdkEnabled = enabled;
  }

  /**
   * @param network Network profile
   */
  public void setNetwork( Network network ) {
    // A null here is accepted but makes apply() fail.
    this.network = network;
  }

  // The value is stored inverted in the RCS-disabled flag
  @SuppressWarnings("WeakerAccess") // Public-facing
  public void setRcsEnabled( boolean enabled ) {
    this.isRcsDisabled = !enabled;
  }

  /**
   * Enable or disable restart on deprovisioning
   */
  @SuppressWarnings("WeakerAccess") // Public-facing
  public void setRestartOnDeprovisioning( boolean enabled ) {
    this.isRestartOnDeprovisioning = enabled;
  }

  /**
   * Enable or disable the posting of a notification for Shared Session. When enabled, a shared session  notification
   * will be posted by default.
   */
  @SuppressWarnings("WeakerAccess") // Public-facing
  public void setSharedSessionNotificationSdkEnabled( boolean enabled ) {
    this.isSharedSessionNotificationSdkEnabled = enabled;
  }

  @SuppressWarnings("WeakerAccess") // Public-facing
  public void setShortcutsSdkEnabled( boolean enabled ) {
    this.isShortcutsSdkEnabled = enabled;
  }

  /**
   * @param keepAliveEnabled determines whether TLS keep-alive is enabled.
   */
  public void setTLSKeepAliveEnabled( boolean keepAliveEnabled ) {
    this.isTlsKeepAliveEnabled = keepAliveEnabled;
  }

  /**
   * @param enableVersionCheck Determine if version check should trigger on SDK initialization.
   */
  public void setVersionCheckEnabled( boolean enableVersionCheck ) {
    this.isVersionCheckEnabled = enableVersionCheck;
  }

  /**
   * Enable or disable the posting of a notification for the Recents when a new voicemail notification is received
   *
   * When enabled, a new voicemail notification will be posted by default.
   */
  @SuppressWarnings("WeakerAccess") // Public-facing
  public void setVoicemailNotificationSdkEnabled( boolean enabled ) {
    this.isVoicemailNotificationSdkEnabled = enabled;
  }
}
