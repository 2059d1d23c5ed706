/*
 * Lists the app components taking part in initialization, each with the AppInitPhase values it
 * belongs to, in declared order; only MDB includes MDB_AVAILABLE.
 */
package com.pelvatix.messaging.vzmsgs;

public enum AppInitComponent {
    MDB (AppInitPhase.MDB_AVAILABLE, AppInitPhase.INIT_START, AppInitPhase.INIT_COMPLETE),
    APP_DB (AppInitPhase.INIT_START),
    SETTINGS (AppInitPhase.INIT_START, AppInitPhase.INIT_COMPLETE),
    VMA (AppInitPhase.INIT_START);

    public final AppInitPhase[] phases;

    private AppInitComponent(AppInitPhase... phases) {
        this.phases = phases;
    }
}
