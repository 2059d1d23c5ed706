/*
 * Static helpers around one shared Gson instance for turning objects into JSON and back, including
 * array-to-List and array-to-Set conversion and a Type for HashMap deserialisation.
 */
package com.meldevo.oblafen.storage.messaging.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JsonUtils {

  private static final Gson GSON = new Gson();

  public static final String toJson(Object obj) {
    return GSON.toJson(obj);
  }

  public static <T> T fromJson(String json, Type typeOfT) {
    // Unchecked cast: a mismatched typeOfT surfaces as a ClassCastException only where the result
    // is used.
    return (T) GSON.fromJson(json, typeOfT);
  }

  public static final <T> T fromJson(Class<T> classOfT, String json) {
    return GSON.fromJson(json, classOfT);
  }

  public static final <T> T fromJson(Class<T> classOfT, Reader reader) {
    return GSON.fromJson(reader, classOfT);
  }

  public static final <T> List<T> convertToList(Class<T[]> type, String json) {
    // Arrays.asList returns a fixed-size list backed by the parsed array, so add and remove throw.
    return Arrays.asList(GSON.fromJson(json, type));
  }

  public static final <T> Set<T> convertToSet(Class<T[]> type, String json) {
    // Copying into a HashSet collapses elements equal under equals and hashCode.
    return new HashSet<>(Arrays.asList(GSON.fromJson(json, type)));
  }

  public static Type getMapType(Class keyType, Class valueType) {
    // Builds the HashMap<keyType, valueType> Type for fromJson(String, Type), e.g.
    // getMapType(String.class, Integer.class).
    return TypeToken.getParameterized(HashMap.class, keyType, valueType).getType();
  }
}
