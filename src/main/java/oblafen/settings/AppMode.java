/*
 * Two app modes with numeric codes, built either from a settings string or from a stored code.
 */
package oblafen.settings;

import android.text.TextUtils;
import android.util.SparseArray;

public enum AppMode {
    OTT(1),
    ENHANCED(2);

    public static String STR_APP_MODE_OTT = "ott";
    public static String STR_APP_MODE_ENHANCED = "enhanced";

    private static SparseArray<AppMode> map = new SparseArray<>();
    static {
        for (AppMode appMode : AppMode.values()) {
            map.put(appMode.code, appMode);
        }
    }

    public int code;

    AppMode(int code) {
        this.code = code;
    }

    /**
     * Only an exact "enhanced" yields ENHANCED; null, "ott" and any other string yield OTT.
     */
    public static AppMode create(String settingAppMode) {
        if (TextUtils.equals(settingAppMode, STR_APP_MODE_ENHANCED)) {
            return ENHANCED;
        }
        return OTT;
    }

    /**
     * Overloads the built-in valueOf(String); a code other than 1 or 2 finds nothing in the
     * SparseArray and returns null.
     */
    public static AppMode valueOf(int appModeCode) {
        return map.get(appModeCode);
    }
}
