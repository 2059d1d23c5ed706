/*
 * One callback per kind of item, each with its own argument type; an implementer must define all
 * three, even those it ignores.
 */
package com.pelvatix.visualvoicemail.api.events;

/**
 * Receives each voicemail, greeting and attachment added, updated or deleted in the store.
 */
public interface IVoicemailManagement {

  void onVoicemailManagementAttachmentEvent(VoicemailManagementAttachmentEventArgs eventArgs);

  void onVoicemailManagementGreetingEvent(VoicemailManagementGreetingEventArgs eventArgs);

  void onVoicemailManagementMessageEvent(VoicemailManagementMessageEventArgs eventArgs);
}
