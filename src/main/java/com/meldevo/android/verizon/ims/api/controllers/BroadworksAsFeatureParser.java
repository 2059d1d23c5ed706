/*
 * Turns an as-feature-event XML document into a list of forwarding events with a SAX handler. Each
 * ForwardingEvent start tag opens an event, the text of its child elements fills forwardingType,
 * forwardTo, forwardStatus and ringCount, and the closing tag appends it. Element names are
 * matched by local name ignoring case, so prefixes and letter case do not matter. Each parse call
 * uses a fresh handler, and any failure is logged and returns null.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import com.meldevo.utils.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class BroadworksAsFeatureParser extends DefaultHandler {
    private final List<BroadworksForwardingEvent> eventList = new ArrayList<BroadworksForwardingEvent>(3);
    private BroadworksForwardingEvent currentForwardingEvent;
    /**
     * Holds only the text since the last tag, because every start and end tag clears it.
     */
    private final StringBuilder text = new StringBuilder(128);


    public static List<BroadworksForwardingEvent> parse(String input) {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // External entities are turned off where the parser supports it, so the document cannot
        // make the parser fetch outside content.
        disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
        disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");

        try {
            SAXParser saxParser = factory.newSAXParser();
            BroadworksAsFeatureParser handler = new BroadworksAsFeatureParser();

            saxParser.parse(new ByteArrayInputStream(input.getBytes()), handler);

            return handler.eventList;

        } catch (Throwable err) {
            // Catching Throwable turns any parse or handler failure into a logged null, which the
            // controller treats as no update.
            Log.printStackTrace(err);
        }

        return null;
    }

    // not every parser implementation knows these features, so failures are ignored
    private static void disableFeature(SAXParserFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void characters(char[] buffer, int start, int length) {
        // SAX may deliver one element's text in several pieces, so they are appended.
        text.append(buffer, start, length);
    }

    @Override
    public void endElement(String namespaceUri, String localName, String qualifiedName) {
        if ("ForwardingEvent".equalsIgnoreCase(localName)) {
            // Child values outside an open event are dropped, and a second ForwardingEvent start
            // before the first closes discards the first.
            if (currentForwardingEvent != null) {
                eventList.add(currentForwardingEvent);
                currentForwardingEvent = null;
            }

        } else if ("forwardingType".equalsIgnoreCase(localName)) {
            if (currentForwardingEvent != null) {
                // forwardingType and forwardTo keep surrounding whitespace; an empty forwardTo
                // becomes null.
                currentForwardingEvent.forwardingType = text.toString();
            }

        } else if ("forwardTo".equalsIgnoreCase(localName)) {
            if (currentForwardingEvent != null) {
                currentForwardingEvent.forwardTo = text.toString();
                if ("".equals(currentForwardingEvent.forwardTo)) {
                    currentForwardingEvent.forwardTo = null;
                }
            }

        } else if ("forwardStatus".equalsIgnoreCase(localName)) {
            if (currentForwardingEvent != null) {
                // Only true, in any case and ignoring surrounding whitespace, gives true; for
                // example " TRUE " is true and 1 is false.
                currentForwardingEvent.forwardStatus = ("true").equalsIgnoreCase(text.toString().trim());
            }

        } else if ("ringCount".equalsIgnoreCase(localName)) {
            if (currentForwardingEvent != null) {
                currentForwardingEvent.ringCount = text.toString().trim();
            }
        }

        text.setLength(0);
    }

    @Override
    public void startElement(String namespaceUri, String localName, String qualifiedName, Attributes attrList) {
        if ("ForwardingEvent".equalsIgnoreCase(localName)) {
            currentForwardingEvent = new BroadworksForwardingEvent();
        }

        text.setLength(0);
    }
}
