/*
 * Enumerates the networks the app can target, each with a display name and a visibility flag
 * computed once from FlavorConfig flags when the enum initializes. A static map built in the same
 * initializer lets create look a constant up by display name. Helper predicates group the
 * constants into lab networks and a no-restart set, while isNokia reflects the build flavor rather
 * than the constant.
 */
package oblafen.settings;

import com.meldevo.beam.configs.FlavorConfig;

import java.util.HashMap;
import java.util.Map;

public enum Network {

    // production networks
    PRODUCTION("Verizon Production", !FlavorConfig.isNokiaConfig),
    PRODUCTION_VMA("Verizon Production (VMA)", !FlavorConfig.isNokiaConfig && !FlavorConfig.isTasConfig && (FlavorConfig.isVerizonViceRef || FlavorConfig.isVerizonViceSdk)),
    SOUTHLAKE("Verizon Southlake", !FlavorConfig.isNokiaConfig),
    SOUTHLAKE_VMA("Verizon Southlake (VMA)", !FlavorConfig.isNokiaConfig && !FlavorConfig.isTasConfig && (FlavorConfig.isVerizonViceRef || FlavorConfig.isVerizonViceSdk)),

    // labs network
    WALTHAM_DNS("Verizon Waltham (DNS)", !FlavorConfig.isNokiaConfig && !FlavorConfig.isVerizonBusinessClient),
    WALTHAM_IPV4("Verizon Waltham (IPv4)", !FlavorConfig.isNokiaConfig),
    WALTHAM_2_DNS("Verizon Waltham 2 (DNS)", !FlavorConfig.isNokiaConfig && !FlavorConfig.isVerizonBusinessClient),
    WALTHAM_2_IPV4("Verizon Waltham 2 (IPv4)", !FlavorConfig.isNokiaConfig),
    WESTLAKE_DNS("Verizon Westlake (DNS)", !FlavorConfig.isNokiaConfig && !FlavorConfig.isVerizonBusinessClient),
    WESTLAKE_IPV4("Verizon Westlake (IPv4)", !FlavorConfig.isNokiaConfig),

    NOKIA_ALU_01  ("ALU 01 Vzw IOT" , FlavorConfig.isNokiaConfig),
    NOKIA_ALU_02  ("ALU 02 Solution", FlavorConfig.isNokiaConfig),
    NOKIA_ALU_03  ("ALU 03 Capacity", FlavorConfig.isNokiaConfig),
    NOKIA_ALU_04  ("ALU 04 Internet", FlavorConfig.isNokiaConfig),
    NOKIA_ALU_05  ("ALU 05 Custom"  , FlavorConfig.isNokiaConfig),

    ERL_RCS_ST_ACS("Erlang RCS.st ACS", FlavorConfig.isVerizonViceRefTest);

    /**
     * Keyed by display name, not constant name, so create("Verizon Production") returns PRODUCTION
     * while create("PRODUCTION") or any unknown string returns null; all display names are
     * distinct, so no entry is overwritten.
     */
    private static Map<String, Network> map = new HashMap<>();

    static {
        for (Network config : Network.values()) {
            map.put(config.name, config);
        }
    }

    public String name;
    /**
     * Fixed at class initialization; isAvailable exposes it and nothing here changes it.
     */
    private boolean isVisible;

    Network(String name, boolean isVisible) {
        this.name = name;
        this.isVisible = isVisible;
    }

    public static Network create(String configName) {
        return map.get(configName);
    }

    public String getName() {
        return name;
    }

    public boolean isAvailable() {
        return isVisible;
    }

    /**
     * True only for the six Waltham and Westlake constants, DNS and IPv4 alike.
     */
    public boolean isLabNetwork() {
        return (this == WALTHAM_DNS || this == WALTHAM_IPV4
                || this == WALTHAM_2_DNS || this == WALTHAM_2_IPV4
                || this == WESTLAKE_DNS || this == WESTLAKE_IPV4);
    }

    /**
     * Depends only on the flavor, so every constant, PRODUCTION included, gives the same answer.
     */
    public boolean isNokia() {
        return FlavorConfig.isNokiaConfig;
    }

    /**
     * True for the four production and Southlake constants, including their VMA variants.
     */
    public boolean isSupportingNoRestart() {
        return (this == PRODUCTION || this == PRODUCTION_VMA || this == SOUTHLAKE ||
                this == SOUTHLAKE_VMA);
    }
}
