package oblafen.telephony;

import android.util.SparseArray;

/**
 * Describes the source from where the codec was loaded from.
 */
public enum CodecSource {

    /** Codec source is not available */
    CODEC_SOURCE_NOT_AVAILABLE(0),

    /** Codec is from the system image */
    CODEC_SOURCE_PLATFORM(1),

    /** Codec was from application's assets */
    CODEC_SOURCE_APK(2),

    /** Codec was from an external source */
    CODEC_SOURCE_EXTERNAL(3);

    public int code;

    private static SparseArray<CodecSource> map = new SparseArray<CodecSource>();

    static{
        for(CodecSource status : CodecSource.values())
        {
            map.put(status.code, status);
        }
    }

    private CodecSource(int code) { this.code = code; }

    /**
     * Returns null for codes outside 0 to 3.
     */
    public static CodecSource valueOf(int code){
        return map.get(code);
    }
}
