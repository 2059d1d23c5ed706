/*
 * Builds the SMIL presentation document for an MMS message, either from the parts of a PDU body or
 * from an edited slideshow model. For a received body, getDocument looks for an application/smil
 * part and parses it unless shouldCreateDocument asks for a fresh document. It falls back to the
 * body-based createSmilDocument when no part exists or parsing yields null. That builder packs
 * parts into par slides, starting a new slide once a slide holds media and text or a second media
 * item arrives, with location vCards placed ahead of their image. The slideshow-based builder
 * copies layout, regions, timing and media, and registers each slide and media model as a listener
 * for the SMIL events of its element.
 */
package com.pelvatix.bvolte.mms.model;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.mms.ContentType;
import com.pelvatix.bvolte.mms.dom.smil.SmilDocumentImpl;
import com.pelvatix.bvolte.mms.dom.smil.parser.SmilXmlParser;
import com.pelvatix.bvolte.mms.dom.smil.parser.SmilXmlSerializer;
import com.pelvatix.bvolte.mms.drm.VZDrmWrapper;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.pelvatix.bvolte.mms.pdu.PduPersister;
import com.pelvatix.vcard.android.syncml.pim.vcard.ContactStruct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import lib.smil.dom.events.SmilEventTarget;
import lib.smil.dom.elements.SmilDocument;
import lib.smil.dom.elements.SmilElement;
import lib.smil.dom.elements.SmilLayoutElement;
import lib.smil.dom.elements.SmilMediaElement;
import lib.smil.dom.elements.SmilParElement;
import lib.smil.dom.elements.SmilRegionElement;
import lib.smil.dom.elements.SmilMediaRegionElement;
import lib.smil.dom.elements.SmilRootLayoutElement;

public class SmilHelper {
    public static final int CONTENT_TYPE_AUDIO = 3;
    public static final int CONTENT_TYPE_IMAGE = 1;
    public static final int CONTENT_TYPE_LOCATION = 5;
    public static final int CONTENT_TYPE_LOCATION_IMAGE = 6;
    public static final int CONTENT_TYPE_TEXT = 0;
    public static final int CONTENT_TYPE_VCARD = 7;
    public static final int CONTENT_TYPE_VIDEO = 2;
    /**
     * This is the same text as the literal that createSmilDocument checks image content locations
     * against, to find the picture of a shared location.
     */
    public static final String LOCATION_IMG_PREFIX = "location";
    public static final String LOCATION_VCARD_PREFIX = "VCARD_";

    /**
     * The class offers only static helpers, so no instances are made.
     */
    private SmilHelper() {
    }

    /**
     * Registers the media model on its SMIL element for the four playback events, with the capture
     * flag false. The slideshow builder calls this after appending the element to its par.
     */
    static void addMediaElementEventListeners(SmilEventTarget smilEventTarget, MediaModel mediaModel) {
        smilEventTarget.addEventListener("SmilMediaStart", mediaModel, false);
        smilEventTarget.addEventListener("SmilMediaEnd", mediaModel, false);
        smilEventTarget.addEventListener("SmilMediaPause", mediaModel, false);
        smilEventTarget.addEventListener("SmilMediaSeek", mediaModel, false);
    }

    /**
     * Every par starts with an 8-second duration and is appended to the end of the body, so the
     * body element must already be in the document. Both builders append body before their first
     * call, and the slideshow builder then overwrites the duration for each slide.
     */
    private static SmilParElement addPar(SmilDocument smilDocument) {
        SmilParElement smilParElement = (SmilParElement) smilDocument.createElement("par");
        smilParElement.setDur(8.0f);
        smilDocument.getBody().appendChild(smilParElement);
        return smilParElement;
    }

    /**
     * This is the slide counterpart of addMediaElementEventListeners: the slide model hears the
     * start and end of its par.
     */
    static void addParElementEventListeners(SmilEventTarget smilEventTarget, SlideModel slideModel) {
        smilEventTarget.addEventListener("SmilSlideStart", slideModel, false);
        smilEventTarget.addEventListener("SmilSlideEnd", slideModel, false);
    }

    /**
     * The source is XML-escaped before it is stored, so a location such as a&b.jpg becomes
     * a&amp;b.jpg. A null source throws from escapeXML.
     */
    private static SmilMediaElement createMediaElement(String tag, SmilDocument smilDocument, String src) {
        SmilMediaElement smilMediaElement = (SmilMediaElement) smilDocument.createElement(tag);
        smilMediaElement.setSrc(escapeXML(src));
        return smilMediaElement;
    }

