package com.meldevo.beam.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;

/*
 * Singleton cache for avatars, initials and GIF URIs. Each cache holds a bounded number of
 * entries; when it is full, older entries are dropped before a new one is stored.
 */
public class AvatarCache
{
	/**
	 * Tag for this class's log lines.
	 */
	private static final String TAG = "AvatarCache";

	/**
	 * Cap for the GIF URI cache. A store evicts entries until the size is below this value, so the
	 * cache never holds more than 100 URIs.
	 */
	private static final int NB_MAX_URI_CACHED = 100;
	/**
	 * Cap for every avatar Bitmap cache in this class, and also for the main tabs initial cache.
	 * After any store, one of these maps holds at most 25 entries.
	 */
	private static final int NB_MAX_BITMAP_CACHED = 25;
	/**
	 * Cap for the contact, favorite, in-call and head-up initial caches. The main tabs initial
	 * cache uses the Bitmap cap instead.
	 */
	private static final int NB_MAX_DRAWABLE_CACHED = 100;
	/**
	 * Tied to the Bitmap cap, so changing NB_MAX_BITMAP_CACHED changes this value as well.
	 */
	private static final int NB_MAX_GROUP_MESSAGE_HISTORY_AVATAR_CACHE = NB_MAX_BITMAP_CACHED;


	// Keys = Contact Id, Values = Avatar

	// [MAIN TABS]
	private final HashMap<Integer, Bitmap> mainTabsAvatarCache = new HashMap<Integer, Bitmap>();

	// [CONTACT]
	private final HashMap<Integer, Bitmap> nativeContactAvatarCache = new HashMap<Integer, Bitmap>();

	/**
	 * Native and custom contacts have separate maps, so the same int id can hold two different
	 * avatars. The boolean customContact picks the map in every get, store, remove and clear call.
	 */
	private final HashMap<Integer, Bitmap> nativeFavoriteAvatarCache = new HashMap<Integer, Bitmap>();

	// [CONTACT-EXT]
	private final HashMap<Integer, Bitmap> customContactAvatarCache = new HashMap<Integer, Bitmap>();

	private final HashMap<Integer, Bitmap> customFavoriteAvatarCache = new HashMap<Integer, Bitmap>();

	// [IN-CALL]
	private final HashMap<String, Bitmap> inCallAvatarCache = new HashMap<String, Bitmap>();
	// [HEAD-UP]
	private final HashMap<String, Bitmap> inCallSmallAvatarCache = new HashMap<String, Bitmap>();

	// [CHATBOT]
	private final HashMap<String, Bitmap> chatbotAvatarCache = new HashMap<String, Bitmap>();


	// Keys = Contact Id, Values = Initial

	// [MAIN TABS]
	private final HashMap<String, Drawable> mainTabsInitialCache = new HashMap<String, Drawable>();

	// [CONTACT]
	private final HashMap<String, Drawable> contactInitialCache = new HashMap<String, Drawable>();

	// [FAVORITE]
	private final HashMap<Integer, Drawable> favoriteInitialCache = new HashMap<Integer, Drawable>();

	// [HEAD-UP]
	private final HashMap<String, Drawable> inCallSmallInitialCache = new HashMap<String, Drawable>();

	// [IN-CALL]
	private final HashMap<String, Drawable> inCallInitialCache = new HashMap<String, Drawable>();

	// [IN CALL]
	private final HashMap<String, Uri> inCallGifUriCache = new HashMap<String, Uri>();


	/**
	 * Created lazily by getInstance() and never reset, so every caller shares the same maps for
	 * the life of the process.
	 */
	private static AvatarCache instance = null;

	/**
	 * The null check and the assignment are not synchronized. This relies on every caller reaching
	 * this method from the same thread.
	 */
	public static AvatarCache getInstance()
	{
		if(instance == null)
		{
			instance = new AvatarCache();
		}
		return instance;
	}

	/**
	 * Protected rather than private, so subclasses and classes in this package can still create
	 * separate instances.
	 */
	protected AvatarCache()
	{
	}

