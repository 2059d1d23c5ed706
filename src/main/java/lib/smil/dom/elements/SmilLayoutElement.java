package lib.smil.dom.elements;

/**
 * The layout of the head: its root-layout and the regions the media elements are shown in.
 */
public interface SmilLayoutElement extends SmilElement {
}
