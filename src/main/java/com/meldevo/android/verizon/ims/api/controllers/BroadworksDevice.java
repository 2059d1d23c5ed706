/*
 * Plain mutable record of one device's fields, filled by whoever parses the NOTIFY. The debug
 * method renders every field on one line and shows unset ones as null.
 */
package com.meldevo.android.verizon.ims.api.controllers;

/**
 * One accessDevice of a Broadworks device list NOTIFY.
 */
public class BroadworksDevice {
    public String name;
    public String level;
    public String type;
    public String publicIdentity;
    public String privateIdentity;
    public boolean locationEnabled;

    public String debug() {
        return "BroadworksDevice: name=" + name + ", level=" + level + ", type=" + type + ", publicIdentity=" + publicIdentity
                + ", privateIdentity=" + privateIdentity + ", locationEnabled=" + locationEnabled;
    }
}
