package oblafen.voicemail;

/**
 * Simpler listener for just unseen voicemail count
 */
public interface UnseenVoicemailListener
{
    /**
     * @param unseenCount - number of unseen voicemails
     */
    void onVoicemailUnseenCount(int unseenCount);
}
