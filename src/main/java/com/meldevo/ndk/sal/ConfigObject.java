package com.meldevo.ndk.sal;

import java.util.Map;

/**
 * Key/value configuration store with a local and a global scope, backed by a native object.
 */
public interface ConfigObject {

    /** @brief setConfig is there to set arbitrary configuration items
     * @param var is the name of the parameter
     * @param val is the value of the parameter
     */
    void setConfig(String var, String val);

    /** @brief getConfig is there to retrieve arbitrary configuration items
     * @param name is the name of the parameter
     * @return is the value of the parameter
     */
    String getConfig(String name);

    /**
     * Applies the given configuration items
     * @param map configuration items by name
     */
    void applyMap(java.util.Map<String, String> map);

    /**
     * Retrieves the local configuration items
     * @return retrieved config items by name
     */
    java.util.Map<String, String> getLocalConfigs();

    /**
     * reset() and globalReset() are separate, which suggests they clear the local and the global
     * items respectively.
     */
    void reset();

    void globalReset();

    /**
     * Retrieves the global configuration items
     * @return retrieved config items by name
     */
    java.util.Map<String, String> getGlobalConfigs();

    long getNativeObject();
}