	// CLEAN CHATBOT AVATAR CACHE
	private void cleanChatbotAvatarCache()
	{
		// Eviction walks the key set in HashMap iteration order. That order does not follow
		// insertion order, so the entries dropped are not necessarily the oldest.
		Iterator<String> it = chatbotAvatarCache.keySet().iterator();
		// Removes entries until one slot is free. For example, at size 25 exactly one entry is
		// dropped, leaving 24 before the put.
		while(chatbotAvatarCache.size() >= NB_MAX_BITMAP_CACHED )
		{
			chatbotAvatarCache.remove(it.next());
		}
	}
	// CLEAN CONTACT AVATAR CACHE
	private void cleanContactAvatarCache(final boolean customContact)
	{
		Iterator<Integer> it;
		if( customContact )
		{
			it = customContactAvatarCache.keySet().iterator();
			// Only the map chosen by customContact is trimmed. The other map keeps its size.
			while(customContactAvatarCache.size() >= NB_MAX_BITMAP_CACHED )
			{
				customContactAvatarCache.remove(it.next());
			}
		}else
		{
			it = nativeContactAvatarCache.keySet().iterator();
			while(nativeContactAvatarCache.size() >= NB_MAX_BITMAP_CACHED )
			{
				nativeContactAvatarCache.remove(it.next());
			}
		}

	}

	// CLEAN CONTACT INITIAL CACHE
	private void cleanContactInitialCache()
	{
		Iterator<String> it = contactInitialCache.keySet().iterator();
		while(contactInitialCache.size() >= NB_MAX_DRAWABLE_CACHED )
		{
			contactInitialCache.remove(it.next());
		}
	}
	// CLEAN FAVORITE AVATAR CACHE
	private void cleanFavoriteAvatarCache(final boolean customContact)
	{
		Iterator<Integer> it;
		if( customContact )
		{
			it = customFavoriteAvatarCache.keySet().iterator();
			while(customFavoriteAvatarCache.size() >= NB_MAX_BITMAP_CACHED )
			{
				customFavoriteAvatarCache.remove(it.next());
			}
		}else
		{
			it = nativeFavoriteAvatarCache.keySet().iterator();
			while(nativeFavoriteAvatarCache.size() >= NB_MAX_BITMAP_CACHED )
			{
				nativeFavoriteAvatarCache.remove(it.next());
			}
		}

	}

	// CLEAN FAVORITE INITIAL CACHE
	private void cleanFavoriteInitialCache()
	{
		Iterator<Integer> it = favoriteInitialCache.keySet().iterator();
		while(favoriteInitialCache.size() >= NB_MAX_DRAWABLE_CACHED )
		{
			favoriteInitialCache.remove(it.next());
		}
	}

	// CLEAN IN CALL AVATAR CACHE
	private void cleanInCallAvatarCache()
	{
		Iterator<String> it = inCallAvatarCache.keySet().iterator();
		while(inCallAvatarCache.size() >= NB_MAX_BITMAP_CACHED )
		{
			inCallAvatarCache.remove(it.next());
		}
	}
	// CLEAN IN CALL GIF URI CACHE
	private void cleanInCallGifUriCache()
	{
		Iterator<String> it = inCallGifUriCache.keySet().iterator();
		while(inCallGifUriCache.size() >= NB_MAX_URI_CACHED )
		{
			inCallGifUriCache.remove(it.next());
		}
	}

	// CLEAN IN CALL INITIAL CACHE
	private void cleanInCallInitialCache()
	{
		Iterator<String> it = inCallInitialCache.keySet().iterator();
		while(inCallInitialCache.size() >= NB_MAX_DRAWABLE_CACHED )
		{
			inCallInitialCache.remove(it.next());
		}
	}
	// CLEAN IN CALL SMALL AVATAR CACHE
	private void cleanInCallSmallAvatarCache()
	{
		Iterator<String> it = inCallSmallAvatarCache.keySet().iterator();
		while(inCallSmallAvatarCache.size() >= NB_MAX_BITMAP_CACHED )
		{
			inCallSmallAvatarCache.remove(it.next());
		}
	}

	// CLEAN IN CALL SMALL INITIAL CACHE
	private void cleanInCallSmallInitialCache()
	{
		Iterator<String> it = inCallSmallInitialCache.keySet().iterator();
		while(inCallSmallInitialCache.size() >= NB_MAX_DRAWABLE_CACHED )
		{
			inCallSmallInitialCache.remove(it.next());
		}
	}

