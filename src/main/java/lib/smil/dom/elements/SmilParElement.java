package lib.smil.dom.elements;

/**
 * One slide: the media elements shown together.
 */
public interface SmilParElement extends SmilElement {

    /**
     * @param dur duration in seconds
     */
    void setDur(float dur);
}