    /**
     * Builds a document from the raw parts in two passes. The first pass collects the formatted
     * location text of every location vCard and, when reorder is set, copies the parts and records
     * where the vCard and images sit. The second pass walks the possibly reordered parts and fills
     * par slides. When reorder is false, the input body is used as is and no part moves.
     */
    private static SmilDocument createSmilDocument(Context context, PduBody pduBody, boolean reorder) {
        PduBody orderedPduBody = pduBody;
        int partsNum = pduBody.getPartsNum();
        if (reorder) {
            orderedPduBody = new PduBody();
        }
        HashMap<PduPart, String> locationStrings = new HashMap<>();
        Log2.d(SmilHelper.class, "createSmilDocument: reorder = " + reorder + ", pduBody = " + pduBody);
        int locationVcardIndex = -1;
        int locationImgIndex = -1;
        int firstImgIndex = -1;
        // Copies keep the input order one to one, so index i here is also the index of the same
        // part in orderedPduBody. With several location vCards or location images, the last of
        // each wins.
        for (int i = 0; i < partsNum; i++) {
            PduPart part = pduBody.getPart(i);
            String isoString = PduPersister.toIsoString(part.getContentType());
            String locationString = getLocationString(context, part, isoString);
            if (locationString != null) {
                locationStrings.put(part, locationString);
                if (reorder) {
                    orderedPduBody.addPart(part);
                    locationVcardIndex = i;
                }
            } else if (reorder) {
                if (ContentType.isImageType(isoString)) {
                    if (firstImgIndex < 0) {
                        firstImgIndex = i;
                    }
                    if (PduPersister.toIsoString(part.getContentLocation()).startsWith("location")) {
                        locationImgIndex = i;
                    }
                }
                orderedPduBody.addPart(part);
            }
        }
        Log2.d(SmilHelper.class, "createSmilDocument: locationVcard = " + locationVcardIndex + ", locationImg = " + locationImgIndex + ", firstImg = " + firstImgIndex);
        // Move the location vCard in front of its image (or the first image).
        if (locationVcardIndex >= 0) {
            if (locationImgIndex < 0) {
                locationImgIndex = firstImgIndex;
            }
            // The vCard only moves backward. Example: parts text(0), img(1), vcard(2) give
            // locationImgIndex 1 < 2; removing index 2 and inserting at 1 yields text, vcard, img.
            // A vCard already ahead of the image stays put, and nothing moves without reorder,
            // since locationVcardIndex then stays -1.
            if (locationImgIndex >= 0 && locationImgIndex < locationVcardIndex) {
                orderedPduBody.addPart(locationImgIndex, orderedPduBody.removePart(locationVcardIndex));
            }
        }
        if (reorder) {
            Log2.d(SmilHelper.class, "createSmilDocument: orderedPduBody = " + orderedPduBody);
        }
        SmilDocumentImpl smilDocumentImpl = new SmilDocumentImpl();
        // The skeleton is smil with the SMIL 2.0 namespace, a head holding an empty layout, and a
        // body. The first par is added right away, so a body with no parts still yields one empty
        // 8-second slide.
        SmilElement smilElement = smilDocumentImpl.createElement("smil");
        smilElement.setAttribute("xmlns", "http://www.w3.org/2001/SMIL20/Language");
        smilDocumentImpl.appendChild(smilElement);
        SmilElement headElement = smilDocumentImpl.createElement("head");
        smilElement.appendChild(headElement);
        headElement.appendChild((SmilLayoutElement) smilDocumentImpl.createElement("layout"));
        smilElement.appendChild(smilDocumentImpl.createElement("body"));
        SmilParElement par = addPar(smilDocumentImpl);
        if (partsNum != 0) {
            boolean hasAddressText = false;
            boolean hasMedia = false;
            boolean hasText = false;
            boolean hasLocation = false;
            for (int i = 0; i < partsNum; i++) {
                // A new par starts once the current one holds both media and text. All three flags
                // describe only the current par.
                if (par == null || hasMedia && hasText) {
                    par = addPar(smilDocumentImpl);
                    hasMedia = false;
                    hasText = false;
                    hasLocation = false;
                }
                PduPart pduPart = orderedPduBody.getPart(i);
                String contentType = new String(pduPart.getContentType());
                if (ContentType.isDrmType(contentType)) {
                    // For DRM parts, the wrapper supplies the content type used for layout in
                    // place of the DRM type.
                    contentType = VZDrmWrapper.getInstance(context).getContentType(contentType, pduPart);
                }
                boolean isPlainText = contentType.equals("text/plain");
                // Plain text, XHTML (compared case-insensitively) and HTML all become text
                // elements. Every other type goes through the media branches.
                if (!isPlainText && !contentType.equalsIgnoreCase("application/vnd.wap.xhtml+xml") && !contentType.equals("text/html")) {
                    String generateLocation;
                    String tag;
                    if (ContentType.isImageType(contentType)) {
                        // An image may share a par with a preceding location element but not with
                        // other media. hasMedia needs no reset here, since it is set again below.
                        if (hasMedia) {
                            par = addPar(smilDocumentImpl);
                            hasText = false;
                            hasLocation = false;
                        }
                        generateLocation = pduPart.generateLocation();
                        tag = "img";
                    } else if (ContentType.isVideoType(contentType)) {
                        // Unlike images, video and audio also refuse a par that already holds a
                        // location.
                        if (hasMedia || hasLocation) {
                            par = addPar(smilDocumentImpl);
                            hasText = false;
                            hasLocation = false;
                        }
                        generateLocation = pduPart.generateLocation();
                        tag = "video";
                    } else if (ContentType.isAudioType(contentType)) {
                        if (hasMedia || hasLocation) {
                            par = addPar(smilDocumentImpl);
                            hasText = false;
                            hasLocation = false;
                        }
                        generateLocation = pduPart.generateLocation();
                        tag = "audio";
                    } else {
                        // Non-vCard types that reach this point are skipped with no element. The
                        // SMIL part itself is skipped without a warning.
                        if (!isVcardTextType(contentType)) {
                            if (!contentType.equals("application/smil")) {
                                Log2.warn(SmilHelper.class, "createSmilDocument: unsupported media type " + contentType);
                            }
                            continue;
                        }
                        if (hasMedia || hasLocation) {
                            par = addPar(smilDocumentImpl);
                            hasMedia = false;
                            hasText = false;
                            hasLocation = false;
                        }
                        // A location vCard becomes a location element that does not set hasMedia,
                        // so the image moved after it in the first pass can join the same par.
                        if (locationStrings.containsKey(pduPart)) {
                            par.appendChild(createMediaElement("location", smilDocumentImpl, pduPart.generateLocation()));
                            hasLocation = true;
                            continue;
                        }
                        generateLocation = pduPart.generateLocation();
                        tag = "vcard";
                    }
                    par.appendChild(createMediaElement(tag, smilDocumentImpl, generateLocation));
                    hasMedia = true;
                } else {
                    SmilMediaElement textElement = createMediaElement("text", smilDocumentImpl, pduPart.generateLocation());
                    String text;
                    boolean appendText;
                    // Only plain text in a par with a location is checked, and only until one
                    // address text is found; hasAddressText is not reset for later pars. A null
                    // text from TextModel.getText skips the check, and the text is kept.
                    if (hasLocation && isPlainText && !hasAddressText && (text = TextModel.getText(pduPart)) != null) {
                        String trimmedText = text.trim();
                        // Check whether this text is the address of a shared location.
                        for (String locationString : locationStrings.values()) {
                            hasAddressText = trimmedText.equals(locationString);
                            if (hasAddressText) {
                                break;
                            }
                        }
                        // The address text is dropped only when the par already has text.
                        // Location, "Hi", then the address gives two text-free outcomes for the
                        // address: it is dropped. Location then the address alone keeps the
                        // address as the par's text.
                        appendText = !(hasText && hasAddressText);
                        Log2.d(SmilHelper.class, "createSmilDocument: hasAddressText = " + hasAddressText + ", hasText = " + hasText + ", text = " + text + ", locationStrings = " + locationStrings.values());
                    } else {
                        appendText = true;
                    }
                    if (appendText) {
                        par.appendChild(textElement);
                        hasText = true;
                    }
                }
            }
        }
        // Serialization here only feeds the debug log; the document itself is returned.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        SmilXmlSerializer.serialize(smilDocumentImpl, byteArrayOutputStream);
        Log2.d(SmilHelper.class, "createSmilDocument: " + byteArrayOutputStream.toString());
        return smilDocumentImpl;
    }

