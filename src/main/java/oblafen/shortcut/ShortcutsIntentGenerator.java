/*
 * Base class for building shortcut intents, in which every method returns null until a subclass
 * overrides it, so callers must handle a null Intent.
 */
package oblafen.shortcut;

import android.content.Context;
import android.content.Intent;

public abstract class ShortcutsIntentGenerator {

    public Intent generateVisualVoicemailShortcutIntent(Context context) {
        return null;
    };

    public Intent generateCallVoicemailShortcutIntent(Context context) {
        return null;
    };

    public Intent generateComposeShortcutIntent(Context context) {
        return null;
    };
    public Intent generateCallShortcutIntent(Context context) {
        return null;
    }
};
