package oblafen.vma;

/**
 * Listener callback that listens for SDK sync events
 */
public interface VmaSyncListener {
    void onSyncStarted(VmaSyncType type);
    /**
     * type is a raw int here, not a VmaSyncType; use VmaSyncType.valueOf to map it.
     */
    void onSyncProgressUpdate(int type, int progressStep, int totalSteps);
    void onSyncCompleted(VmaSyncType type);
    void onSyncFailure(int reason);
}
