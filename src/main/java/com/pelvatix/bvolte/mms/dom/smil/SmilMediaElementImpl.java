/*
 * Media element that stores its source and duration as attributes. It keeps its region both as an
 * object and as a "region" attribute holding that region's id.
 */
package com.pelvatix.bvolte.mms.dom.smil;

import lib.smil.dom.elements.SmilMediaRegionElement;
import lib.smil.dom.elements.SmilRegionElement;

/**
 * A media element (text, img, video, audio, ref, vcard, location); it names its region by id.
 */
public class SmilMediaElementImpl extends SmilElementImpl implements SmilMediaRegionElement {
    private SmilRegionElement mRegion;

    public SmilMediaElementImpl(String tagName) {
        super(tagName);
    }

    @Override
    public String getSrc() {
        return getAttribute("src");
    }

    @Override
    public void setSrc(String src) {
        setAttribute("src", src);
    }

    @Override
    public void setDur(float dur) {
        super.setDur(dur);
    }

    @Override
    public SmilRegionElement getRegion() {
        return mRegion;
    }

    @Override
    public void setRegion(SmilRegionElement region) {
        // region must not be null, since its id is read next. If the region's id changes later,
        // this attribute keeps the old value.
        mRegion = region;
        setAttribute("region", region.getId());
    }
}
