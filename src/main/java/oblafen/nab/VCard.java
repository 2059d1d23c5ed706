/*
 * Holds a contact card as an ordered list of name/value/type fields and converts it to and from
 * vCard text. parse and parseVCardList read text line by line, split each line at its first colon,
 * and hand every property to parseField, which maps the TYPE= parameter to one type code and
 * unescapes the value through parseValue. toString goes the other way: it writes a fixed
 * VERSION:3.0 header, then each field through appendTypes and the cached Field.getSafeValue
 * escaping, then END:VCARD. compareVCards diffs two cards into flagged copies of their fields, and
 * the title methods map type codes to the public label strings, which start as null until
 * assigned.
 */
package oblafen.nab;

import android.content.Context;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class VCard implements Serializable {
    /**
     * Each type code is a distinct power of two (1, 2, 4, ... up to 1 << 17), so a Field's type
     * can be tested bit by bit with isType. parseField sets at most one code per field, and
     * appendTypes and the title methods match one exact code.
     */
    public static final int TYPE_WORK = 1;
    public static final int TYPE_HOME = 2;
    public static final int TYPE_PREF = 8;
    public static final int TYPE_INTERNET = 16;
    private static final long serialVersionUID = 1L;
    public static final String CONTENT_TYPE = "text/v-card";
    public static final String HEADER_VERSION = "VERSION";
    public static final String HEADER_FULL_NAME = "FN";
    public static final String HEADER_NAME = "N";
    public static final String HEADER_ORGANIZATION = "ORG";
    public static final String HEADER_MAILER = "MAILER";
    public static final String HEADER_URL = "URL";
    public static final String HEADER_BIRTHDAY = "BDAY";
    public static final String HEADER_ROLE = "ROLE";
    public static final String HEADER_NICKNAME = "NICKNAME";
    public static final String HEADER_PHOTO = "PHOTO";
    /**
     * The parsers never match this exact header. parse treats any header beginning with PHOTO as a
     * multi-line photo value, and parseField keeps only the part before the first semicolon as the
     * field name.
     */
    public static final String HEADER_PHOTO_JPEG_BASE64 = "PHOTO;ENCODING=BASE64;JPEG";
    public static final String HEADER_EMAIL = "EMAIL";
    public static final String HEADER_ADDRESS = "ADR";
    public static final String HEADER_REV = "REV";
    public static final String HEADER_TELEPHONE = "TEL";
    public static final String HEADER_IMPP = "IMPP";
    public static final String HEADER_X_TWITTER = "X-TWITTER";
    public static final String HEADER_X_FACEBOOK = "X-FACEBOOK";
    public static final String HEADER_X_GOOGLE = "X-GOOGLE";
    public static final String HEADER_X_VCARD_TYPE = "X-VCARD-TYPE";
    public static final String HEADER_X_NATIVE_ID = "X-NATIVE-ID";
    public static final String HEADER_X_IMPU = "X-IMPU";

    /**
     * Tokens written after ";TYPE=" by appendTypes and searched for as substrings by parseField.
     */
    public static final String TYPE_TXT_WORK = "WORK";
    public static final String TYPE_TXT_HOME = "HOME";
    public static final String TYPE_TXT_CELL = "CELL";
    public static final String TYPE_TXT_FAX = "FAX";
    public static final String TYPE_TXT_PAGER = "PAGER";
    public static final String TYPE_TXT_CAR = "CAR";
    public static final String TYPE_TXT_ISDN = "ISDN";
    public static final String TYPE_TXT_VOICE = "VOICE";
    public static final String TYPE_TXT_CUSTOM = "CUSTOM";

    public static final int TYPE_CELL = 4;
    public static final int TYPE_FAX_WORK = 1 << 9;
    public static final int TYPE_FAX_HOME = 1 << 10;
    public static final int TYPE_ISDN = 1 << 11;
    public static final int TYPE_VOICE = 32;
    public static final int TYPE_OTHER = 64;
    public static final int TYPE_CAR = 128;
    public static final int TYPE_COMPANY_MAIN = 256;
    public static final int TYPE_MAIN = 4096;
    public static final int TYPE_OTHER_FAX = 8192;
    public static final int TYPE_PAGER = 1 << 14;

    public static final int TYPE_WORK_MOBILE = 1 << 15;
    public static final int TYPE_WORK_PAGER = 1 << 16;

    public static final int TYPE_CUSTOM = 1 << 17;

    /**
     * OTHER is written for codes that appendTypes has no label for, and MOBILE is read as a
     * synonym for CELL.
     */
    private static final String TYPE_TXT_OTHER = "OTHER";
    private static final String TYPE_TXT_MOBILE = "MOBILE";
    private static final String TYPE_TXT_PREF = "PREF";
    private static final String TYPE_TXT_INTERNET = "INTERNET";

    public static final String TYPE_NAME_DESC_FN = "Full name";
    /**
     * Display labels returned by the getVcard...Title methods. They are instance fields that start
     * as null, so a title method returns null for any label not yet assigned.
     */
    public String TYPE_ROLE_DESC;
    public String TYPE_EMAIL_DESC_WORK;
    public String TYPE_EMAIL_DESC_HOME;
    public String TYPE_EMAIL_DESC_CELL;
    public String TYPE_EMAIL_DESC_OTHER;
    public String TYPE_ADDRESS_DESC_WORK;
    public String TYPE_ADDRESS_DESC_HOME;
    public String TYPE_ADDRESS_DESC_OTHER;
    public String TYPE_TEL_DESC_WORK;
    public String TYPE_TEL_DESC_HOME;
    public String TYPE_TEL_DESC_CELL;
    public String TYPE_TEL_DESC_MAIN;
    public String TYPE_TEL_DESC_PAGER;
    public String TYPE_TEL_DESC_CAR;
    public String TYPE_TEL_DESC_OTHER;
    public String TYPE_TEL_DESC_CUSTOM;
    public String TYPE_ORG_DESC;

    public String TYPE_TEL_DESC_GENERIC;
    public String TYPE_TEL_DESC_FAX;
    public String TYPE_TEL_DESC_FAX_WORK;
    public String TYPE_TEL_DESC_FAX_HOME;
    public String TYPE_TEL_DESC_WORK_PAGE;
    public String TYPE_TEL_DESC_WORK_MOBILE;
    public String TYPE_TEL_DESC_COMPANY_MAIN;

    /**
     * Properties in the order they were read or added; toString writes them in this order. Several
     * fields may share a name, and the getField lookups return the first match.
     */
    private final ArrayList<Field> fields = new ArrayList<>(10);

    /**
     * Writes ";TYPE=" plus one label chosen by exact match on f.type. A combined value such as
     * TYPE_HOME | TYPE_PREF (10) matches no case and is written as OTHER, as are TYPE_OTHER and
     * TYPE_MAIN. Some codes share a label: TYPE_COMPANY_MAIN is written as WORK, and
     * TYPE_OTHER_FAX as plain FAX.
     */
    private void appendTypes(StringBuilder b, Field f) {
        b.append(";TYPE=");
        switch (f.type) {
            case TYPE_VOICE:
                b.append(TYPE_TXT_VOICE);
                break;

            case TYPE_COMPANY_MAIN:
            case TYPE_WORK:
                b.append(TYPE_TXT_WORK);
                break;

            case TYPE_HOME:
                b.append(TYPE_TXT_HOME);
                break;

            case TYPE_CELL:
                b.append(TYPE_TXT_CELL);
                break;

            case TYPE_PREF:
                b.append(TYPE_TXT_PREF);
                break;
            case TYPE_INTERNET:
                b.append(TYPE_TXT_INTERNET);
                break;
            case TYPE_FAX_WORK:
                b.append(TYPE_TXT_WORK).append(',').append(TYPE_TXT_FAX);
                break;
            case TYPE_WORK_MOBILE:
                b.append(TYPE_TXT_WORK).append(',').append(TYPE_TXT_CELL);
                break;
            case TYPE_CAR:
                b.append(TYPE_TXT_CAR);
                break;
            case TYPE_ISDN:
                b.append(TYPE_TXT_ISDN);
                break;
            case TYPE_FAX_HOME:
                b.append(TYPE_TXT_HOME).append(',').append(TYPE_TXT_FAX);
                break;
            case TYPE_OTHER_FAX:
                b.append(TYPE_TXT_FAX);
                break;
            // Falls through into the TYPE_PAGER case, so a work pager is written as "WORK,PAGER",
            // which parseField reads back as TYPE_WORK_PAGER.
            case TYPE_WORK_PAGER:
                b.append(TYPE_TXT_WORK).append(',');
            case TYPE_PAGER:
                b.append(TYPE_TXT_PAGER);
                break;
            case TYPE_CUSTOM:
                b.append(TYPE_TXT_CUSTOM);
                break;
            default:
                b.append(TYPE_TXT_OTHER);
        }
    }


    /**
     * Returns flagged copies describing how vcard1 differs from vcard2; neither card's own list is
     * changed. A field present in both with the same name, type and value produces nothing. A
     * vcard1 field with no field of the same name and type in vcard2 is ADDED, one whose value
     * differs is MODIFIED and carries vcard1's value, and anything in vcard2 left unmatched is
     * REMOVED. For example, TEL type 4 "111" against TEL type 4 "222" yields one MODIFIED TEL
     * "111" and no REMOVED entry.
     */
    public static List<Field> compareVCards(VCard vcard1, VCard vcard2) {

        Log.add("vcard", "vcard1=" + vcard1);
        Log.add("vcard", "vcard2=" + vcard2);
        List<Field> result = new ArrayList<Field>();
        List<Field> fields1 = vcard1.getFields();
        List<Field> fields2 = vcard2.getFields();

        // Working copy of vcard2's fields. Each exact or modified match is struck out, so whatever
        // remains at the end counts as a removal.
        List<Field> localDeleted = new ArrayList<Field>(fields2.size());
        localDeleted.addAll(fields2);

        for (Field field1 : fields1) {
            // List.remove uses Field.equals, which compares type, name and value, and it removes
            // only the first equal entry. Two identical fields in vcard1 therefore consume two
            // entries of vcard2.
            if (!localDeleted.remove(field1)) {
                Field f2 = vcard2.getField(field1.name, field1.type);
                if (f2 == null) {

                    Field f = field1.duplicate();
                    f.diffFlag = Field.FLAG_ADDED;
                    result.add(f);
                } else {
                    if (!field1.value.equals(f2.value)) {

                        Field f = field1.duplicate();
                        f.diffFlag = Field.FLAG_MODIFIED;
                        result.add(f);
                        // Striking out the matched counterpart keeps the modified field from also
                        // being reported as REMOVED.
                        localDeleted.remove(f2);
                    }
                }
            }
        }
        for (Field field2 : localDeleted) {
            Field f = field2.duplicate();
            f.diffFlag = Field.FLAG_REMOVED;
            result.add(f);
        }

        return result;
    }

    /**
     * N and ADR values are lists of components separated by ';'. Their semicolons and backslashes
     * are therefore left unescaped both when writing and when reading.
     */
    private static boolean isStructuredField(String name) {
        return HEADER_NAME.equals(name) || HEADER_ADDRESS.equals(name);
    }

    /**
     * Lines outside a BEGIN:VCARD/END:VCARD block are skipped. A second block in the same text
     * adds its fields to the same card. Returns null only for null input; otherwise it returns a
     * card, which is empty if no block is found.
     */
    public static VCard parse(String vcard) {

        if (vcard == null)
            return null;
        long t = System.currentTimeMillis();
        final VCard result = new VCard();
        BufferedReader reader = new BufferedReader(new StringReader(vcard));
        try {
            String line = reader.readLine();
            StringBuilder photoData = null;
            String header = null;
            String body = null;
            boolean photoFound = false;
            boolean bodyFound = false;
            while (line != null) {
                // Only the first colon splits the line, so a value that contains colons keeps all
                // of them.
                int strIndex = line.indexOf(':');
                // A line with no colon is a continuation line. It is kept only while a photo value
                // is being collected, with one leading folding space removed; otherwise it is
                // dropped.
                if (strIndex < 0) {
                    //Next line of previous header value:
                    if (photoData != null) {
                        if (line.length() > 0 && line.charAt(0) == ' ')
                            line = line.substring(1);
                        photoData.append(line);
                    }
                } else {
                    // A pending photo is closed by the next line that contains a colon. Because
                    // this step runs before the END check, the END:VCARD line itself flushes a
                    // photo that was the last property.
                    if (photoFound) {
                        if (bodyFound)
                            result.fields.add(parseField(header, photoData.toString()));
                        photoData = null;
                        photoFound = false;
                    }
                    header = line.substring(0, strIndex);
                    body = line.substring(strIndex + 1);
                    if (bodyFound) {
                        if ("END".equals(header) && "VCARD".equals(body)) {
                            bodyFound = false;
                        } else {
                            // Any header starting with PHOTO begins collecting image data into a
                            // builder presized to 51200 characters. The field is added only after
                            // the last line of the value has been seen.
                            if (header != null && header.startsWith(HEADER_PHOTO)) {
                                photoData = new StringBuilder(50 * 1024);
                                photoData.append(body);
                                photoFound = true;
                            } else
                                result.fields.add(parseField(header, body));
                        }
                    } else if ("BEGIN".equals(header) && "VCARD".equals(body)) {
                        bodyFound = true;
                    }
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            Log.printStackTrace(e);
        }
        Log.addLog("VCard: parse: duration=", System.currentTimeMillis() - t);
        return result;
    }

    /**
     * Splits "NAME;params" at the first semicolon, and reads the parameters only when they start
     * right there with "TYPE=", so "TEL;PREF;TYPE=HOME" keeps type 0. The tokens are uppercased
     * and tested as substrings in a fixed order, and the first branch that matches picks exactly
     * one code. For example, "TEL;TYPE=work,cell" becomes name TEL with type TYPE_WORK_MOBILE
     * (32768), and "HOME,FAX" becomes TYPE_FAX_HOME because FAX is checked inside the HOME branch.
     */
    public static Field parseField(String header, String value) {
        Field field = new Field();
        int tagEnd = header.indexOf(';');
        if (tagEnd > 0) {
            field.name = header.substring(0, tagEnd);
            String params = header.substring(tagEnd + 1);
            if (params.startsWith("TYPE=")) {
                String types = params.substring(5).toUpperCase().trim();
                if (types.contains(TYPE_TXT_HOME)) {
                    if (types.contains(TYPE_TXT_FAX))
                        field.type |= TYPE_FAX_HOME;
                    else
                        field.type |= TYPE_HOME;
                } else if (types.contains(TYPE_TXT_WORK)) {
                    if (types.contains(TYPE_TXT_FAX))
                        field.type |= TYPE_FAX_WORK;
                    else if (types.contains(TYPE_TXT_CELL)) {
                        field.type |= TYPE_WORK_MOBILE;
                    } else if (types.contains(TYPE_TXT_PAGER)) {
                        field.type |= TYPE_WORK_PAGER;
                    } else if (types.contains(TYPE_TXT_PREF))
                        field.type |= TYPE_COMPANY_MAIN;
                    else
                        field.type |= TYPE_WORK;
                } else if (types.contains(TYPE_TXT_CELL) || types.contains(TYPE_TXT_MOBILE)) {
                    field.type |= TYPE_CELL;
                } else if (types.contains(TYPE_TXT_INTERNET)) {
                    field.type |= TYPE_INTERNET;
                } else if (types.contains(TYPE_TXT_PREF)) {
                    field.type |= TYPE_PREF;
                } else if (types.contains(TYPE_TXT_CUSTOM)) {
                    field.type |= TYPE_CUSTOM;
                } else if (types.contains(TYPE_TXT_PAGER)) {
                    field.type |= TYPE_PAGER;
                } else if (types.contains(TYPE_TXT_CAR)) {
                    field.type |= TYPE_CAR;
                }
                Log.addLog("VCard: parse: header=", header, " | type = ", params, " | field.type = ", field.type,
                        " | t.contains(TYPE_TXT_FAX) = ", types.contains(TYPE_TXT_FAX));
            }
        } else {
            field.name = header;
        }
        // Unescaping depends on the name without parameters, so ADR and N values arrive still in
        // their escaped form.
        field.value = parseValue(field.name, value);
        return field;
    }

    /**
     * Splits only on "\r\n" and has no continuation-line handling, so each property must sit on
     * one line, as toString writes it. The fields between each BEGIN and END go into a fresh card.
     * Null input gives an empty list.
     */
    public static List<VCard> parseVCardList(String vcardsArray, boolean sort, String skipImpu) {
        ArrayList<VCard> result = new ArrayList<VCard>();
        if (vcardsArray == null)
            return result;
        String[] lines = vcardsArray.split("\r\n");
        VCard currentVCard = null;
        for (String line : lines) {

            int strIndex = line.indexOf(':');
            if (strIndex > -1) {
                String header = line.substring(0, strIndex);
                String body = line.substring(strIndex + 1);
                if ("BEGIN".equals(header) && "VCARD".equals(body)) {
                    currentVCard = new VCard();
                } else if ("END".equals(header) && "VCARD".equals(body)) {

                    Field impu = currentVCard.getField(HEADER_X_IMPU);
                    // The card is kept when no skip value is given, when it has no X-IMPU field,
                    // or when its first X-IMPU value differs from skipImpu.
                    if (skipImpu == null || impu == null || !skipImpu.equals(impu.value))
                        result.add(currentVCard);
                    currentVCard = null;
                } else if (currentVCard != null) {
                    currentVCard.fields.add(parseField(header, body));
                }
            }
        }
        // The list is copied to an array, sorted by full name, and copied back. Arrays.sort on
        // objects is stable, so cards with equal names keep their input order.
        if (sort) {
            VCard[] aVcards = result.toArray(new VCard[]{});
            Arrays.sort(aVcards, new VCardComparator());
            result.clear();
            for (VCard card : aVcards) {
                result.add(card);
            }
        }
        return result;
    }

    private static String parseValue(String name, String value) {
        // structured fields keep their escaped semicolons as separators
        if (!isStructuredField(name)) {

            // Escapes written by getSafeValue are undone: "\n" becomes a newline and any other
            // escaped character is kept without its backslash.
            StringBuilder b = new StringBuilder(value.length());
            // For example, the escaped text a\,b\nc comes back as "a,b", then a newline, then "c".
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                // A backslash at the very end has no character after it, so it is kept as is.
                if (c == '\\' && i + 1 < value.length()) {
                    c = value.charAt(++i);
                    if (c == 'n' || c == 'N')
                        c = '\n';
                }
                b.append(c);
            }
            value = b.toString();
        }
        return value;
    }

    /**
     * Each card's text already ends with END:VCARD and CRLF, so the joined result can be fed back
     * to parseVCardList. An empty list gives an empty string.
     */
    public static String serializeList(List<VCard> vcards) {
        StringBuilder vcardsList = new StringBuilder();
        for (VCard vcard : vcards) {
            vcardsList.append(vcard.toString());
        }
        return vcardsList.toString();
    }

    /**
     * Round-trips three values through toString and parse and logs whether each came back
     * unchanged. FN "John;Doe" and the nickname are written with \; and unescaped on read. N,
     * being structured, is written and read as the literal John\;Doe.
     */
    public static void testEscaping() {
        VCard vcard = new VCard();
        vcard.addField(HEADER_NAME, "John\\;Doe");
        vcard.addField(HEADER_FULL_NAME, "John;Doe");
        vcard.addField(HEADER_NICKNAME, "One;Two;Three");

        String vcardBelow = vcard.toString();
        Log.add("VCard: testEscaping: vcardBelow=\n", vcardBelow);
        vcard = parse(vcardBelow);
        String fullName = vcard.getFieldValue(HEADER_FULL_NAME);
        Log.add("VCard: testEscaping: fullName=", fullName, ", equals=", fullName.equals("John;Doe"));

        String nickName = vcard.getFieldValue(HEADER_NICKNAME);
        Log.add("VCard: testEscaping: nickName=", nickName, ", equals=", nickName.equals("One;Two;Three"));

        String name = vcard.getFieldValue(HEADER_NAME);
        Log.add("VCard: testEscaping: name=", name, ", equals=", name.equals("John\\;Doe"));
    }

    /**
     * Replaces the first field with this name, whatever its type, with a new untyped field
     * appended at the end. The replaced property therefore also moves to the end of the output
     * order.
     */
    public void addField(String name, String value) {
        Field f = getField(name);
        if (f != null)
            removeField(f);
        f = new Field();
        f.name = name;
        f.value = value;
        fields.add(f);
    }

    /**
     * Only a field with this exact name and type is replaced; fields of the same name with other
     * types are kept.
     */
    public void addField(String name, String value, int type) {
        Field f = getField(name, type);
        if (f != null)
            removeField(f);
        f = new Field();
        f.name = name;
        f.value = value;
        f.type = type;
        fields.add(f);
    }

    /**
     * Appends the field as is, with no check for an existing field of the same name.
     */
    public void addField(Field field) {
        fields.add(field);
    }

    /**
     * Returns the first field with this name. An exception inside the loop, such as one from a
     * null name, is logged and gives null.
     */
    public Field getField(String name) {
        try {
            for (Field field : fields) {
                if (name.equals(field.name))
                    return field;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return null;
    }

    /**
     * The type must match exactly, so a field typed TYPE_FAX_HOME is not found by TYPE_HOME.
     * Unlike getField(String), exceptions here reach the caller.
     */
    public Field getField(String name, int type) {
        for (Field field : fields) {
            if (type == field.type && name.equals(field.name))
                return field;
        }
        return null;
    }

    public String getFieldValue(String name) {
        Field f = getField(name);
        if (f == null)
            return null;
        return f.value;
    }

    /**
     * Returns the live list, so callers that add or remove entries change this card directly.
     */
    public List<Field> getFields() {
        return fields;
    }

    /**
     * Exact match on the type code. Anything other than TYPE_HOME or TYPE_WORK, including a
     * combination of both, gets the "other" label.
     */
    public String getVcardAddressTitle(int type) {
        switch (type) {
            case TYPE_HOME:
                return TYPE_ADDRESS_DESC_HOME;
            case TYPE_WORK:
                return TYPE_ADDRESS_DESC_WORK;
            default:
                return TYPE_ADDRESS_DESC_OTHER;
        }
    }

    public String getVcardEmailTitle(int type) {
        switch (type) {
            case TYPE_HOME:
                return TYPE_EMAIL_DESC_HOME;
            case TYPE_WORK:
                return TYPE_EMAIL_DESC_WORK;
            case TYPE_CELL:
                return TYPE_EMAIL_DESC_CELL;
            default:
                return TYPE_EMAIL_DESC_OTHER;
        }
    }

    public String getVcardHeaderTitle(String type) {
        if (HEADER_ORGANIZATION.equals(type))
            return TYPE_ORG_DESC;
        if (HEADER_ROLE.equals(type))
            return TYPE_ROLE_DESC;
        return "";
    }

    public String getVcardNameTitle(int type) {
        return TYPE_NAME_DESC_FN;
    }

    /**
     * Maps each telephone code to its label. TYPE_PREF shows as the main-number label, both pager
     * codes share the work-pager label, and unlisted codes such as TYPE_VOICE or TYPE_ISDN fall
     * back to the generic label.
     */
    public String getVcardTelTitle(int type) {
        switch (type) {
            case TYPE_HOME:
                return TYPE_TEL_DESC_HOME;
            case TYPE_FAX_HOME:
                return TYPE_TEL_DESC_FAX_HOME;
            case TYPE_WORK:
                return TYPE_TEL_DESC_WORK;
            case TYPE_WORK_MOBILE:
                return TYPE_TEL_DESC_WORK_MOBILE;
            case TYPE_FAX_WORK:
                return TYPE_TEL_DESC_FAX_WORK;
            case TYPE_CELL:
                return TYPE_TEL_DESC_CELL;
            case TYPE_COMPANY_MAIN:
                return TYPE_TEL_DESC_COMPANY_MAIN;
            case TYPE_PREF:
                return TYPE_TEL_DESC_MAIN;
            case TYPE_OTHER_FAX:
                return TYPE_TEL_DESC_FAX;
            case TYPE_CAR:
                return TYPE_TEL_DESC_CAR;
            case TYPE_OTHER:
                return TYPE_TEL_DESC_OTHER;

            case TYPE_CUSTOM:
                return TYPE_TEL_DESC_CUSTOM;
            case TYPE_PAGER:
            case TYPE_WORK_PAGER:
                return TYPE_TEL_DESC_WORK_PAGE;
            default:
                return TYPE_TEL_DESC_GENERIC;
        }
    }

    /**
     * Removes only the first field with this name; any later fields of the same name remain.
     */
    public void removeField(String name) {
        Field f = getField(name);
        if (f != null)
            removeField(f);
    }

    /**
     * Uses Field.equals, so it removes the first field equal in name, type and value, which may be
     * an earlier duplicate rather than this instance.
     */
    public void removeField(Field field) {
        fields.remove(field);
    }

    /**
     * Changes the first field with this name through setValue, so its cached escaped form is
     * cleared. Returns false and adds nothing when the name is absent.
     */
    public boolean setField(String name, String value) {
        for (Field field : fields) {
            if (name.equals(field.name)) {
                field.setValue(value);
                return true;
            }
        }
        return false;
    }

    /**
     * Copies whatever TYPE_TEL_DESC_GENERIC holds at this moment into the custom label, so the
     * generic label must be set before this call.
     */
    public void setInitVCardString(Context context) {
        TYPE_TEL_DESC_CUSTOM = TYPE_TEL_DESC_GENERIC;
    }

    /**
     * Output always starts with VERSION:3.0, and any stored VERSION field is left out so the
     * header is not written twice; fields with a null value are skipped. For example, a TEL field
     * typed TYPE_WORK_MOBILE with value 555 is written as TEL;TYPE=WORK,CELL:555 followed by CRLF.
     */
    @Override
    public String toString() {

        StringBuilder vcardStr = new StringBuilder();
        vcardStr.append("BEGIN:VCARD\r\n")
                .append("VERSION:3.0\r\n");
        for (Field f : fields) {
            if (f.value != null) {
                if (!HEADER_VERSION.equals(f.name)) {
                    vcardStr.append(f.name);
                    Log.add("vcard : ", "f.name = ", f.name, " | f.type = ", f.type, " | f.getSafeValue() = ",
                            f.getSafeValue(), ", value=", f.value, ", object=", System.identityHashCode(f));
                    // Type 0 means no TYPE parameter at all, so untyped fields round-trip with an
                    // untyped header.
                    if (f.type != 0)
                        appendTypes(vcardStr, f);

                    vcardStr.append(':').
                            append(f.getSafeValue())
                            .append("\r\n");
                }
            }
        }

        vcardStr.append("END:VCARD\r\n");
        return vcardStr.toString();
    }

    /**
     * One property: its name without parameters, its unescaped value, and one type code.
     */
    public static class Field implements Serializable {

        private static final long serialVersionUID = 563740272465853753L;
        /**
         * Set only by compareVCards on the copies it returns; 0 means no diff state.
         */
        public final static byte FLAG_ADDED = 1;
        public final static byte FLAG_REMOVED = 2;
        public final static byte FLAG_MODIFIED = 3;
        public String name;
        public String value;
        public int type;
        public int diffFlag;
        public int rowId;
        /**
         * Cache of getSafeValue's result. It must be cleared whenever value changes, which
         * setValue does but direct assignment to the public value field does not.
         */
        private String escapedValue;

        /**
         * The copy gets name, value, type and diffFlag. rowId stays 0 and the escape cache stays
         * empty, so the copy escapes its value afresh.
         */
        public Field duplicate() {
            Field f = new Field();
            f.name = name;
            f.value = value;
            f.type = type;
            f.diffFlag = diffFlag;
            return f;
        }

        /**
         * When this value is null, any field with a null value counts as equal, whatever its name
         * or type. Otherwise type, name and value must all match.
         */
        @Override
        public boolean equals(Object o) {
            boolean eq = false;
            if (o instanceof Field) {
                Field f2 = (Field) o;
                if (value == null) {
                    eq = f2.value == null;
                } else {
                    eq = type == f2.type && name.equals(f2.name) && value.equals(f2.value);
                }
            }
            return eq;
        }

        /**
         * Turns each ';' component separator of an ADR value into a line break; a null value is
         * returned as null.
         */
        public String formatAsAddress() {
            return value != null ? value.replace(";", "\n") : value;
        }

        /**
         * Returns value ready for inclusion in VCard string.
         * Escapes symbols as follows:
         * \r\n and \n = \n
         * , = \,
         * \ = \\ (kept as is for ADR and N fields)
         * ; = \; (kept as is for ADR and N fields)
         * < = \<
         * > = \>
         *
         * @return the escaped value, or an empty string for an empty value
         */
        public String getSafeValue() {
            if (escapedValue != null)
                return escapedValue;
            String val = value;
            // Null or empty values return "" without filling the cache.
            if (TextUtils.isEmpty(val))
                return "";
            boolean isStructured = isStructuredField(name);
            StringBuilder b = new StringBuilder();
            int len = val.length();
            char c;
            for (int i = 0; i < len; i++) {
                c = val.charAt(i);
                switch (c) {
                    case '\r': //\r\n is newline
                        if (i + 1 < len && val.charAt(i + 1) == '\n') { //skip \r, the following \n is escaped
                            continue;
                        }
                        // A lone carriage return not followed by a newline is copied unescaped.
                        b.append(c);
                        break;
                    case '\n':
                        b.append("\\n");
                        break;
                    case ',':
                        b.append("\\,");
                        break;
                    case '>':
                        b.append('\\');
                        b.append(c);
                        break;
                    // In N and ADR the semicolon separates components, so it is written bare; in
                    // other fields "a;b" becomes a\;b.
                    case ';':
                        if (!isStructured)
                            b.append('\\');
                        b.append(';');
                        break;
                    // Backslashes are doubled only outside structured fields, so an N value
                    // John\;Doe keeps its single backslash and still reads as two components.
                    case '\\':
                        if (isStructured) {
                            b.append(c);
                        } else {
                            b.append("\\\\");
                        }
                        break;
                    // There is no break here: the backslash is appended in this case and the '<'
                    // itself by the default case, giving \<.
                    case '<':
                        b.append('\\');
                    default:
                        b.append(c);
                }
            }
            // For example, "a,b", a newline and "c" become a\,b\nc, and this text is reused until
            // setValue clears it.
            escapedValue = b.toString();
            return escapedValue;
        }

        /**
         * Bit test against the stored code. Since parseField stores a single code,
         * isType(TYPE_HOME) is false for a TYPE_FAX_HOME field, because 1024 has no bit in common
         * with 2.
         */
        public boolean isType(int typeFlag) {
            return (type & typeFlag) != 0;
        }

        /**
         * Clearing the cache makes the next getSafeValue escape the new value.
         */
        public void setValue(String value) {
            this.value = value;
            escapedValue = null;
        }
    }

    /**
     * Orders cards by FN value with String.compareTo, so the order is case-sensitive, with "Zed"
     * before "adam". Cards without an FN field go after all cards that have one.
     */
    public static class VCardComparator implements Comparator<VCard>, Serializable {

        private static final long serialVersionUID = 1L;

        @Override
        public int compare(VCard object1, VCard object2) {
            Field field1 = object1.getField(HEADER_FULL_NAME);
            Field field2 = object2.getField(HEADER_FULL_NAME);
            if (field1 == null) {
                if (field2 == null)
                    return 0;
                else return 1;
            } else if (field2 == null)
                return -1;
            else {
                return field1.value.compareTo(field2.value);
            }
        }

    }

}
