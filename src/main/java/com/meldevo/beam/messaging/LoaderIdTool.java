/*
 * Hands out integer loader IDs for three loader kinds, keyed by LatLng or URL string, and maps IDs
 * back to their kind and key. A key already seen in a kind's table gets its old ID again. All
 * three tables draw on one counter, so an ID sits in at most one table. For example, a bitmap for
 * point A gets 0, a geocoder lookup for A gets 1, and a second bitmap for A gets 0 again. Reverse
 * lookups scan the tables' values one by one.
 */
package com.meldevo.beam.messaging;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

public class LoaderIdTool {

  public static final int TYPE_FIND_GEOCODER = 0;
  public static final int TYPE_BITMAP_DOWNLOADER = 1;
  public static final int TYPE_TEXT_CRAWLER = 2;

  public static final int LOADER_ID_START_FROM = 0;

  private Map<LatLng, Integer> findGeocoderIdTable;
  private Map<LatLng, Integer> bitmapDownloaderIdTable;
  private Map<String, Integer> textCrawlerIdTable;

  /**
   * This is the next ID to hand out. It only grows, until resetIdTool sets it back to
   * LOADER_ID_START_FROM.
   */
  private int nextAvailableId;

  public LoaderIdTool() {
    resetIdTool();
  }

  /**
   * Get the last ID handed out by the tool.
   *
   * @return next available ID - 1
   */
  public int getCurrentId() {
    // Before any ID has been handed out this returns -1, because the counter starts at 0.
    return nextAvailableId - 1;
  }

  /**
   * Get the ID for the loader based on the key.
   *
   * @param type - type of the loader (TextCrawlerAsyncLoader, BitmapDownloader, etc.).
   * @param key  - String (URL) or LatlLng for the key.
   *
   * @return return the loader id.
   */
  public int getId(int type, Object key) {
    // The key must match the type: a LatLng for geocoder and bitmap, a String for the crawler, or
    // the cast throws ClassCastException. An unknown type returns -1 and does not advance the
    // counter.
    int loaderId;
    if (type == TYPE_BITMAP_DOWNLOADER) {
      LatLng placeCoordinates = (LatLng) key;
      Integer foundId = bitmapDownloaderIdTable.get(placeCoordinates);

      if (foundId == null) {
        bitmapDownloaderIdTable.put(placeCoordinates, nextAvailableId);
        nextAvailableId++;
        foundId = bitmapDownloaderIdTable.get(placeCoordinates);
      }
      loaderId = foundId;
    } else if (type == TYPE_FIND_GEOCODER) {
      LatLng placeCoordinates = (LatLng) key;
      Integer foundId = findGeocoderIdTable.get(placeCoordinates);

      if (foundId == null) {
        findGeocoderIdTable.put(placeCoordinates, nextAvailableId);
        nextAvailableId++;
        foundId = findGeocoderIdTable.get(placeCoordinates);
      }
      loaderId = foundId;
    } else if (type == TYPE_TEXT_CRAWLER) {
      String url = (String) key;
      Integer foundId = textCrawlerIdTable.get(url);
      if (foundId == null) {
        textCrawlerIdTable.put(url, nextAvailableId);
        nextAvailableId++;
        foundId = textCrawlerIdTable.get(url);
      }
      loaderId = foundId;
    } else {
      loaderId = -1;
    }
    return loaderId;
  }

  public Object getKey(int loaderId) {
    Object key;
    // The kind is found by searching every table for the ID, then that table is scanned again for
    // the key; an unknown ID gives type -1 and a null key.
    int type = getType(loaderId);
    switch (type) {
      case TYPE_FIND_GEOCODER: {
        key = getKey(TYPE_FIND_GEOCODER, loaderId);
      }
      break;
      case TYPE_BITMAP_DOWNLOADER: {
        key = getKey(TYPE_BITMAP_DOWNLOADER, loaderId);
      }
      break;
      case TYPE_TEXT_CRAWLER:
        key = getKey(TYPE_TEXT_CRAWLER, loaderId);
        break;
      default:
        key = null;
        break;
    }
    return key;
  }

  /**
   * Scans the chosen table's entries and returns the first key whose value equals the ID, or null
   * if none does or the type is unknown.
   */
  public Object getKey(int type, int loaderId) {
    Object key = null;
    if (type == TYPE_BITMAP_DOWNLOADER) {
      for (Map.Entry<LatLng, Integer> entry : bitmapDownloaderIdTable.entrySet()) {
        if (loaderId == entry.getValue()) {
          key = entry.getKey();
          break;
        }
      }
    } else if (type == TYPE_FIND_GEOCODER) {
      for (Map.Entry<LatLng, Integer> entry : findGeocoderIdTable.entrySet()) {
        if (loaderId == entry.getValue()) {
          key = entry.getKey();
          break;
        }
      }
    } else if (type == TYPE_TEXT_CRAWLER) {
      for (Map.Entry<String, Integer> entry : textCrawlerIdTable.entrySet()) {
        if (loaderId == entry.getValue()) {
          key = entry.getKey();
          break;
        }
      }
    }
    return key;
  }

  /**
   * Get the loader type based on the loader ID.
   *
   * @param loaderId - ID of the loader.
   *
   * @return return loader type - TYPE_FIND_GEOCODER = 0, TYPE_BITMAP_DOWNLOADER = 1, TYPE_TEXT_CRAWLER = 2,
   * -1 not founded.
   */
  public int getType(int loaderId) {
    int type;
    boolean geocoder = false;
    boolean bitmapDownloader = false;
    boolean textCrawler = false;

    geocoder = findGeocoderIdTable.containsValue(loaderId);
    bitmapDownloader = bitmapDownloaderIdTable.containsValue(loaderId);
    textCrawler = textCrawlerIdTable.containsValue(loaderId);
    // With one shared counter an ID lives in at most one table, so the order of these checks does
    // not change the result.
    if (bitmapDownloader) {
      type = TYPE_BITMAP_DOWNLOADER;
    } else if (geocoder) {
      type = TYPE_FIND_GEOCODER;
    } else if (textCrawler) {
      type = TYPE_TEXT_CRAWLER;
    } else {
      type = -1;
    }
    return type;
  }

  /**
   * All three tables are replaced and the counter restarts at LOADER_ID_START_FROM, so IDs handed
   * out earlier may later be given to different keys.
   */
  public void resetIdTool() {
    nextAvailableId = LOADER_ID_START_FROM;
    textCrawlerIdTable = new HashMap<>();
    bitmapDownloaderIdTable = new HashMap<>();
    findGeocoderIdTable = new HashMap<>();
  }
}
