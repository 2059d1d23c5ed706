package oblafen.multimdn;

/**
 * Interface to receive callbacks when MDN entries change.
 */
public interface MDNEntryListener {

    /**
     * called when any of the MDN has been updated.
     * @param normalizedNumber return the updated mdn normalized number.
     */
    void onMdnEntryChanged(String normalizedNumber);

    /**
     * Called when the current MdnEntry changes.
     * @param mdnEntry returns the current selected MdnEntry
     */
    void onCurrentMdnEntryChanged(MDNEntry mdnEntry);

}
