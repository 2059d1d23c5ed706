/*
 * A plain value object: its type is fixed at construction, while its target starts out null and is
 * set by whoever dispatches the event. toString prints only the type.
 */
package lib.smil.dom.events;

/**
 * A timing event of a SMIL presentation (e.g. "SmilSlideStart", "SmilMediaEnd"), sent to the
 * listeners of the element it happens to.
 */
public class SmilEvent {
    private final String mType;
    /**
     * Not final, so setTarget can be called again on the same event; getTarget returns whichever
     * target was set last.
     */
    private SmilEventTarget mTarget;

    public SmilEvent(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    /**
     * The element the event was dispatched to; null until it is dispatched.
     */
    public SmilEventTarget getTarget() {
        return mTarget;
    }

    public void setTarget(SmilEventTarget target) {
        mTarget = target;
    }

    @Override
    public String toString() {
        return mType;
    }
}
