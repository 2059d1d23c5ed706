/*
 * Holds a fixed table of verified sender contacts keyed by their address string, built once when
 * the class is first loaded. Each entry pairs a digit-only key with a contact created by
 * Contact.getVZVerifiedContact from a display name and the same digits, so a lookup by an exact
 * key returns a ready-made contact. The map is a public static field, so every caller shares one
 * instance.
 */
package com.pelvatix.bvolte.mms.data;

import java.util.HashMap;

public class VerizonStoreNumber {

    /**
     * 31 is only the starting capacity; the 33 entries put below cause HashMap to resize, and
     * lookups are unaffected.
     */
    public static HashMap<String, Contact> storeNumber = new HashMap<>(31);

    static {
        // The first key has four digits while the rest have ten, so keys are not of one fixed
        // length.
        storeNumber.put("5555", Contact.getVZVerifiedContact("Verizon Messages", "5555"));
        storeNumber.put("4105157700", Contact.getVZVerifiedContact("Bel Air Store", "4105157700"));
        storeNumber.put("3016573240", Contact.getVZVerifiedContact("Bethesda Store", "3016573240"));
        storeNumber.put("2123823746", Contact.getVZVerifiedContact("Bryant Park Store", "2123823746"));
        storeNumber.put("3304937979", Contact.getVZVerifiedContact("Canton Store", "3304937979"));
        storeNumber.put("6185495490", Contact.getVZVerifiedContact("Carbondale Store", "6185495490"));
        storeNumber.put("6177382600", Contact.getVZVerifiedContact("Chestnut Hill Store", "6177382600"));
        storeNumber.put("5188626400", Contact.getVZVerifiedContact("Crossgates Store", "5188626400"));
        storeNumber.put("8563844840", Contact.getVZVerifiedContact("Deptford Store", "8563844840"));
        storeNumber.put("3027305200", Contact.getVZVerifiedContact("Dover MPC Store", "3027305200"));
        storeNumber.put("6147938989", Contact.getVZVerifiedContact("Dublin Store", "6147938989"));
        storeNumber.put("9735039666", Contact.getVZVerifiedContact("East Hanover Store", "9735039666"));
        storeNumber.put("3148317666", Contact.getVZVerifiedContact("Florissant Clock Tower Store", "3148317666"));
        storeNumber.put("3178853515", Contact.getVZVerifiedContact("Greenwood Store", "3178853515"));
        storeNumber.put("7818291700", Contact.getVZVerifiedContact("Hanover Store", "7818291700"));
        storeNumber.put("7322039160", Contact.getVZVerifiedContact("Hazlet Store", "7322039160"));
        storeNumber.put("3158664290", Contact.getVZVerifiedContact("Herkimer Store", "3158664290"));
        storeNumber.put("5713023367", Contact.getVZVerifiedContact("Hybla Valley Store", "5713023367"));
        storeNumber.put("8154395100", Contact.getVZVerifiedContact("Joliet Store", "8154395100"));
        storeNumber.put("6123390641", Contact.getVZVerifiedContact("Minneapolis Store", "6123390641"));
        storeNumber.put("2483056600", Contact.getVZVerifiedContact("Novi Store", "2483056600"));
        storeNumber.put("9136310677", Contact.getVZVerifiedContact("Oak Park Store", "9136310677"));
        storeNumber.put("4029700221", Contact.getVZVerifiedContact("Omaha-Dodge Store", "4029700221"));
        storeNumber.put("8154367388", Contact.getVZVerifiedContact("Plainfield Store", "8154367388"));
        storeNumber.put("6149851985", Contact.getVZVerifiedContact("Polaris Store", "6149851985"));
        storeNumber.put("6094526767", Contact.getVZVerifiedContact("Princeton MPC Store", "6094526767"));
        storeNumber.put("9525460017", Contact.getVZVerifiedContact("Ridge Square Store", "9525460017"));
        storeNumber.put("6038947300", Contact.getVZVerifiedContact("Salem Store", "6038947300"));
        storeNumber.put("8473306010", Contact.getVZVerifiedContact("Schaumburg Store", "8473306010"));
        storeNumber.put("3157974444", Contact.getVZVerifiedContact("Seneca Turnpike Store", "3157974444"));
        storeNumber.put("2483583700", Contact.getVZVerifiedContact("Southfield Store", "2483583700"));
        storeNumber.put("5852163149", Contact.getVZVerifiedContact("Webster Store", "5852163149"));
        // Each key is written twice, as the map key and as the contact's number, so changing one
        // entry means editing both.
        storeNumber.put("8444563362", Contact.getVZVerifiedContact("Lodema Store", "8444563362"));
    }
}
