package standin.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the engine stand-in ({@link BeamMeToEngine}) for libBeamMeTo: the CAP requests that the
 * client sends to the network (nativeSendCapRequest: an event, its id and its values), kept as
 * the network received them; each one is accepted. (h11)
 */
public final class CapRequests {

    /** One request received: its event, event id and values. */
    public static final class Request {
        public final String event;
        public final String eventId;
        public final Map<String, String> values;

        Request(String event, String eventId, Map<String, String> values) {
            this.event = event;
            this.eventId = eventId;
            this.values = values;
        }
    }

    private static final List<Request> received = new ArrayList<>();

    private CapRequests() {
    }

    static synchronized void reset() {
        received.clear();
    }

    @SuppressWarnings("unchecked")
    static synchronized boolean send(String event, String eventId, Map<?, ?> values) {
        received.add(new Request(event, eventId, values == null ? new HashMap<>() : new HashMap<>((Map<String, String>) values)));
        return true;
    }

    public static synchronized List<Request> received() {
        return new ArrayList<>(received);
    }
}
