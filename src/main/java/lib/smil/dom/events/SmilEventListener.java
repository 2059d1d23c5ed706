/*
 * Has a single abstract method, so a lambda can implement it.
 */
package lib.smil.dom.events;

/**
 * Hears the SMIL events of the elements it is added to (the slide and media models of a message).
 */
public interface SmilEventListener {

    void handleEvent(SmilEvent event);
}
