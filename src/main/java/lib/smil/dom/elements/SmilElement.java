/*
 * Declares the generic element contract that the typed SMIL elements extend: a tag and id, string
 * attributes looked up by name, and a child list grown through appendChild.
 */
package lib.smil.dom.elements;

import java.util.List;
import java.util.Map;

/**
 * An element of a SMIL document: a tag, its attributes in the order they were set, and its
 * children.
 */
public interface SmilElement {

    String getTagName();

    String getId();

    void setId(String id);

    /**
     * @return the value, or null when the attribute is not set
     */
    String getAttribute(String name);

    void setAttribute(String name, String value);

    Map<String, String> getAttributes();

    /**
     * Adds the child as the last one and returns it.
     */
    SmilElement appendChild(SmilElement child);

    List<SmilElement> getChildNodes();
}
