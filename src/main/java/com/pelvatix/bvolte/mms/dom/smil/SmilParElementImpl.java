/*
 * Slide element with the tag "par". Its setDur override makes the base's protected duration setter
 * public, so 4 seconds is written as dur="4000ms".
 */
package com.pelvatix.bvolte.mms.dom.smil;

import lib.smil.dom.elements.SmilParElement;

/**
 * A "par" element: one slide.
 */
public class SmilParElementImpl extends SmilElementImpl implements SmilParElement {

    public SmilParElementImpl() {
        super("par");
    }

    @Override
    public void setDur(float dur) {
        super.setDur(dur);
    }
}
