/*
 * Builds and holds a SMIL element tree. createElement maps a tag name, ignoring case, to the
 * matching element class, and appendChild sets the single root. getHead, getBody and getLayout
 * find their parts by walking down from that root. Each lookup takes the first child with the
 * exact tag and gives null when any step is missing.
 */
package com.pelvatix.bvolte.mms.dom.smil;

import lib.smil.dom.elements.SmilDocument;
import lib.smil.dom.elements.SmilElement;
import lib.smil.dom.elements.SmilLayoutElement;

/**
 * A SMIL document held in memory.
 */
public class SmilDocumentImpl implements SmilDocument {
    private SmilElement mRoot;

    @Override
    public SmilElement createElement(String tagName) {
        String tag = tagName.toLowerCase();
        if (tag.equals("par")) {
            return new SmilParElementImpl();
        } else if (tag.equals("text") || tag.equals("img") || tag.equals("video") || tag.equals("audio")
                || tag.equals("ref") || tag.equals("vcard") || tag.equals("location")) {
            return new SmilMediaElementImpl(tag);
        } else if (tag.equals("layout")) {
            return new SmilLayoutElementImpl();
        } else if (tag.equals("root-layout")) {
            return new SmilRootLayoutElementImpl();
        } else if (tag.equals("region")) {
            return new SmilRegionElementImpl();
        }
        // Any other tag, such as smil, head or body, gets the plain element; the lower-cased tag
        // is kept, so "BODY" becomes "body".
        return new SmilElementImpl(tag);
    }

    @Override
    public SmilElement appendChild(SmilElement root) {
        // The root is replaced rather than added to: a second call makes the new element the root.
        mRoot = root;
        return root;
    }

    @Override
    public SmilElement getDocumentElement() {
        return mRoot;
    }

    private static SmilElement child(SmilElement parent, String tag) {
        if (parent != null) {
            for (SmilElement e : parent.getChildNodes()) {
                // The comparison is case-sensitive, but elements made by createElement carry
                // lower-case tags, so "head" and "body" match them.
                if (e.getTagName().equals(tag)) {
                    return e;
                }
            }
        }
        return null;
    }

    @Override
    public SmilElement getHead() {
        return child(mRoot, "head");
    }

    @Override
    public SmilElement getBody() {
        return child(mRoot, "body");
    }

    @Override
    public SmilLayoutElement getLayout() {
        // This is null when there is no head or no layout. createElement gives layout tags a
        // SmilLayoutElementImpl, which is what the cast expects.
        return (SmilLayoutElement) child(getHead(), "layout");
    }
}
