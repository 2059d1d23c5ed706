/*
 * The head's layout element, fixed to the tag "layout" and holding nothing beyond what the base
 * element keeps.
 */
package com.pelvatix.bvolte.mms.dom.smil;

import lib.smil.dom.elements.SmilLayoutElement;

/**
 * The "layout" element of the head.
 */
public class SmilLayoutElementImpl extends SmilElementImpl implements SmilLayoutElement {

    public SmilLayoutElementImpl() {
        super("layout");
    }
}
