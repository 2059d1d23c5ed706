/*
 * Maps audio output routes to fixed integer codes and back, using a table filled once from
 * values() for code lookups.
 */
package com.meldevo.ndk.sal.opensl;

import android.util.SparseArray;

public enum AudioRoute
{
	DEFAULT(0),
	SPEAKER(1),
	HEADSET_EARPIECE(2),
	BLUETOOTH(3);

	public final int code;
	private static SparseArray<AudioRoute> map = new SparseArray<AudioRoute>();
	static
	{
		for (AudioRoute audioRoute : AudioRoute.values())
		{
			map.put(audioRoute.code, audioRoute);
		}
	}
	AudioRoute(int code)
	{
		this.code = code;
	}
	public static AudioRoute valueOf(int code)
	{
		// Returns null for a code no constant uses, such as 7.
		return map.get(code);
	}
}
