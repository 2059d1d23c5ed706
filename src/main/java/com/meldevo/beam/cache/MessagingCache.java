/*
 * Holds a single shared set of in-memory caches for messaging visuals and parsed content: group
 * avatars, group initials, images, media attachments, link previews, vCards, and location
 * addresses and images. Callers get the one instance through getInstance and then pair store and
 * get calls on the same key. The group avatar and initials caches are plain HashMaps whose size
 * the store methods hold at 30 by dropping one arbitrary key. The other caches are androidx
 * LruCache instances that evict their least recently used entry on their own. The location caches
 * start as null and are created by their first store call.
 */
package com.meldevo.beam.cache;

import com.leocardz.link.preview.library.SourceContent;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

import com.meldevo.beam.models.Position;
import com.meldevo.beam.models.VCardModel;

import java.util.HashMap;
import java.util.Iterator;

public class MessagingCache {
    /**
     * Entry limit for both avatar maps, the initials map, the image cache and both location
     * caches. LruCache's default sizeOf counts each entry as 1, so this means 30 entries, not
     * bytes.
     */
    private static final int NB_MAX_BITMAP_CACHED = 30;
    private static final int NB_MAX_MESSAGE_MEDIA_ATTACHMENT = 30;
    private static final int NB_MAX_URL_CACHED = 30;
    private static final int NB_MAX_VCARD_CACHED = 10;
    private static final String TAG = "MessagingCache";
    /**
     * Custom and native avatars sit in separate maps, so one group id can hold one bitmap in each.
     */
    private final HashMap<Integer, Bitmap> nativeGroupMessageAvatarCache;
    private final HashMap<Integer, Bitmap> customGroupMessageAvatarCache;
    private final HashMap<String, Drawable> messageGroupInitialCache;
    private static MessagingCache instance = null;
    private LruCache<String, Bitmap> messageMediaAttachmentCache;
    private LruCache<String, SourceContent> messageUrlCache;
    private LruCache<String, VCardModel> vCardCache;
    /**
     * Not created by the constructor or clearAllCaches, so it stays null until
     * storeLocationAddress runs; the same holds for locationImageCache.
     */
    private LruCache<Position, String> locationAddressCache;
    private LruCache<Position, Bitmap> locationImageCache;
    private LruCache<String, Bitmap> imageCache;

    /**
     * The three HashMaps must exist before clearAllCaches runs, because it clears them. That call
     * also creates the media, image, URL and vCard LruCaches, so their get methods need no null
     * check.
     */
    protected MessagingCache() {
        nativeGroupMessageAvatarCache = new HashMap<>();
        customGroupMessageAvatarCache = new HashMap<>();
        messageGroupInitialCache = new HashMap<>();
        clearAllCaches();
    }

    /**
     * Only called when the chosen map holds exactly the limit, since store methods never let it
     * grow past it. The first removal drops one key in HashMap iteration order, not by recency,
     * and the next size check ends the loop.
     */
    private void cleanGroupMessageAvatarCache(boolean isCustom) {
        Iterator iterator = (isCustom) ? customGroupMessageAvatarCache.keySet().iterator() : nativeGroupMessageAvatarCache.keySet().iterator();
        //remove entries from the Avatar cache until it is below the limit
        while (iterator.hasNext()) {
            if (isCustom) {
                if (customGroupMessageAvatarCache.size() < NB_MAX_BITMAP_CACHED)
                    break;

                customGroupMessageAvatarCache.remove(iterator.next());
            } else {
                if (nativeGroupMessageAvatarCache.size() < NB_MAX_BITMAP_CACHED)
                    break;

                nativeGroupMessageAvatarCache.remove(iterator.next());
            }
        }
    }

