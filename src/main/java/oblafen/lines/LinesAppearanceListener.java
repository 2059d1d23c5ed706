package oblafen.lines;

/**
 * listener that listen for lines appearance changes (color, avatar photo...etc).
 */
public interface LinesAppearanceListener {
    /**
     * invoked when one or all lines appearance changes.
     */
    void onLinesAppearanceUpdated();
}
