/*
 * Declares the document-level entry points: creating elements by tag name, setting and reading the
 * root, and typed access to the head, body and layout sections.
 */
package lib.smil.dom.elements;

/**
 * A SMIL document: its root element ("smil", holding "head" and "body") and the factory of its
 * elements.
 */
public interface SmilDocument {

    /**
     * Makes an element of the type the tag asks for (par, a media tag, layout, root-layout, region).
     */
    SmilElement createElement(String tagName);

    /**
     * Sets the root element.
     */
    SmilElement appendChild(SmilElement root);

    /**
     * @return the root element, or null before it is set
     */
    SmilElement getDocumentElement();

    SmilElement getHead();

    SmilElement getBody();

    SmilLayoutElement getLayout();
}
