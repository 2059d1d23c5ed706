/*
 * Fragment base whose key and back-key hooks all return false and whose onNewIntent does nothing,
 * so subclasses override only the hooks they use.
 */
package com.meldevo.portal.android;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

public class OblafenFragment extends Fragment
{
    public boolean handleBackKey ()
    {
        return false;
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event)
    {
        return false;
    }

    public void onNewIntent (Bundle intent)
    {
    }
}