    private static SmilDocument createSmilDocument(SlideshowModel slideshowModel, Context context) {
        Log2.d(SmilHelper.class, "createSmilDocument: slideShowModel = " + slideshowModel);
        // Layout and slides both come from the slideshow returned by rebuildSlideShow, not from
        // the argument.
        SlideshowModel rebuildSlideShow = SlideshowModel.rebuildSlideShow(slideshowModel, context);
        SmilDocumentImpl smilDocumentImpl = new SmilDocumentImpl();
        SmilElement smilElement = smilDocumentImpl.createElement("smil");
        smilDocumentImpl.appendChild(smilElement);
        SmilElement headElement = smilDocumentImpl.createElement("head");
        smilElement.appendChild(headElement);
        SmilLayoutElement smilLayoutElement = (SmilLayoutElement) smilDocumentImpl.createElement("layout");
        headElement.appendChild(smilLayoutElement);
        SmilRootLayoutElement smilRootLayoutElement = (SmilRootLayoutElement) smilDocumentImpl.createElement("root-layout");
        LayoutModel layout = rebuildSlideShow.getLayout();
        smilRootLayoutElement.setWidth(layout.getLayoutWidth());
        smilRootLayoutElement.setHeight(layout.getLayoutHeight());
        String backgroundColor = layout.getBackgroundColor();
        if (!TextUtils.isEmpty(backgroundColor)) {
            smilRootLayoutElement.setBackgroundColor(backgroundColor);
        }
        smilLayoutElement.appendChild(smilRootLayoutElement);
        // Region elements are built for every region model but kept aside. setRegion appends one
        // to the layout only when the first media element uses it, so the layout lists root-layout
        // first and then regions in order of first use.
        ArrayList<RegionModel> regions = layout.getRegions();
        ArrayList<SmilRegionElement> arrayList = new ArrayList<>();
        for (RegionModel regionModel : regions) {
            SmilRegionElement smilRegionElement = (SmilRegionElement) smilDocumentImpl.createElement("region");
            smilRegionElement.setId(regionModel.getRegionId());
            smilRegionElement.setLeft(regionModel.getLeft());
            smilRegionElement.setTop(regionModel.getTop());
            smilRegionElement.setWidth(regionModel.getWidth());
            smilRegionElement.setHeight(regionModel.getHeight());
            smilRegionElement.setFit(regionModel.getFit());
            arrayList.add(smilRegionElement);
        }
        smilElement.appendChild(smilDocumentImpl.createElement("body"));
        // These flags record whether the Text and Image regions are already in the layout. Images
        // and video share imageRegionSet, since both use the Image region.
        boolean textRegionSet = false;
        boolean imageRegionSet = false;
        for (SlideModel next : rebuildSlideShow) {
            SmilParElement addPar = addPar(smilDocumentImpl);
            // Slide duration is held in milliseconds and SMIL dur in seconds, so 5000 becomes 5.0,
            // replacing the default of 8 set by addPar.
            addPar.setDur(((float) next.getDuration()) / 1000.0f);
            addParElementEventListeners((SmilEventTarget) addPar, next);
            for (MediaModel mediaModel : next.getMedia()) {
                String src = mediaModel.getSrc();
                SmilMediaElement smilMediaElement;
                if (mediaModel instanceof TextModel) {
                    TextModel textModel = (TextModel) mediaModel;
                    // Empty or null text produces no element and no listeners.
                    if (TextUtils.isEmpty(textModel.getText())) {
                        Log2.d(SmilHelper.class, "createSmilDocument: empty text part ignored: " + textModel.getSrc());
                        continue;
                    }
                    smilMediaElement = createMediaElement("text", smilDocumentImpl, src);
                    textRegionSet = setRegion((SmilMediaRegionElement) smilMediaElement, arrayList, smilLayoutElement, "Text", textRegionSet);
                } else if (mediaModel instanceof ImageModel) {
                    smilMediaElement = createMediaElement("img", smilDocumentImpl, src);
                    imageRegionSet = setRegion((SmilMediaRegionElement) smilMediaElement, arrayList, smilLayoutElement, "Image", imageRegionSet);
                } else if (mediaModel instanceof VideoModel) {
                    smilMediaElement = createMediaElement("video", smilDocumentImpl, src);
                    imageRegionSet = setRegion((SmilMediaRegionElement) smilMediaElement, arrayList, smilLayoutElement, "Image", imageRegionSet);
                } else {
                    // Audio, location and vCard elements get no region. Any other media type is
                    // logged and skipped.
                    if (mediaModel instanceof AudioModel) {
                        smilMediaElement = createMediaElement("audio", smilDocumentImpl, src);
                    } else if (mediaModel instanceof LocationModel) {
                        smilMediaElement = createMediaElement("location", smilDocumentImpl, src);
                    } else if (mediaModel instanceof VCardModel) {
                        smilMediaElement = createMediaElement("vcard", smilDocumentImpl, src);
                    } else {
                        Log2.d(SmilHelper.class, "createSmilDocument: unsupported media: " + mediaModel);
                        continue;
                    }
                }
                int begin = mediaModel.getBegin();
                if (begin != 0) {
                    // begin is written in whole seconds by integer division, so 1500 ms becomes
                    // "1" and fractions of a second are dropped.
                    smilMediaElement.setAttribute("begin", String.valueOf(begin / 1000));
                }
                int duration = mediaModel.getDuration();
                // A zero duration leaves dur unset. Otherwise milliseconds become fractional
                // seconds, so 2500 gives 2.5.
                if (duration != 0) {
                    smilMediaElement.setDur(((float) duration) / 1000.0f);
                }
                addPar.appendChild(smilMediaElement);
                // Listeners are registered only for elements that were appended to the par.
                addMediaElementEventListeners((SmilEventTarget) smilMediaElement, mediaModel);
            }
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        SmilXmlSerializer.serialize(smilDocumentImpl, byteArrayOutputStream);
        Log2.d(SmilHelper.class, "createSmilDocument: " + byteArrayOutputStream.toString());
        return smilDocumentImpl;
    }

    /**
     * "&" is replaced first so the ampersands in later entities are not escaped again: "a<b"
     * becomes "a&lt;b". These are regex replaces, and a null text throws.
     */
    public static String escapeXML(String text) {
        return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
    }

    /**
     * A linear search by exact, case-sensitive id. Each region must have a non-null id, since
     * equals is called on it. Returns null when no region matches.
     */
    private static SmilRegionElement findRegionElementById(ArrayList<SmilRegionElement> arrayList, String id) {
        for (SmilRegionElement next : arrayList) {
            if (next.getId().equals(id)) {
                return next;
            }
        }
        return null;
    }

    /**
     * Returns the first part whose content type is exactly application/smil, or null if none. The
     * match is case-sensitive, unlike the check in shouldCreateDocument.
     */
    public static PduPart findSmilPart(PduBody pduBody) {
        for (int i = 0; i < pduBody.getPartsNum(); i++) {
            PduPart part = pduBody.getPart(i);
            if ("application/smil".equals(PduPersister.toIsoString(part.getContentType()))) {
                return part;
            }
        }
        return null;
    }

    /**
     * A vCard part, by its content type in either spelling ("text/x-vCard", "text/vcard").
     */
    private static boolean isVcardTextType(String contentType) {
        // A null type gives false.
        return "text/x-vcard".equalsIgnoreCase(contentType) || "text/vcard".equalsIgnoreCase(contentType);
    }

    /**
     * A parsed SMIL part is used only when one exists and shouldCreateDocument declines to build.
     * A part whose data is null or fails to parse also falls back to building from the parts.
     */
    public static SmilDocument getDocument(Context context, PduBody pduBody, boolean reorder) {
        SmilDocument smilDocument;
        PduPart findSmilPart = findSmilPart(pduBody);
        if (findSmilPart == null || shouldCreateDocument(pduBody)) {
            smilDocument = null;
        } else {
            smilDocument = getSmilDocument(findSmilPart);
        }
        if (smilDocument == null) {
            return createSmilDocument(context, pduBody, reorder);
        }
        return smilDocument;
    }

    public static SmilDocument getDocument(SlideshowModel slideshowModel, Context context) {
        // Always builds fresh from the model; no stored SMIL is consulted.
        return createSmilDocument(slideshowModel, context);
    }

    /**
     * Only vCard parts whose parsed contact carries a location yield text, formatted by
     * LocationModel. createSmilDocument keys parts by this text and compares message text against
     * it to find the address.
     */
    private static String getLocationString(Context context, PduPart pduPart, String contentType) {
        if (isVcardTextType(contentType)) {
            ContactStruct contact = LocationModel.getContact(context, pduPart.getDataUri(), pduPart.getData(), pduPart.getCharset());
            if (!(contact == null || contact.getVZWLocation() == null)) {
                return LocationModel.getFormattedMsg(contact);
            }
        }
        return null;
    }

    /**
     * Any exception while parsing is logged and turns into null, which lets getDocument build a
     * document instead. The serialized copy is only for the log.
     */
    private static SmilDocument getSmilDocument(PduPart pduPart) {
        try {
            byte[] data = pduPart.getData();
            if (data != null) {
                Log2.d(SmilHelper.class, "getSmilDocument: parsing: " + new String(data));
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                SmilDocument parse = new SmilXmlParser().parse(byteArrayInputStream);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                SmilXmlSerializer.serialize(parse, byteArrayOutputStream);
                Log2.d(SmilHelper.class, "getSmilDocument: " + byteArrayOutputStream.toString());
                return validate(parse);
            }
        } catch (Exception e) {
            Log2.warn(SmilHelper.class, "getSmilDocument: error parsing " + new String(pduPart.getData()), e);
        }
        return null;
    }

    /**
     * Replaces the five entities in a fixed order, &amp; first, so "a&lt;b" becomes "a<b". These
     * are regex replaces, and a null text throws.
     */
    public static String removeEscapeChar(String text) {
        return text.replaceAll("&amp;", "&").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"").replaceAll("&apos;", "'");
    }

