/*
 * Gives each event a public trigger method that forwards its arguments unchanged to the matching
 * method of VzVisualVoicemailClientHelperBase, and adds no state of its own. The five management
 * triggers always pass 0 as the extra argument those base methods take, while the provisioning and
 * server connection triggers take no such argument. No trigger checks its arguments for null.
 */
package com.pelvatix.visualvoicemail.internal;

import com.pelvatix.visualvoicemail.api.events.ProvisioningEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailManagementAttachmentEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailManagementGreetingEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailManagementMessageEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailServerConnectionEventArgs;

/**
 * Visual voicemail client helper class for the real client. The IMAP tasks have already written
 * the change to the store when they trigger an event, so each trigger only hands the event to the
 * registered handler, on its own callback thread and without delay.
 */
public class VzVisualVoicemailClientHelper extends VzVisualVoicemailClientHelperBase {

  /**
   * The client name goes to the base constructor untouched.
   */
  public VzVisualVoicemailClientHelper(String clientName) {
    super(clientName);
  }

  public void triggerProvisioning(ProvisioningEventArgs provisioningEventArgs) {
    super.onProvisioningEvent(provisioningEventArgs);
  }

  public void triggerVoicemailManagementAttachmentEvent(VoicemailManagementAttachmentEventArgs attachmentEventArgs) {
    super.onVoicemailManagementAttachmentEvent(attachmentEventArgs, 0);
  }

  /**
   * Greeting and attachment arrive together and go to the base in one combined call rather than as
   * two separate events.
   */
  public void triggerVoicemailManagementGreetingAttachmentEvent(VoicemailManagementGreetingEventArgs greetingEventArgs,
                                                                VoicemailManagementAttachmentEventArgs attachmentEventArgs) {
    super.onVoicemailManagementGreetingAttachmentEvent(greetingEventArgs, attachmentEventArgs, 0);
  }

  public void triggerVoicemailManagementGreetingEvent(VoicemailManagementGreetingEventArgs greetingEventArgs) {
    super.onVoicemailManagementGreetingEvent(greetingEventArgs, 0);
  }

  /**
   * The same pairing as the greeting form, for a voicemail and its attachment.
   */
  public void triggerVoicemailManagementMessageAttachmentEvent(VoicemailManagementMessageEventArgs messageEventArgs,
                                                               VoicemailManagementAttachmentEventArgs attachmentEventArgs) {
    super.onVoicemailManagementMessageAttachmentEvent(messageEventArgs, attachmentEventArgs, 0);
  }

  public void triggerVoicemailManagementMessageEvent(VoicemailManagementMessageEventArgs messageEventArgs) {
    super.onVoicemailManagementMessageEvent(messageEventArgs, 0);
  }

  public void triggerVoicemailServerConnection(VoicemailServerConnectionEventArgs serverConnectionEventArgs) {
    super.onVoicemailServerConnectionEvent(serverConnectionEventArgs);
  }
}
