/*
 * Region element whose setters write position, size and fit as string attributes, so left 0 and
 * width 320 become left="0" and width="320". Each setter overwrites any value parsed from a
 * message.
 */
package com.pelvatix.bvolte.mms.dom.smil;

import lib.smil.dom.elements.SmilRegionElement;

/**
 * A "region" element of the layout.
 */
public class SmilRegionElementImpl extends SmilElementImpl implements SmilRegionElement {

    public SmilRegionElementImpl() {
        super("region");
    }

    @Override
    public void setLeft(int left) {
        setAttribute("left", String.valueOf(left));
    }

    @Override
    public void setTop(int top) {
        setAttribute("top", String.valueOf(top));
    }

    @Override
    public void setWidth(int width) {
        setAttribute("width", String.valueOf(width));
    }

    @Override
    public void setHeight(int height) {
        setAttribute("height", String.valueOf(height));
    }

    @Override
    public void setFit(String fit) {
        // fit is stored as given. A null fit is kept as a null value, which the serializer writes
        // as fit="".
        setAttribute("fit", fit);
    }
}
