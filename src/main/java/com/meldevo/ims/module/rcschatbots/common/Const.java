package com.meldevo.ims.module.rcschatbots.common;

/**
 * Holds limits for the persistent menu: up to 3 levels deep and 5 items per level.
 */
final public class Const {
    public static final int PERSISTENT_MENU_MAX_MENU_DEPTH = 3;
    public static final int PERSISTENT_MENU_MAX_MENU_ITEMS = 5;

    // Singleton instance; the class cannot be instantiated from outside
    public static final Const INSTANCE = new Const();

    private Const(){
    }
}