	// CLEAN MAIN TABS AVATAR CACHE
	private void cleanMainTabsAvatarCache()
	{
		Iterator<Integer> it = mainTabsAvatarCache.keySet().iterator();
		while(mainTabsAvatarCache.size() >= NB_MAX_BITMAP_CACHED )
		{
			mainTabsAvatarCache.remove(it.next());
		}
	}
	// CLEAN MAIN TABS INITIAL CACHE
	private void cleanMainTabsInitialCache()
	{
		Iterator<String> it = mainTabsInitialCache.keySet().iterator();
		// Compared against the Bitmap cap (25), not the Drawable cap, so main tabs initials are
		// limited to 25 entries.
		while(mainTabsInitialCache.size() >= NB_MAX_BITMAP_CACHED )
		{
			mainTabsInitialCache.remove(it.next());
		}
	}

	// REMOVE FROM CHATBOT AVATAR CACHE
	private void removeFromChatbotAvatarCache(final String agentId)
	{
		chatbotAvatarCache.remove(agentId);
	}
	// REMOVE FROM FAVORITE INITIAL CACHE
	private void removeFromFavoriteInitialCache(final Integer contactId)
	{
		favoriteInitialCache.remove(contactId);
	}

	// REMOVE FROM IN CALL AVATAR CACHE
	private void removeFromInCallAvatarCache(final String id)
	{
		inCallAvatarCache.remove(id);
	}
	private void removeFromInCallGifUriCache(final String id)
	{
		inCallGifUriCache.remove(id);
	}
	// REMOVE FROM IN CALL INITIAL CACHE
	private void removeFromInCallInitialCache(final String id)
	{
		inCallInitialCache.remove(id);
	}
	// REMOVE FROM IN CALL SMALL AVATAR CACHE
	private void removeFromInCallSmallAvatarCache(final String id)
	{
		inCallSmallAvatarCache.remove(id);
	}

	// REMOVE FROM IN CALL SMALL INITIAL CACHE
	private void removeFromInCallSmallInitialCache(final String id)
	{
		inCallSmallInitialCache.remove(id);
	}


/* -- PUBLIC ------------------------------ */
	public void clearAllCaches()
	{
		// Each clearX call below empties one map. The boolean variants have to be called for both
		// false and true to reach the native and the custom maps.
		clearMainTabsAvatarCache();

		clearContactAvatarCache(false);
		clearFavoriteAvatarCache(false);
		clearContactAvatarCache(true);
		clearFavoriteAvatarCache(true);

		clearInCallSmallAvatarCache();
		clearInCallAvatarCache();

		clearChatbotAvatarCache();

		clearMainTabsInitialCache();
		clearContactInitialCache();
		clearFavoriteInitialCache();
		clearInCallInitialCache();
		clearInCallSmallInitialCache();

		clearInCallGifUriCache();
	}
	public void clearChatbotAvatarCache()
	{
		// Each Bitmap is only read into a local here. Nothing is recycled, so any Bitmap still
		// referenced elsewhere stays valid after clear().
		Iterator<String> it = chatbotAvatarCache.keySet().iterator();
		while(it.hasNext())
		{
			final String key = it.next();
			final Bitmap bitmap = chatbotAvatarCache.get(key);
		}
		chatbotAvatarCache.clear();
	}
	public void clearContactAvatarCache(final boolean customContact)
	{
		if( customContact )
		{
			Iterator<Integer> it = customContactAvatarCache.keySet().iterator();
			while(it.hasNext())
			{
				final Integer key = it.next();
				final Bitmap bitmap = customContactAvatarCache.get(key);
			}
			customContactAvatarCache.clear();
		}else
		{
			Iterator<Integer> it = nativeContactAvatarCache.keySet().iterator();
			while(it.hasNext())
			{
				final Integer key = it.next();
				final Bitmap bitmap = nativeContactAvatarCache.get(key);
			}
			nativeContactAvatarCache.clear();
		}
	}
	public void clearContactInitialCache()
	{
		contactInitialCache.clear();
	}

	public void clearFavoriteAvatarCache(final boolean customContact)
	{
		if( customContact )
		{
			Iterator<Integer> it = customFavoriteAvatarCache.keySet().iterator();
			while(it.hasNext())
			{
				final Integer key = it.next();
				final Bitmap bitmap = customFavoriteAvatarCache.get(key);
			}
			customFavoriteAvatarCache.clear();
		}else
		{
			Iterator<Integer> it = nativeFavoriteAvatarCache.keySet().iterator();
			while(it.hasNext())
			{
				final Integer key = it.next();
				final Bitmap bitmap = nativeFavoriteAvatarCache.get(key);
			}
			nativeFavoriteAvatarCache.clear();
		}
	}
	public void clearFavoriteInitialCache()
	{
		favoriteInitialCache.clear();
	}

