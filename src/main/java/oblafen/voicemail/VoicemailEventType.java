/*
 * Whether an entry, attachment or greeting was added, updated or deleted.
 */
package oblafen.voicemail;

public enum VoicemailEventType
{
      ADD
    , UPDATE
    , DELETE
}
