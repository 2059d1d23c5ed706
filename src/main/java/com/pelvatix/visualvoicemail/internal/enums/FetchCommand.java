/*
 * Holds IMAP FETCH data-item templates, each with a short output label and, for templates
 * containing a placeholder, the placeholder token a caller must replace. No substitution happens
 * in this enum: PART_BODY's value stays "BODY.PEEK[__PART__]" until a caller replaces "__PART__",
 * for example with "2" to get "BODY.PEEK[2]". The BODY.PEEK form lets IMAP fetch content without
 * setting the \Seen flag.
 */
package com.pelvatix.visualvoicemail.internal.enums;

/**
 * @exclude
 */
public enum FetchCommand {
    /**
     * The third argument is null for templates that have nothing to fill in, so getReplaceValue
     * must be null-checked before it is used.
     */
    FLAGS("FLAGS", "Flags", null),
    FLAGS_HEADERS("FLAGS BODY.PEEK[HEADER]", "FlagsHeaders", null),
    CERTAIN_HEADERS("BODY.PEEK[HEADER.FIELDS (__HEADERS__)]", "CertainHeaders", "__HEADERS__"),
    BODY("BODY.PEEK[TEXT]", "Body", null),
    FLAGS_HEADERS_BODY("FLAGS BODY.PEEK[]", "FlagsHeadersBody", null),
    PART_HEADERS("BODY.PEEK[__PART__.MIME]", "PartHeaders", "__PART__"),
    PART_BODY("BODY.PEEK[__PART__]", "PartBody", "__PART__");
    
    /**
     * These two constants equal the replaceValue strings of the entries below, so callers can
     * substitute without holding a particular constant.
     */
    public static final String REPLACE_HEADERS  = "__HEADERS__";
    public static final String REPLACE_PART = "__PART__";

    private String value;
    private String outputValue;
    private String replaceValue;
    
    private FetchCommand(String value, String outputValue, String replaceValue) {
        this.value = value;
        this.outputValue = outputValue;
        this.replaceValue = replaceValue;
    }
    
    public String getOutputValue() {
        return outputValue;
    }
    
    public String getReplaceValue() {
        return replaceValue;
    }

    public String getValue() {
        return value;
    }
    
    /**
     * Returns the raw template, placeholder included, not the output label.
     */
    public String toString() {
        return value;
    }
    
    /**
     * Matches only unfilled templates: create("BODY.PEEK[__PART__]") returns PART_BODY, but a
     * filled command such as "BODY.PEEK[2]" or an output label such as "PartBody" returns null, as
     * does a null input.
     */
    public static FetchCommand create(String value) {
        FetchCommand fetchCommand = null;
        if (null != value) {
            if (value.equals(FLAGS.value)) {
                fetchCommand = FLAGS;
            }
            else if (value.equals(FLAGS_HEADERS.value)) {
                fetchCommand = FLAGS_HEADERS;
            }
            else if (value.equals(CERTAIN_HEADERS.value)) {
                fetchCommand = CERTAIN_HEADERS;
            }
            else if (value.equals(BODY.value)) {
                fetchCommand = BODY;
            }
            else if (value.equals(FLAGS_HEADERS_BODY.value)) {
                fetchCommand = FLAGS_HEADERS_BODY;
            }
            else if (value.equals(PART_HEADERS.value)) {
                fetchCommand = PART_HEADERS;
            }
            else if (value.equals(PART_BODY.value)) {
                fetchCommand = PART_BODY;
            }
        }
        return fetchCommand;
    }
}
