/*
 * Parses SMIL XML with a SAX parser into a SmilDocumentImpl. A stack of open elements mirrors the
 * nesting. Each start tag creates an element through the document, copies its attributes, attaches
 * it to the element on top of the stack (or makes it the root when the stack is empty) and pushes
 * it. Each end tag pops. Text between tags is dropped, since characters is not overridden, and the
 * root's tag must be "smil" once parsing ends.
 */
package com.pelvatix.bvolte.mms.dom.smil.parser;

import com.pelvatix.bvolte.mms.dom.smil.SmilDocumentImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import lib.smil.dom.elements.SmilDocument;
import lib.smil.dom.elements.SmilElement;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the SMIL part of a message into a {@link SmilDocument}.
 */
public class SmilXmlParser {

    /**
     * @throws SAXException when the data is not XML or its root is not "smil"
     */
    public SmilDocument parse(InputStream in) throws IOException, SAXException, ParserConfigurationException {
        final SmilDocumentImpl document = new SmilDocumentImpl();
        final Deque<SmilElement> open = new ArrayDeque<SmilElement>();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // External entities are switched off so that nothing outside the stream is read while
        // parsing.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.newSAXParser().parse(in, new DefaultHandler() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Any entity the parser still asks for resolves to empty input instead of being
                // loaded.
                return new InputSource(new StringReader(""));
            }

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // The qualified name is used, so a prefixed tag such as "s:par" becomes a plain
                // element with that tag, not a par element.
                SmilElement element = document.createElement(qName);
                for (int i = 0; i < attributes.getLength(); i++) {
                    element.setAttribute(attributes.getQName(i), attributes.getValue(i));
                }
                if (open.isEmpty()) {
                    // Well-formed XML has a single top-level element, so this sets the root once
                    // per parse.
                    document.appendChild(element);
                } else {
                    open.peek().appendChild(element);
                }
                open.push(element);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                open.pop();
            }
        });
        SmilElement root = document.getDocumentElement();
        // This check runs after the whole stream has been parsed; a root named, for example,
        // "html" is rejected here.
        if (root == null || !"smil".equals(root.getTagName())) {
            throw new SAXException("Not a SMIL document: " + root);
        }
        return document;
    }
}
