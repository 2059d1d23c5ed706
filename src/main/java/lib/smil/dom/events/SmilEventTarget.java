/*
 * Pairs listener registration and removal with dispatch. Listeners are keyed by event type and the
 * capture flag, so a removal has to pass the same three values that were used when the listener
 * was added.
 */
package lib.smil.dom.events;

/**
 * A SMIL element that events are dispatched to, calling the listeners added for their type.
 */
public interface SmilEventTarget {

    /**
     * @param useCapture true to hear the event on its way down to a child, false on the element itself
     */
    void addEventListener(String type, SmilEventListener listener, boolean useCapture);

    void removeEventListener(String type, SmilEventListener listener, boolean useCapture);

    /**
     * Calls the listeners of the event's type.
     *
     * @return true when a listener was called
     */
    boolean dispatchEvent(SmilEvent event);
}
