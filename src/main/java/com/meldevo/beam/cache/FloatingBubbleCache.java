package com.meldevo.beam.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Singleton cache for the avatars and initials shown in the small and big floating bubbles.
 */
public class FloatingBubbleCache
{
	/**
	 * Shares the tag string used by AvatarCache, so log lines from both classes look alike.
	 */
	private static final String TAG = "AvatarCache";

	/**
	 * Cap for both avatar maps and, through the clean and store methods, for both initial maps as
	 * well. Each holds at most 20 entries after a store.
	 */
	private static final int NB_MAX_BITMAP_CACHED = 20;
	/**
	 * Not referenced by any method in this class. The initial caches are limited by
	 * NB_MAX_BITMAP_CACHED instead.
	 */
	private static final int NB_MAX_DRAWABLE_CACHED = 100;

	// Keys = id, Values = Avatar
	private final HashMap<String, Bitmap> smallAvatarCache = new HashMap<String, Bitmap>();
	private final HashMap<String, Bitmap> bigAvatarCache = new HashMap<String, Bitmap>();


	// Keys = id, Values = Initial
	private final HashMap<String, Drawable> smallInitialCache = new HashMap<String, Drawable>();
	private final HashMap<String, Drawable> bigInitialCache = new HashMap<String, Drawable>();

	/**
	 * Lazily created shared instance with no locking, like AvatarCache. Callers are expected to
	 * use a single thread.
	 */
	private static FloatingBubbleCache instance = null;

	public static FloatingBubbleCache getInstance()
	{
		if(instance == null)
		{
			instance = new FloatingBubbleCache();
		}
		return instance;
	}

	protected FloatingBubbleCache()
	{
	}

	// CLEAN BIG AVATAR CACHE
	private void cleanBigAvatarCache()
	{
		Iterator<String> it = bigAvatarCache.keySet().iterator();
		// Keys are dropped in HashMap iteration order, which is unrelated to when they were
		// stored. The loop stops once the size is below 20.
		while(bigAvatarCache.size() >= NB_MAX_BITMAP_CACHED )
		{
			bigAvatarCache.remove(it.next());
		}
	}
	// CLEAN BIG INITIAL CACHE
	private void cleanBigInitialCache()
	{
		Iterator<String> it = bigInitialCache.keySet().iterator();
		// Bounded by the Bitmap cap (20), not by NB_MAX_DRAWABLE_CACHED, so big initials are
		// limited to 20 entries.
		while(bigInitialCache.size() >= NB_MAX_BITMAP_CACHED )
		{
			bigInitialCache.remove(it.next());
		}
	}

	// CLEAN SMALL AVATAR CACHE
	private void cleanSmallAvatarCache()
	{
		Iterator<String> it = smallAvatarCache.keySet().iterator();
		while(smallAvatarCache.size() >= NB_MAX_BITMAP_CACHED )
		{
			smallAvatarCache.remove(it.next());
		}
	}
	// CLEAN SMALL INITIAL CACHE
	private void cleanSmallInitialCache()
	{
		Iterator<String> it = smallInitialCache.keySet().iterator();
		while(smallInitialCache.size() >= NB_MAX_BITMAP_CACHED )
		{
			smallInitialCache.remove(it.next());
		}
	}



	// REMOVE FROM BIG AVATAR CACHE
	private void removeFromBigAvatarCache(final String id)
	{
		bigAvatarCache.remove(id);
	}

	// REMOVE FROM BIG INITIAL CACHE
	private void removeFromBigInitialCache(final String id)
	{
		bigInitialCache.remove(id);
	}

	// REMOVE FROM SMALL AVATAR CACHE
	private void removeFromSmallAvatarCache(final String id)
	{
		smallAvatarCache.remove(id);
	}

	// REMOVE FROM SMALL INITIAL CACHE
	private void removeFromSmallInitialCache(final String id)
	{
		smallInitialCache.remove(id);
	}

/* -- PUBLIC ------------------------------ */
	public void clearAllCaches()
	{
		// The clear methods here just empty the maps. No Bitmap is recycled, so views still
		// holding one keep working.
		clearBigAvatarCache();
		clearSmallAvatarCache();

		clearSmallInitialCache();
		clearBigInitialCache();
	}
	public void clearBigAvatarCache()
	{
		bigAvatarCache.clear();
	}
	public void clearBigInitialCache()
	{
		bigInitialCache.clear();
	}
	public void clearSmallAvatarCache()
	{
		smallAvatarCache.clear();
	}
	public void clearSmallInitialCache()
	{
		smallInitialCache.clear();
	}

	/**
	 * Returns null for an unknown id or for a recycled Bitmap. The recycled entry is removed so it
	 * is not returned again.
	 */
	public Bitmap getBigAvatar(final String id)
	{
		Bitmap ret = null;
		ret = bigAvatarCache.get(id);
		if(ret != null)
		{
			if(ret.isRecycled())
			{
				bigAvatarCache.remove(id);
				ret = null;
			}
		}
		return ret;
	}
	/**
	 * No recycled check is made for Drawables. The stored value, or null, is returned directly.
	 */
	public Drawable getBigInitial(final String id)
	{
		return bigInitialCache.get(id);
	}

	public Bitmap getSmallAvatar(final String id)
	{
		Bitmap ret = null;
		ret = smallAvatarCache.get(id);
		if(ret != null)
		{
			if(ret.isRecycled())
			{
				smallAvatarCache.remove(id);
				ret = null;
			}
		}
		return ret;
	}
	public Drawable getSmallInitial(final String id)
	{
		return smallInitialCache.get(id);
	}
	
	public void storeBigAvatar(final String id, final Bitmap bitmap)
	{
		// Removing the current entry for this id first means that replacing it never forces
		// another entry out.
		removeFromBigAvatarCache(id);

		// Check the actual cached size -> if it's greater than NB_MAX_CACHED, remove one or more
		// of the previous caches
		if (bigAvatarCache.size() >= NB_MAX_BITMAP_CACHED)
		{
			cleanBigAvatarCache();
		}
		// Now we are sure that we have at least one item free
		bigAvatarCache.put(id, bitmap);
	}
	public void storeBigInitial(final String id, final Drawable drawable)
	{
		removeFromBigInitialCache(id);

		// Check the actual cached size -> if it's greater than NB_MAX_CACHED, remove one or more
		// of the previous caches
		if (bigInitialCache.size() >= NB_MAX_BITMAP_CACHED)
		{
			cleanBigInitialCache();
		}
		// Now we are sure that we have at least one item free
		bigInitialCache.put(id, drawable);
	}

	public void storeSmallAvatar(final String id, final Bitmap bitmap)
	{
		removeFromSmallAvatarCache(id);

		// Check the actual cached size -> if it's greater than NB_MAX_CACHED, remove one or more
		// of the previous caches
		if (smallAvatarCache.size() >= NB_MAX_BITMAP_CACHED)
		{
			cleanSmallAvatarCache();
		}
		// Now we are sure that we have at least one item free
		smallAvatarCache.put(id, bitmap);
	}
	public void storeSmallInitial(final String id, final Drawable drawable)
	{
		removeFromSmallInitialCache(id);

		// Check the actual cached size -> if it's greater than NB_MAX_CACHED, remove one or more
		// of the previous caches
		if (smallInitialCache.size() >= NB_MAX_BITMAP_CACHED)
		{
			cleanSmallInitialCache();
		}
		// Now we are sure that we have at least one item free
		smallInitialCache.put(id, drawable);
	}
}