	public void clearInCallAvatarCache()
	{
		Iterator<String> it = inCallAvatarCache.keySet().iterator();
		while(it.hasNext())
		{
			final String key = it.next();
			final Bitmap bitmap = inCallAvatarCache.get(key);
		}
		inCallAvatarCache.clear();
	}
	public void clearInCallGifUriCache()
	{
		inCallGifUriCache.clear();
	}
	public void clearInCallInitialCache()
	{
		inCallInitialCache.clear();
	}
	public void clearInCallSmallAvatarCache()
	{
		Iterator<String> it = inCallSmallAvatarCache.keySet().iterator();
		while(it.hasNext())
		{
			final String key = it.next();
			final Bitmap bitmap = inCallSmallAvatarCache.get(key);
		}
		inCallSmallAvatarCache.clear();
	}
	public void clearInCallSmallInitialCache()
	{
		inCallSmallInitialCache.clear();
	}
	public void clearMainTabsAvatarCache()
	{
		Iterator<Integer> it = mainTabsAvatarCache.keySet().iterator();
		while(it.hasNext())
		{
			final Integer key = it.next();
			final Bitmap bitmap = mainTabsAvatarCache.get(key);
		}
		mainTabsAvatarCache.clear();
	}
	public void clearMainTabsInitialCache()
	{
		mainTabsInitialCache.clear();
	}
	/**
	 * Returns null both for a missing agentId and for a Bitmap that has been recycled. A recycled
	 * entry is also removed, so the next lookup misses cleanly.
	 */
	public Bitmap geChatbotAvatar(final String agentId)
	{
		Bitmap ret = null;
		ret = chatbotAvatarCache.get(agentId);
		if(ret != null)
		{
			// A recycled Bitmap cannot be drawn. Dropping it here makes the caller reload it
			// rather than display it.
			if(ret.isRecycled())
			{
				chatbotAvatarCache.remove(agentId);
				ret = null;
			}
		}
		return ret;
	}

	public Bitmap getContactAvatar(final int contactId, final boolean customContact)
	{
		Bitmap ret = null;
		// The int id is autoboxed for get(). The removal below boxes it explicitly so the same
		// Integer key is matched.
		ret = ((customContact) ? customContactAvatarCache.get(contactId) : nativeContactAvatarCache.get(contactId));
		if(ret != null)
		{
			if(ret.isRecycled())
			{
				((customContact) ? customContactAvatarCache : nativeContactAvatarCache).remove(Integer.valueOf(contactId));
				ret = null;
			}
		}
		return ret;
	}
	/**
	 * Initial caches have no recycled check. Whatever Drawable was stored is returned as is, or
	 * null when the id is absent.
	 */
	public Drawable getContactInitial(final String contactId)
	{
		return contactInitialCache.get(contactId);
	}

	public Bitmap getFavoriteAvatar(final int contactId, final boolean customContact)
	{
		Bitmap ret = null;
		ret = ((customContact) ? customFavoriteAvatarCache.get(contactId) : nativeFavoriteAvatarCache.get(contactId));
		if(ret != null)
		{
			if(ret.isRecycled())
			{
				((customContact) ? customFavoriteAvatarCache : nativeFavoriteAvatarCache).remove(Integer.valueOf(contactId));
				ret = null;
			}
		}
		return ret;
	}
	public Drawable getFavoriteInitial(final Integer contactId)
	{
		return favoriteInitialCache.get(contactId);
	}

	public Bitmap getInCallAvatar(final String id)
	{
		Bitmap ret = null;
		ret = inCallAvatarCache.get(id);
		if(ret != null)
		{
			if(ret.isRecycled())
			{
				inCallAvatarCache.remove(id);
				ret = null;
			}
		}
		return ret;
	}
	public Uri getInCallGifUri(final String id)
	{
		return inCallGifUriCache.get(id);
	}
	public Drawable getInCallInitial(final String id)
	{
		return inCallInitialCache.get(id);
	}
	public Bitmap getInCallSmallAvatar(final String id)
	{
		Bitmap ret = null;
		ret = inCallSmallAvatarCache.get(id);
		if(ret != null)
		{
			if(ret.isRecycled())
			{
				inCallSmallAvatarCache.remove(id);
				ret = null;
			}
		}
		return ret;
	}
	public Drawable getInCallSmallInitial(final String id)
	{
		return inCallSmallInitialCache.get(id);
	}

