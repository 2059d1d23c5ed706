/*
 * Pairs each DTMF key with an integer code and the character it sends, and finds a key by its
 * code.
 */
package oblafen.mmtel;

import java.util.HashMap;
import java.util.Map;

/**@hide*/
public enum DTMFKey {
    DTMF_KEY0(0, '0'),
    DTMF_KEY1(1, '1'),
    DTMF_KEY2(2, '2'),
    DTMF_KEY3(3, '3'),
    DTMF_KEY4(4, '4'),
    DTMF_KEY5(5, '5'),
    DTMF_KEY6(6, '6'),
    DTMF_KEY7(7, '7'),
    DTMF_KEY8(8, '8'),
    DTMF_KEY9(9, '9'),
    /**
     * Codes 10 and 11 go to '*' and '#', after the ten digits 0 to 9.
     */
    DTMF_KEY_S(10, '*'),
    DTMF_KEY_P(11, '#');

    public int code;
    public char character;

    /**@hide*/
    DTMFKey(int code, char character) {
        this.code = code;
        this.character = character;
    }

    private static Map<Integer, DTMFKey> map = new HashMap<>();

    static {
        DTMFKey[] values = values();
        for (DTMFKey v : values) {
            map.put(v.code, v);
        }
    }

    /**@hide*/
    public static DTMFKey valueOf(int code) {
        // This looks up only by code, not by character. Any code outside 0 to 11 returns null.
        return map.get(code);
    }
}
