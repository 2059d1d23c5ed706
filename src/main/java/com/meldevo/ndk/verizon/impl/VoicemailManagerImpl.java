/*
 * Wraps a native voicemail manager and fans its events out to registered listeners on a dedicated
 * handler thread. Commands such as subscribeToMwi, isSubscribedToMwi and
 * sendVoicemailStatusMessage log and then call straight into native code on the caller's thread.
 * Each on... callback is itself a VoicemailListener method: it captures its arguments and posts a
 * runnable that calls every registered listener in turn. The constructor creates the native side
 * and then the thread, and quit frees both.
 */
package com.meldevo.ndk.verizon.impl;

import android.os.Handler;
import android.os.HandlerThread;

import com.meldevo.ndk.Log;
import com.meldevo.ndk.sip.SipUri;
import com.meldevo.ndk.verizon.Constants;
import com.meldevo.ndk.verizon.VoicemailListener;
import com.meldevo.ndk.verizon.VoicemailManager;

import java.util.ArrayList;

public class VoicemailManagerImpl implements VoicemailManager, VoicemailListener
{
	private static final String TAG = "VoicemailManagerImpl";

    static
    {
        nativeInit();
    }

    private long peer;
	/**
	 * The registration list; addListener keeps it free of nulls and duplicates.
	 */
	private final ArrayList<VoicemailListener> m_listeners = new ArrayList<VoicemailListener>();
    private HandlerThread m_handlerThread;
    private Handler m_handler;

    VoicemailManagerImpl(long peer)
	{
        nativeNew(peer);
        // start must come before getLooper, which waits for the thread's looper; the handler then
        // runs all posted listener calls in order on that one thread.
        m_handlerThread = new HandlerThread("VoicemailManager-HandlerThread");
        m_handlerThread.start();
        m_handler = new Handler(m_handlerThread.getLooper());
	}

	private VoicemailListener[] getListeners()
	{
		// The dispatch loops iterate this copy, so a listener that adds or removes listeners
		// during a callback does not disturb the running loop.
		return m_listeners.toArray(new VoicemailListener[]{});
	}

    private native void nativeNew(long peer);

    private native void nativeDelete();

    private static native boolean nativeInit();

    private native boolean nativeIsSubscribedToMwi();

    private native boolean nativeIsSubscribedToMwi(SipUri uri);

    private native boolean nativeSendVoicemailStatusMessage(SipUri uri, String message);

    private native void nativeSubscribeToMwi();

    private native void nativeSubscribeToMwi(SipUri uri);

	@Override
	public void addListener(VoicemailListener listener)
	{
		// contains compares with equals, so adding the same listener twice keeps only one entry.
		if (null != listener)
			if (!m_listeners.contains(listener))
				m_listeners.add(listener);
	}

    @Override
    public boolean isSubscribedToMwi()
    {
        Log.addLog(TAG, ": isSubscribedToMwi");
        return nativeIsSubscribedToMwi();
    }

    @Override
    public boolean isSubscribedToMwi(SipUri uri)
    {
        Log.addLog(TAG, ": isSubscribedToMwi: uri=", uri);
        return nativeIsSubscribedToMwi(uri);
    }

    @Override
	public void onMwiNotify(final SipUri messageAccount, final SipUri identity, final int messageSummaryCount,
                            final boolean hasMessageWaiting)
	{
        // The arguments are final so the runnable can capture them; delivery happens later on the
        // handler thread, not on the caller's thread.
        m_handler.post(new Runnable()
        {
            public void run()
            {
                for (VoicemailListener listener : getListeners())
                {
                    try
                    {
                        listener.onMwiNotify(messageAccount, identity, messageSummaryCount, hasMessageWaiting);
                    } catch (Throwable e)
                    {
                        Log.printStackTrace(e);
                    }
                }
            }
        });
	}

	@Override
	public void onVoicemailMessage(final int numberOfMessages, final String data)
	{
        m_handler.post(new Runnable()
        {
            public void run()
            {
                for (VoicemailListener listener : getListeners())
                {
                    try
                    {
                        listener.onVoicemailMessage(numberOfMessages, data);
                    } catch (Throwable e)
                    {
                        Log.printStackTrace(e);
                    }
                }
            }
        });
	}

	@Override
	public void onVoicemailStatusMessageTimeout(final Constants.TimeoutType type)
	{
        m_handler.post(new Runnable()
        {
            public void run()
            {
                for (VoicemailListener listener : getListeners())
                {
                    try
                    {
                        listener.onVoicemailStatusMessageTimeout(type);
                    } catch (Throwable e)
                    {
                        Log.printStackTrace(e);
                    }
                }
            }
        });
	}

    /**
     * Frees native state and stops the handler thread started in the constructor.
     */
    @Override
    public void quit()
    {
        nativeDelete();
        // Runnables still queued are dropped when the looper quits, and later posts to m_handler
        // are not run.
        m_handlerThread.quit();
    }

    @Override
    public void removeListener(VoicemailListener listener)
    {
        // Removing an unregistered listener, or null, leaves the list unchanged.
        m_listeners.remove(listener);
    }

    @Override
    public boolean sendVoicemailStatusMessage(SipUri uri, String subject)
    {
        Log.addLog(TAG, ": sendVoicemailStatusMessage");
        return nativeSendVoicemailStatusMessage(uri, subject);
    }

    @Override
    public void subscribeToMwi()
    {
        Log.addLog(TAG, ": subscribeToMwi");
        nativeSubscribeToMwi();
    }

    @Override
    public void subscribeToMwi(SipUri uri)
    {
        Log.addLog(TAG, ": subscribeToMwi: uri=", uri);
        nativeSubscribeToMwi(uri);
    }
}
