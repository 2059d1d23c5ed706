/*
 * Builds a static lookup from SPC error codes to user-readable messages taken from string
 * resources. The map stays empty until init runs, so any lookup before then finds nothing.
 */
package oblafen.provisioning;

import android.content.Context;

import com.meldevo.nexosmodel.R;

import java.util.HashMap;

public class SPCErrorCode {
    public static HashMap<String, String> SPC_CLIENT_READABLE_ERROR_MAP = new HashMap<>();

    /**
     * Each call rewrites all nine keys, so the two formatted entries, ME.VGPSUB.1 and ME.PRID.1,
     * always hold the errorCode from the latest call, filled into their resource templates by
     * String.format.
     */
    public static void init(Context context, String errorCode) {
        SPC_CLIENT_READABLE_ERROR_MAP.put("ME.VL.2", context.getString(R.string.MEVL2));
        SPC_CLIENT_READABLE_ERROR_MAP.put("ME.VGTL.4", context.getString(R.string.MEVGTL4));
        SPC_CLIENT_READABLE_ERROR_MAP.put("ME.VGPSUB.1", String.format(context.getString(R.string.MEVGPSUB1), errorCode));
        SPC_CLIENT_READABLE_ERROR_MAP.put("ME.VGP.2", context.getString(R.string.MEVGP2));
        SPC_CLIENT_READABLE_ERROR_MAP.put("ME.PRID.1", String.format(context.getString(R.string.MEPRID1), errorCode));
        SPC_CLIENT_READABLE_ERROR_MAP.put("ME.VL.3", context.getString(R.string.MEVL3));
        SPC_CLIENT_READABLE_ERROR_MAP.put("ME.VGTKN.1", context.getString(R.string.MEVGTKN1));
        SPC_CLIENT_READABLE_ERROR_MAP.put("ME.VGT.2", context.getString(R.string.MEVGT2));
        SPC_CLIENT_READABLE_ERROR_MAP.put("ME.GPINE.14", context.getString(R.string.MEGPINE14));
    }
}
