/*
 * Root-layout element whose setters store the presentation's size and background color as string
 * attributes named width, height and backgroundColor.
 */
package com.pelvatix.bvolte.mms.dom.smil;

import lib.smil.dom.elements.SmilRootLayoutElement;

/**
 * The "root-layout" element of the layout.
 */
public class SmilRootLayoutElementImpl extends SmilElementImpl implements SmilRootLayoutElement {

    public SmilRootLayoutElementImpl() {
        super("root-layout");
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
    public void setBackgroundColor(String color) {
        // A null color is stored as a null value and written by the serializer as
        // backgroundColor="".
        setAttribute("backgroundColor", color);
    }
}
