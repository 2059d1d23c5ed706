/*
 * Maps integer codes to uri formats; once the constants exist, the static block fills a
 * SparseArray keyed by code, so valueOf(int) is a lookup.
 */
package oblafen;

import android.util.SparseArray;

/**
 * Uri formats with numeric codes, looked up by code through valueOf(int).
 */
public enum UriFormat
{
    DEFAULT                (0),
    PRESENCE               (1),
    CALL                   (2),
    CAPABILITIES           (3);

    public int code;

    UriFormat(int code)
    {
        this.code = code;
    }

    private static SparseArray<UriFormat> map = new SparseArray<UriFormat>();

    static
    {
        for (UriFormat category : UriFormat.values())
        {
            map.put(category.code, category);
        }
    }

    /**
     * Unlike valueOf(String), this matches by code: 2 yields CALL, while an unmapped code such as
     * 7 yields null.
     */
    public static UriFormat valueOf(int field)
    {
        return map.get(field);
    }

}
