/*
 * Reads a device-list XML document into a list of devices with a SAX handler. Each accessDevice
 * start tag opens a device, and the text of its child elements fills name, level, type, the public
 * and private identities and the location flag. The closing accessDevice tag appends the device in
 * document order. Local names are compared ignoring case, and a failed parse logs the error and
 * returns null.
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

public class BroadworksDeviceListParser extends DefaultHandler {

    private final List<BroadworksDevice> deviceList = new ArrayList<BroadworksDevice>(3);
    /**
     * Non-null only between an accessDevice start and end tag; child values seen while it is null
     * are dropped.
     */
    private BroadworksDevice currentDevice;
    private final StringBuilder text = new StringBuilder(128);


    public static List<BroadworksDevice> parse(String input) {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // Disabling external entities where supported keeps the parser from loading outside
        // content named in the document.
        disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
        disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");

        try {
            SAXParser saxParser = factory.newSAXParser();

            BroadworksDeviceListParser handler = new BroadworksDeviceListParser();

            saxParser.parse(new ByteArrayInputStream(input.getBytes()), handler);

            // A document without accessDevice elements returns an empty list, not null; the
            // controller treats both as no devices.
            return handler.deviceList;

        } catch (Throwable err) {
            Log.printStackTrace(err);
        }

        return null;
    }

    // not every parser implementation knows these features, so failures are ignored
    private static void disableFeature(SAXParserFactory factory, String feature) {
        try {
            // A parser that rejects a feature throws here, and the factory then keeps its own
            // setting for it.
            factory.setFeature(feature, false);
        } catch (Exception ignored) {
        }
    }

    /*******************************************************************************************************************
     SAX Handlers
     ******************************************************************************************************************/

    public void characters(char[] buffer, int start, int length) {
        // Text of one element can arrive in several calls, so pieces accumulate until the next tag
        // clears the buffer.
        text.append(buffer, start, length);
    }

    public void endElement(String namespaceUri, String localName, String qualifiedName) {

        if ("accessDevice".equalsIgnoreCase(localName)) {
            if (currentDevice != null) {
                // A device is kept only once its closing tag is seen; the controller then decides
                // between one device and several by the list size.
                deviceList.add(currentDevice);
                currentDevice = null;
            }

        } else if ("deviceName".equalsIgnoreCase(localName)) {
            if (currentDevice != null) {
                // Name, level and type keep surrounding whitespace, while the identities and the
                // location flag are trimmed.
                currentDevice.name = text.toString();
            }

        } else if ("deviceLevel".equalsIgnoreCase(localName)) {
            if (currentDevice != null) {
                currentDevice.level = text.toString();
            }

        } else if ("deviceType".equalsIgnoreCase(localName)) {
            if (currentDevice != null) {
                currentDevice.type = text.toString();
                "true".equalsIgnoreCase(text.toString().trim());
            }

        } else if ("devicePublicIdentity".equalsIgnoreCase(localName)) {
            if (currentDevice != null) {
                currentDevice.publicIdentity = text.toString().trim();
            }

        } else if ("devicePrivateIdentity".equalsIgnoreCase(localName)) {
            if (currentDevice != null) {
                currentDevice.privateIdentity = text.toString().trim();
            }

        } else if ("locationEnabled".equalsIgnoreCase(localName)) {
            if (currentDevice != null) {
                // Only the text true, ignoring case and surrounding whitespace, enables location;
                // anything else, including an empty element, gives false.
                currentDevice.locationEnabled = ("true").equalsIgnoreCase(text.toString().trim());
            }
        }

        text.setLength(0);
    }

    public void startElement(String namespaceUri, String localName, String qualifiedName, Attributes atts) {
        if ("accessDevice".equalsIgnoreCase(localName)) {
            currentDevice = new BroadworksDevice();
        }

        text.setLength(0);
    }
}
