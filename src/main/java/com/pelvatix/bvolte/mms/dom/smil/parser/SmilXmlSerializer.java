/*
 * Serializes the element tree depth-first from the document root. Each element writes its tag and
 * its attributes in stored order. It then writes either a self-closing end when it has no
 * children, or its children followed by a closing tag. No XML declaration, whitespace or text
 * content is ever written.
 */
package com.pelvatix.bvolte.mms.dom.smil.parser;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import lib.smil.dom.elements.SmilDocument;
import lib.smil.dom.elements.SmilElement;

/**
 * Writes a {@link SmilDocument} as XML, in UTF-8. Attribute values are written as they are: the
 * builder of the document escapes the sources it sets.
 */
public class SmilXmlSerializer {

    private SmilXmlSerializer() {
    }

    /**
     * Errors of the stream are not reported: the output then ends early.
     */
    public static void serialize(SmilDocument document, OutputStream out) {
        try {
            // The writer is flushed but not closed, so out stays open and remains the caller's to
            // close.
            Writer writer = new OutputStreamWriter(out, "UTF-8");
            // A document with no root writes nothing.
            if (document.getDocumentElement() != null) {
                write(document.getDocumentElement(), writer);
            }
            writer.flush();
        } catch (IOException e) {
            // output ends here
        }
    }

    private static void write(SmilElement element, Writer writer) throws IOException {
        writer.write('<');
        writer.write(element.getTagName());
        for (Map.Entry<String, String> attribute : element.getAttributes().entrySet()) {
            writer.write(' ');
            writer.write(attribute.getKey());
            writer.write("=\"");
            // A null value is written as an empty attribute, e.g. fit="".
            writer.write(attribute.getValue() != null ? attribute.getValue() : "");
            writer.write('"');
        }
        // For example, a par with no children is written as <par dur="5000ms"/>.
        if (element.getChildNodes().isEmpty()) {
            writer.write("/>");
            return;
        }
        writer.write('>');
        for (SmilElement child : element.getChildNodes()) {
            write(child, writer);
        }
        writer.write("</");
        writer.write(element.getTagName());
        writer.write('>');
    }
}
