/*
 * Links a media element to one layout region, which can be read and set.
 */
package lib.smil.dom.elements;

/**
 * A media element shown in a region of the layout.
 */
public interface SmilMediaRegionElement extends SmilMediaElement {

    SmilRegionElement getRegion();

    void setRegion(SmilRegionElement region);
}
