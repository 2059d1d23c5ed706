/*
 * Generic SMIL element that keeps its tag, its attributes in insertion order, its children in
 * append order, and event listeners per type. The id and the typed setters of subclasses are
 * stored as ordinary attributes, so the serializer writes them out with the rest. The listener map
 * is guarded by the instance lock. Dispatch copies the list under that lock and calls the
 * listeners outside it, so a listener may add or remove listeners without affecting the current
 * dispatch.
 */
package com.pelvatix.bvolte.mms.dom.smil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lib.smil.dom.elements.SmilElement;
import lib.smil.dom.events.SmilEvent;
import lib.smil.dom.events.SmilEventListener;
import lib.smil.dom.events.SmilEventTarget;

/**
 * An element of a {@link SmilDocumentImpl}; the elements of the other SMIL types extend it.
 */
public class SmilElementImpl implements SmilElement, SmilEventTarget {
    private final String mTagName;
    /**
     * LinkedHashMap keeps the order in which attributes were first set, which is the order the
     * serializer writes them; setting a name again replaces its value in place.
     */
    private final Map<String, String> mAttributes = new LinkedHashMap<String, String>();
    private final List<SmilElement> mChildren = new ArrayList<SmilElement>();
    /** Listeners by event type; those added for capture are not called for the element's own events. */
    private final Map<String, List<SmilEventListener>> mListeners = new LinkedHashMap<String, List<SmilEventListener>>();

    public SmilElementImpl(String tagName) {
        mTagName = tagName;
    }

    @Override
    public String getTagName() {
        return mTagName;
    }

    @Override
    public String getId() {
        return getAttribute("id");
    }

    @Override
    public void setId(String id) {
        setAttribute("id", id);
    }

    @Override
    public String getAttribute(String name) {
        return mAttributes.get(name);
    }

    @Override
    public void setAttribute(String name, String value) {
        mAttributes.put(name, value);
    }

    @Override
    public Map<String, String> getAttributes() {
        // This is a read-only view over the live map, not a copy, so later setAttribute calls show
        // through it.
        return Collections.unmodifiableMap(mAttributes);
    }

    @Override
    public SmilElement appendChild(SmilElement child) {
        mChildren.add(child);
        return child;
    }

    @Override
    public List<SmilElement> getChildNodes() {
        // Read-only view over the live list; callers must add children through appendChild.
        return Collections.unmodifiableList(mChildren);
    }

    /**
     * A duration in seconds, written in ms: 1.5 becomes "1500ms".
     */
    protected void setDur(float dur) {
        // The cast truncates toward zero: 2.5 gives "2500ms" and 1.0005 gives "1000ms".
        setAttribute("dur", Integer.toString((int) (dur * 1000)) + "ms");
    }

    @Override
    public synchronized void addEventListener(String type, SmilEventListener listener, boolean useCapture) {
        if (useCapture) {
            return;
        }
        List<SmilEventListener> listeners = mListeners.get(type);
        if (listeners == null) {
            listeners = new ArrayList<SmilEventListener>();
            mListeners.put(type, listeners);
        }
        // A listener already registered for the type is not added twice, so it runs once per
        // dispatch.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void removeEventListener(String type, SmilEventListener listener, boolean useCapture) {
        List<SmilEventListener> listeners = mListeners.get(type);
        if (listeners != null) {
            // useCapture is not consulted here, since capture listeners are never stored.
            listeners.remove(listener);
        }
    }

    @Override
    public boolean dispatchEvent(SmilEvent event) {
        List<SmilEventListener> listeners;
        synchronized (this) {
            List<SmilEventListener> l = mListeners.get(event.getType());
            listeners = l != null ? new ArrayList<SmilEventListener>(l) : Collections.<SmilEventListener>emptyList();
        }
        // The target is set before any listener runs, so every handler sees this element as the
        // target.
        event.setTarget(this);
        for (SmilEventListener listener : listeners) {
            listener.handleEvent(event);
        }
        // True only when at least one listener was called; a type with no listeners gives false.
        return !listeners.isEmpty();
    }

    @Override
    public String toString() {
        return "<" + mTagName + " " + mAttributes + ">";
    }
}
