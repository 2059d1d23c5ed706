/*
 * Forwards calls by name through reflection to the class com.meldevo.media.WaveOut, using a null
 * receiver for static methods and the wrapped object for instance methods. A failed lookup or call
 * yields null, which the wrappers turn into null or false.
 */
package com.meldevo.media.proxy;

import com.meldevo.ndk.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WaveOut
{
	/**
	 * This is the receiver for instance calls such as setAudioGain.
	 */
	private Object inst;
	
	private WaveOut(Object instance)
	{
		inst = instance;
	}
	
	@SuppressWarnings( { "rawtypes", "deprecation" } )
	public static Object callMethod(String methodName, Object instance, Class[] argsType, Object[] argsValue)
	{
		Object ret = null;
		
		try
		{
			Class waveOutClass = Class.forName("com.meldevo.media.WaveOut");
			Method method = waveOutClass.getMethod(methodName, argsType);
			ret = method.invoke(instance, argsValue);
		}
		catch (NoSuchMethodException ex)
		{
			Log.addLog("WaveOutProxy: callMethod(" + methodName + "): NoSuchMethodException");
			ex.printStackTrace();
		}
		catch (IllegalAccessException ex)
		{
			Log.addLog("WaveOutProxy: callMethod(" + methodName + "): IllegalAcecssException");
			ex.printStackTrace();
		}
		catch (InvocationTargetException ex)
		{
			Log.addLog("WaveOutProxy: callMethod(" + methodName + "): InvocationTargetException");
			ex.printStackTrace();
		}
		catch (ClassNotFoundException ex)
		{
			Log.addLog("WaveOutProxy: callMethod(" + methodName + "): ClassNotFoundException");
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	public static WaveOut getInstance()
	{
		final Object instance = callMethod("getInstance", null, new Class[0], new Object[0]);
		
		// The result is null both when the target returns null and when the call fails.
		return instance == null ? null : new WaveOut(instance);
	}
	
	public static boolean isSpeakerOn()
	{
		final Object spkr = callMethod("isSpeakerOn", null, new Class[0], new Object[0]);
		
		// A null result counts as false; anything else is unboxed as a Boolean.
		return spkr == null ? false : (Boolean)spkr;
	}
	
	public static boolean isSpeakerOnByDefault()
	{
		final Object spkr = callMethod("isSpeakerOnByDefault", null, new Class[0], new Object[0]);
		
		return spkr == null ? false : (Boolean)spkr;
	}
	
	public static void setSpeakerDefaultValue(boolean val)
	{
		// The lookup uses the boxed Boolean.class, so only a method declared with a Boolean
		// parameter matches, and val is autoboxed.
		callMethod("setSpeakerDefaultValue", null, new Class[] { Boolean.class }, new Object[] { val });
	}
	
	public void setAudioGain(int gain)
	{
		// As above, the lookup matches only a parameter declared as Integer.
		callMethod("setAudioGain", inst, new Class[] { Integer.class }, new Object[] { gain });
	}
}
