package oblafen.telephony;

import android.util.SparseArray;

/**
 * Describes the codec types available
 */
public enum CodecType {

    /** Codec type is not available */
    CODEC_TYPE_NONE(0),

    /** Codec type AMR */
    CODEC_TYPE_AMR(1),

    /** Codec type AMRWB */
    CODEC_TYPE_AMRWB(2),

    /** Codec type H264 */
    CODEC_TYPE_H264(3);

    public int code;

    private static SparseArray<CodecType> map = new SparseArray<CodecType>();

    static{
        for(CodecType status : CodecType.values())
        {
            map.put(status.code, status);
        }
    }

    private CodecType(int code) { this.code = code; }

    /**
     * Returns null for codes outside 0 to 3.
     */
    public static CodecType valueOf(int code){
        return map.get(code);
    }
}