	public Bitmap getMainTabsAvatar(final Integer contactId)
	{
		Bitmap ret = null;
		ret = mainTabsAvatarCache.get(contactId);
		if(ret != null)
		{
			if(ret.isRecycled())
			{
				mainTabsAvatarCache.remove(contactId);
				ret = null;
			}
		}
		return ret;
	}
	public Drawable getMainTabsInitial(final String contactId)
	{
		return mainTabsInitialCache.get(contactId);
	}

	public void removeFromContactAvatarCache(final int contactId, final boolean customContact)
	{
		((customContact) ? customContactAvatarCache : nativeContactAvatarCache).remove(Integer.valueOf(contactId));
	}

	public void removeFromContactInitialCache(final String contactId)
	{
		contactInitialCache.remove(contactId);
	}

	public void removeFromFavoriteAvatarCache(final int contactId, final boolean customContact)
	{
		((customContact) ? customFavoriteAvatarCache : nativeFavoriteAvatarCache).remove(Integer.valueOf(contactId));
	}

	public void removeFromMainTabsAvatarCache(final Integer contactId)
	{
		mainTabsAvatarCache.remove(contactId);
	}
	public void removeFromMainTabsInitialCache(final String contactId)
	{
		mainTabsInitialCache.remove(contactId);
	}


	public void storeChatbotAvatar(final String agentId, final Bitmap bitmap)
	{
		// Removing the existing key first means that replacing an entry never counts toward the
		// cap. Without this, re-storing an id in a full cache would evict some other entry
		// needlessly.
		removeFromChatbotAvatarCache(agentId);

		// Check the actual cached size -> if it's greater than NB_MAX_CACHED, remove one or more
		// of the previous caches
		if (chatbotAvatarCache.size() >= NB_MAX_BITMAP_CACHED)
		{
			cleanChatbotAvatarCache();
		}
		// Now we are sure that we have at least one item free
		chatbotAvatarCache.put(agentId, bitmap);
	}
	public void storeContactAvatar(final int contactId, final Bitmap bitmap, final boolean customContact)
	{
		// As with the other stores, the old value for this id is removed first, but only from the
		// map selected by customContact.
		removeFromContactAvatarCache(contactId, customContact);
		// Check the actual cached size -> if it's greater than NB_MAX_CACHED, remove one or more
		// of the previous caches
		if( customContact )
		{
			if (customContactAvatarCache.size() >= NB_MAX_BITMAP_CACHED)
			{
				cleanContactAvatarCache(customContact);
			}
			// Now we are sure that we have at least one item free
			customContactAvatarCache.put(contactId, bitmap);
		}else
		{
			if (nativeContactAvatarCache.size() >= NB_MAX_BITMAP_CACHED)
			{
				cleanContactAvatarCache(customContact);
			}
			// Now we are sure that we have at least one item free
			nativeContactAvatarCache.put(contactId, bitmap);
		}

	}
	public void storeContactInitial(final String contactId, final Drawable drawable)
	{
		removeFromContactInitialCache(contactId);

		// Check the actual cached size -> if it's greater than NB_MAX_CACHED, remove one or more
		// of the previous caches
		if (contactInitialCache.size() >= NB_MAX_DRAWABLE_CACHED)
		{
			cleanContactInitialCache();
		}
		// Now we are sure that we have at least one item free
		contactInitialCache.put(contactId, drawable);
	}
	public void storeFavoriteAvatar(final int contactId, final Bitmap bitmap, final boolean customContact)
	{
		removeFromFavoriteAvatarCache(contactId, customContact);

		// Check the actual cached size -> if it's greater than NB_MAX_CACHED, remove one or more
		// of the previous caches
		if( customContact )
		{
			if (customFavoriteAvatarCache.size() >= NB_MAX_BITMAP_CACHED)
			{
				cleanFavoriteAvatarCache(customContact);
			}
			// Now we are sure that we have at least one item free
			customFavoriteAvatarCache.put(contactId, bitmap);
		}else
		{
			if (nativeFavoriteAvatarCache.size() >= NB_MAX_BITMAP_CACHED)
			{
				cleanFavoriteAvatarCache(customContact);
			}
			// Now we are sure that we have at least one item free
			nativeFavoriteAvatarCache.put(contactId, bitmap);
		}
	}
	public void storeFavoriteInitial(final Integer contactId, final Drawable drawable)
	{
		removeFromFavoriteInitialCache(contactId);

		// Check the actual cached size -> if it's greater than NB_MAX_CACHED, remove one or more
		// of the previous caches
		if (favoriteInitialCache.size() >= NB_MAX_DRAWABLE_CACHED)
		{
			cleanFavoriteInitialCache();
		}
		// Now we are sure that we have at least one item free
		favoriteInitialCache.put(contactId, drawable);
	}
	public void storeInCallAvatar(final String id, final Bitmap bitmap)
	{
		removeFromInCallAvatarCache(id);

		// Check the actual cached size -> if it's greater than NB_MAX_CACHED, remove one or more
		// of the previous caches
		if (inCallAvatarCache.size() >= NB_MAX_BITMAP_CACHED)
		{
			cleanInCallAvatarCache();
		}
		// Now we are sure that we have at least one item free
		inCallAvatarCache.put(id, bitmap);
	}
	/**
	 * URIs use the larger cap of 100. Beyond that, the remove-then-trim-then-put order is the same
	 * as in the Bitmap stores.
	 */
	public void storeInCallGifUri(final String id, final Uri uri)
	{
		removeFromInCallGifUriCache(id);

		// Check the actual cached size -> if it's greater than NB_MAX_CACHED, remove one or more
		// of the previous caches
		if (inCallGifUriCache.size() >= NB_MAX_URI_CACHED)
		{
			cleanInCallGifUriCache();
		}
		// Now we are sure that we have at least one item free
		inCallGifUriCache.put(id, uri);
	}
	public void storeInCallInitial(final String id, final Drawable drawable)
	{
		removeFromInCallInitialCache(id);

		// Check the actual cached size -> if it's greater than NB_MAX_CACHED, remove one or more
		// of the previous caches
		if (inCallInitialCache.size() >= NB_MAX_DRAWABLE_CACHED)
		{
			cleanInCallInitialCache();
		}
		// Now we are sure that we have at least one item free
		inCallInitialCache.put(id, drawable);
	}