    private void cleanGroupMessageInitialCache() {
        Iterator iterator = messageGroupInitialCache.keySet().iterator();
        //remove entries from the Initial cache until it is below the limit
        while (iterator.hasNext()) {
            if (messageGroupInitialCache.size() < NB_MAX_BITMAP_CACHED)
                break;

            messageGroupInitialCache.remove(iterator.next());
        }
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static MessagingCache getInstance() {
        if (instance == null)
            instance = new MessagingCache();
        return instance;
    }

    private void removeFromGroupMessageInitialCache(String key) {
        messageGroupInitialCache.remove(key);
    }

    /**
     * Swaps each LruCache for a new empty one of the same size instead of evicting entries. The
     * location caches are left as they are.
     */
    public void clearAllCaches() {
        clearGroupMessageAvatarCache();
        clearGroupMessageInitialCache();
        clearImageCache();
        clearGalleryImageCache();
        clearUrlCache();
        clearVCardCache();
    }

    public void clearGalleryImageCache() {
        messageMediaAttachmentCache = new LruCache<>(NB_MAX_MESSAGE_MEDIA_ATTACHMENT);
    }

    public void clearGroupMessageAvatarCache() {
        customGroupMessageAvatarCache.clear();
        nativeGroupMessageAvatarCache.clear();
    }

    public void clearGroupMessageInitialCache() {
        messageGroupInitialCache.clear();
    }

    public void clearImageCache() {
        imageCache = new LruCache<>(NB_MAX_BITMAP_CACHED);
    }

    public void clearUrlCache() {
        messageUrlCache = new LruCache<>(NB_MAX_URL_CACHED);
    }

    public void clearVCardCache() {
        vCardCache = new LruCache<>(NB_MAX_VCARD_CACHED);
    }

    /**
     * Returns null both for an absent group id and for a stored null bitmap.
     */
    public Bitmap getGroupMessageAvatar(int groupId, boolean isCustom) {
        return (isCustom) ? customGroupMessageAvatarCache.get(groupId) : nativeGroupMessageAvatarCache.get(groupId);
    }

    public Drawable getGroupMessageInitial(String groupKey) {
        return messageGroupInitialCache.get(groupKey);
    }

    public Bitmap getImage(String imagePath) {
        return imageCache.get(imagePath);
    }

    /**
     * Needs the null check because this cache is created only on first store.
     */
    public String getLocationAddress(Position position) {
        if (locationAddressCache != null)
            return locationAddressCache.get(position);
        else
            return null;
    }

    public Bitmap getLocationImage(Position position) {
        if (locationImageCache != null)
            return locationImageCache.get(position);
        else
            return null;
    }

    public Bitmap getMessageMediaBitmap(String subId) {
        return messageMediaAttachmentCache.get(subId);
    }

    public SourceContent getSourceContent(String url) {
        return messageUrlCache.get(url);
    }

    /**
     * Returns null when nothing is stored for the path.
     */
    public VCardModel getVCard(String path) {
        VCardModel vCard = null;
        if (vCardCache != null) {
            vCard = vCardCache.get(path);
        }
        return vCard;
    }

    public void removeFromGroupMessageAvatarCache(int groupId, boolean isCustom) {
        if (isCustom) {
            customGroupMessageAvatarCache.remove(groupId);
        } else {
            nativeGroupMessageAvatarCache.remove(groupId);
        }
    }

    public void removeMessageMediaBitmap(String subId) {
        messageMediaAttachmentCache.remove(subId);
    }

    public void removeVCard(String path) {
        if (vCardCache != null)
            vCardCache.remove(path);
    }

    /**
     * Removes the old entry first so that replacing a key never evicts another. Example: the
     * native map holds 30 entries including group 5, and storing group 5 again drops it to 29,
     * skips cleaning and puts it back to 30.
     */
    public void storeGroupMessageAvatar(int groupId, Bitmap avatar, boolean isCustom) {
        removeFromGroupMessageAvatarCache(groupId, isCustom);
        if (isCustom) {
            if (customGroupMessageAvatarCache.size() >= NB_MAX_BITMAP_CACHED)
                cleanGroupMessageAvatarCache(isCustom);

            customGroupMessageAvatarCache.put(groupId, avatar);
        } else {
            if (nativeGroupMessageAvatarCache.size() >= NB_MAX_BITMAP_CACHED)
                cleanGroupMessageAvatarCache(isCustom);

            nativeGroupMessageAvatarCache.put(groupId, avatar);
        }
    }

    /**
     * Uses the same replace-then-limit steps as storeGroupMessageAvatar, applied to the initials
     * map.
     */
    public void storeGroupMessageInitial(String groupKey, Drawable initial) {
        removeFromGroupMessageInitialCache(groupKey);
        if (messageGroupInitialCache.size() >= NB_MAX_BITMAP_CACHED)
            cleanGroupMessageInitialCache();
        messageGroupInitialCache.put(groupKey, initial);
    }

    public void storeImage(String imagePath, Bitmap imageBitmap) {
        if (imageCache == null)
            imageCache = new LruCache<>(NB_MAX_BITMAP_CACHED);

        // LruCache.put throws NullPointerException for a null key or null value, and storing an
        // existing path replaces its bitmap.
        imageCache.put(imagePath, imageBitmap);
    }

    public void storeLocationAddress(Position position, String address) {
        if (locationAddressCache == null) {
            locationAddressCache = new LruCache<>(NB_MAX_BITMAP_CACHED);
        }

        locationAddressCache.put(position, address);
    }

    public void storeLocationImage(Position position, Bitmap bitmap) {
        if (locationImageCache == null) {
            locationImageCache = new LruCache<>(NB_MAX_BITMAP_CACHED);
        }

        locationImageCache.put(position, bitmap);
    }

    public void storeMessageMediaBitmap(String subId, Bitmap bitmap) {
        if (messageMediaAttachmentCache == null) {
            messageMediaAttachmentCache = new LruCache<>(NB_MAX_MESSAGE_MEDIA_ATTACHMENT);
        }

        messageMediaAttachmentCache.put(subId, bitmap);
    }

    public void storeUrl(String url, SourceContent sourceContent) {
        if (messageUrlCache == null) {
            messageUrlCache = new LruCache<>(NB_MAX_URL_CACHED);
        }

        messageUrlCache.put(url, sourceContent);
    }

    public void storeVCard(String path, VCardModel vCard) {
        if (vCardCache == null) {
            vCardCache = new LruCache<>(NB_MAX_VCARD_CACHED);
        }
        // Capped at 10 entries; beyond that, the least recently used vCard is evicted.
        vCardCache.put(path, vCard);
    }

}
