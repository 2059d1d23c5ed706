/*
 * Adds to the generic element a media source and a duration in seconds.
 */
package lib.smil.dom.elements;

/**
 * A media element of a slide (text, img, video, audio, vcard, location): the part it shows.
 */
public interface SmilMediaElement extends SmilElement {

    String getSrc();

    void setSrc(String src);

    /**
     * @param dur duration in seconds
     */
    void setDur(float dur);
}
