/*
 * Kinds of server connection event: sync begin, sync end, error, or unknown.
 */
package oblafen.voicemail;

public enum VoicemailConnectionEventType
{
      UNKNOWN
    , SYNCH_BEGIN
    , SYNCH_END
    , ERROR
}
