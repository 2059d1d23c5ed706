/*
 * Lists product identifier strings as enum constants and looks a string up to get its constant
 * back, through a map filled once when the enum class initializes.
 */
package oblafen.settings;

import java.util.HashMap;
import java.util.Map;

public enum Product {
    VICE_REF_CLIENT("beammeto_verizon_vice"),
    TEST_APP("beammeto_verizon_test_app"),
    V4B_SDK("beammeto_verizon_v4bsdk"),
    VICE_SDK("beammeto_verizon_vicesdk"),
    BUSINESS_DIALER("beammeto_verizon_bd"),
    NOKIA("beammeto_verizon_vice_alu"),
    TAS("beammeto_verizon_tas"),//TAS
    MAVENIR("beammeto_vice_mavenir"),//mavenir
    ONE_TALK("beammeto_verizon_v4b") ,//1talk
    SUMMIT("beammeto_erl_rcs_st_acs");
    
    
    private static Map<String, Product> map = new HashMap<>();

    /**
     * Holds the identifier string passed to the constructor, not the value that name() returns.
     */
    public String name;

    Product(String name) {
        this.name = name;
    }

    static {
        for (Product type : Product.values()) {
            map.put(type.name, type);
        }
    }

    /**
     * Returns null for any string not listed above, and for null.
     */
    public static Product create(String name) {
        return map.get(name);
    }
}
