/*
 * Typed setters for the presentation's overall width, height and background colour string.
 */
package lib.smil.dom.elements;

/**
 * The size and background of the whole presentation.
 */
public interface SmilRootLayoutElement extends SmilElement {

    void setWidth(int width);

    void setHeight(int height);

    void setBackgroundColor(String color);
}
