package oblafen.multimdn;

import android.text.TextUtils;

import androidx.annotation.ColorInt;

import java.io.Serializable;

/**
 * Entry representing a single MDN in client.
 */
public class MDNEntry implements Serializable {

    private static final String TAG = "MDNEntry";

    /**
     * Row id in the backing database; it plays no part in equality.
     */
    private int rowId;

    private String normalizedNumber;

    private String displayMdn;

    private String oblafenClientUUID;

    private String name;

    private MDNState state;

    private MDNPhoneType type;

    private boolean selected;

    /**
     * Packed ARGB colour value, as the ColorInt annotation requires.
     */
    @ColorInt
    private int color;

    private MDNActivationState activationState;

    /**
     * Stores arguments as given with no validation; any reference may be null.
     */
    public MDNEntry(
            int rowId,
            String oblafenId,
            String normalizedNumber,
            String displayMdn,
            String name,
            MDNPhoneType type,
            int color,
            boolean selected,
            MDNState state,
            MDNActivationState activationState) {

        this.rowId = rowId;
        this.oblafenClientUUID = oblafenId;
        this.normalizedNumber = normalizedNumber;
        this.displayMdn = displayMdn;
        this.name = name;
        this.type = type;
        this.color = color;
        this.selected = selected;
        this.state = state;
        this.activationState = activationState;
    }


    @Override
    public boolean equals(Object obj) {
        // Entries are equal only by normalized number, so two rows with the same number match even
        // if name, state or selection differ. Two null numbers also count as equal.
        return obj != null && obj instanceof MDNEntry
                ? TextUtils.equals(this.normalizedNumber, ((MDNEntry) obj).normalizedNumber)
                : false;
    }

    /**
     * Returns the MDNActivationState state of the MDN entry
     *
     * @return MDNActivationState enum
     */
    public MDNActivationState getActivationState() {
        return activationState;
    }

    /**
     * Returns color associated with the MDN.
     *
     * @return color integer.
     */
    public int getColor() {
        return color;
    }

    /**
     * Returns the MDN in display format.
     *
     * @return MDN display string
     */
    public String getDisplayMdn() {
        return displayMdn;
    }

    /**
     * Returns the display name of the MDN
     *
     * @return String containing display name of the MDN
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the id of MDN
     *
     * @return oblafen Id for the MDN
     */
    public String getOblafenClientUUID() {
        return oblafenClientUUID;
    }

    /**
     * Returns the actual normalized number string of the MDN
     *
     * @return normalized MDN number
     */
    public String getNormalizedNumber() {
        return normalizedNumber;
    }

    /**
     * Returns the stored row ID of the MDN in database
     *
     * @return int rowId of MDN
     */
    public int getRowId() {
        return rowId;
    }

    /**
     * Returns state whether the current MDN is enabled
     *
     * @return MDNState enum depends on whether its enabled
     */
    public MDNState getState() {
        return state;
    }

    /**
     * Returns the type of MDN Work, Mobile Home etc
     *
     * @return MDNPhoneType type
     */
    public MDNPhoneType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Must agree with equals, which compares only the normalized number. With a null number
        // this falls back to identity hash, yet equals treats any two null-number entries as
        // equal, so hashed collections may keep both.
        return normalizedNumber != null ? normalizedNumber.hashCode() : super.hashCode();
    }

    /**
     * Returns if MDN is the current selected MDN
     *
     * @return true if this MDN is selected
     */
    public boolean isSelected() {
        return selected;
    }

    @Override
    public String toString() {
        // Leaves out colour, state and selection; only identifying fields are printed.
        return "name=" + name +", oblafenClientId=" + oblafenClientUUID + ", normalizedNumber=" + normalizedNumber;
    }

}
