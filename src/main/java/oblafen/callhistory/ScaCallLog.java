/*
 * Mutable record of one call, with its line index and appearance state. CallHistoryRecord reads
 * uri, networkDisplayName, sessionId, direction, createdTs and startTs from it to build a history
 * row; getDebug renders all the call fields but phoneNumber as one log line.
 */
package oblafen.callhistory;

public class ScaCallLog {

    public String sessionId;
    public String networkDisplayName;
    public String uri;
    public boolean isVoWifiCall;
    public boolean isVideoActive;
    public long createdTs;
    public long startTs;
    public long endTs;
    public boolean rejected;
    public ScaCallDirection direction;
    public boolean hasBeenActiveOnce;
    public int appearanceState;
    public int lineIndex;
    public String phoneNumber;

    public String getDebug() {
        String debug = "Call: line=" + lineIndex + ", state=" + appearanceState;
        debug += ", uri=" + uri;
        debug += ", sessionId=" + sessionId;
        debug += ", networkDisplayName=" + networkDisplayName;
        debug += ", hasBeenActiveOnce=" + hasBeenActiveOnce;
        debug += ", direction=" + direction;
        debug += ", rejected=" + rejected;
        debug += ", isVideoActive=" + isVideoActive;
        debug += ", createdTs=" + createdTs;
        debug += ", startTs=" + startTs;
        debug += ", endTs=" + endTs;
        debug += ", isVoWifiCall=" + isVoWifiCall;
        return debug;
    }

    /**
     * CallHistoryRecord treats every value other than INCOMING as outgoing, UNKNOWN included.
     */
    public enum ScaCallDirection {
        UNKNOWN, OUTGOING, INCOMING;
    }

}
