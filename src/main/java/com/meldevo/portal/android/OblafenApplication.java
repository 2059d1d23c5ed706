package com.meldevo.portal.android;

/**
 * Callbacks an application receives from OblafenActivity at each lifecycle step.
 */
public interface OblafenApplication
{
    void onActivityCreate (OblafenActivity activity);
    void onActivityDestroy (OblafenActivity activity);
    void onActivityPause (OblafenActivity activity);
    void onActivityResume (OblafenActivity activity);
    void onActivityStart (OblafenActivity activity);
    void onActivityStop (OblafenActivity activity);
}