    /**
     * Returns true once the region is attached to the element. The region joins the layout only
     * when regionSet is false; a missing region id returns false.
     */
    private static boolean setRegion(SmilMediaRegionElement smilMediaRegionElement, ArrayList<SmilRegionElement> arrayList, SmilLayoutElement smilLayoutElement, String regionId, boolean regionSet) {
        SmilRegionElement findRegionElementById = findRegionElementById(arrayList, regionId);
        if (findRegionElementById == null) {
            return false;
        }
        smilMediaRegionElement.setRegion(findRegionElementById);
        // Later elements with the same region id get the same region object without the layout
        // being touched.
        if (!regionSet) {
            smilLayoutElement.appendChild(findRegionElementById);
        }
        return true;
    }

    // A new document is built when a vCard is present or the parts fit into a single slide.
    private static boolean shouldCreateDocument(PduBody pduBody) {
        // Counts the slides the parts would need, starting at one, using its own packing rules.
        int partsNum = pduBody.getPartsNum();
        boolean hasMedia = false;
        boolean hasText = false;
        int slideCount = 1;
        boolean createDocument = false;
        for (int i = 0; i < partsNum; i++) {
            String isoString = PduPersister.toIsoString(pduBody.getPart(i).getContentType());
            // A slide holding both media and text is closed before the next part is counted.
            if (hasMedia && hasText) {
                slideCount++;
                hasMedia = false;
                hasText = false;
            }
            if (isVcardTextType(isoString)) {
                createDocument = true;
                break;
            }
            if (!isoString.equalsIgnoreCase("application/smil")) {
                if (!ContentType.isImageType(isoString) && !ContentType.isAudioType(isoString) && !ContentType.isVideoType(isoString)) {
                    if (!ContentType.isTextType(isoString)) {
                        Log2.warn(SmilHelper.class, "Unsupported media type " + isoString);
                        // Each unsupported type adds a slide by itself.
                        slideCount++;
                    } else if (!hasText) {
                        hasText = true;
                    } else {
                        // A second text adds a slide and marks it full, so the following part adds
                        // another. Text, text, image counts 3.
                        slideCount++;
                        hasMedia = true;
                        hasText = true;
                    }
                } else if (!hasMedia) {
                    hasMedia = true;
                } else {
                    // A second media item adds a slide and clears both flags, so image, image,
                    // text counts 2.
                    slideCount++;
                    hasMedia = false;
                    hasText = false;
                }
            }
        }
        Log2.d(SmilHelper.class, "shouldCreateDocument: createDocument = " + createDocument + ", slideCount = " + slideCount);
        // Example: image then text stays at one slide, so a new document is built. Image, text,
        // image counts 2, so getDocument parses the existing SMIL part instead.
        return createDocument || slideCount <= 1;
    }

    /**
     * Returns its argument unchanged, so getSmilDocument's result is the parsed document itself.
     */
    private static SmilDocument validate(SmilDocument smilDocument) {
        return smilDocument;
    }
}
