/*
 * Typed setters for a region's pixel box (left, top, width, height) and its fit mode, which is
 * passed as a string.
 */
package lib.smil.dom.elements;

/**
 * A region of the layout, in pixels, with how its media fit in it ("meet", "fill", "hidden"...).
 */
public interface SmilRegionElement extends SmilElement {

    void setLeft(int left);

    void setTop(int top);

    void setWidth(int width);

    void setHeight(int height);

    void setFit(String fit);
}