	public void storeInCallSmallAvatar(final String id, final Bitmap bitmap)
	{
		removeFromInCallSmallAvatarCache(id);

		// Check the actual cached size -> if it's greater than NB_MAX_CACHED, remove one or more
		// of the previous caches
		if (inCallSmallAvatarCache.size() >= NB_MAX_BITMAP_CACHED)
		{
			cleanInCallSmallAvatarCache();
		}
		// Now we are sure that we have at least one item free
		inCallSmallAvatarCache.put(id, bitmap);
	}
	public void storeInCallSmallInitial(final String id, final Drawable drawable)
	{
		removeFromInCallSmallInitialCache(id);

		// Check the actual cached size -> if it's greater than NB_MAX_CACHED, remove one or more
		// of the previous caches
		if (inCallSmallInitialCache.size() >= NB_MAX_DRAWABLE_CACHED)
		{
			cleanInCallSmallInitialCache();
		}
		// Now we are sure that we have at least one item free
		inCallSmallInitialCache.put(id, drawable);
	}

	public void storeMainTabsAvatar(final Integer contactId, final Bitmap bitmap)
	{
		removeFromMainTabsAvatarCache(contactId);

		// Check the actual cached size -> if it's greater than NB_MAX_CACHED, remove one or more
		// of the previous caches
		if (mainTabsAvatarCache.size() >= NB_MAX_BITMAP_CACHED)
		{
			cleanMainTabsAvatarCache();
		}
		// Now we are sure that we have at least one item free
		mainTabsAvatarCache.put(contactId, bitmap);
	}
	public void storeMainTabsInitial(final String contactId, final Drawable drawable)
	{
		removeFromMainTabsInitialCache(contactId);

		// Check the actual cached size -> if it's greater than NB_MAX_CACHED, remove one or more
		// of the previous caches
		if (mainTabsInitialCache.size() >= NB_MAX_BITMAP_CACHED)
		{
			cleanMainTabsInitialCache();
		}
		// Now we are sure that we have at least one item free
		mainTabsInitialCache.put(contactId, drawable);
	}
}
