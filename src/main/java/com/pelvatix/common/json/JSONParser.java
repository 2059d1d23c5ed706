/*
 * Maps between flat JSON objects and plain Java objects by reflection. fromJson creates an
 * instance and fills its declared fields from matching keys, and toJson reads those fields back
 * into a JSON string. Both methods pick a field's key the same way: the JSONMapping jsonKey if the
 * annotation is present, otherwise the field name. That keeps the keys aligned on a round trip.
 * Only int, long, float, double, boolean and String fields are carried, and every failure is
 * wrapped in JSONParserException.
 */
package com.pelvatix.common.json;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	public <T> T fromJson(JSONObject jsonObject, Class<?> clazz) throws JSONParserException {

		try {

			// The class needs a no-argument constructor the caller can reach; otherwise
			// newInstance throws and the error is wrapped below.
			Object object = clazz.newInstance();
			// Only fields declared on clazz itself are visited, so inherited fields keep their
			// defaults.
			Field[] fields = clazz.getDeclaredFields();
			String fieldName;
			for (Field field : fields) {

				field.setAccessible(true);
				if (field.isAnnotationPresent(JSONMapping.class)) {
					fieldName = field.getAnnotation(JSONMapping.class)
							.jsonKey();

				} else {
					fieldName = field.getName();
				}

				// Absent keys are skipped, so the field keeps whatever value the constructor gave
				// it.
				if (jsonObject.has(fieldName)) {

					if (field.getType().equals(int.class)) {
						field.setInt(object, jsonObject.getInt(fieldName));
					} else if (field.getType().equals(float.class)) {
						// JSON numbers are read as double and then narrowed, so 0.1 becomes 0.1f.
						field.setFloat(object,
								(float) jsonObject.getDouble(fieldName));
					} else if (field.getType().equals(double.class)) {
						field.setDouble(object, jsonObject.getDouble(fieldName));
					}

					else if (field.getType().equals(long.class)) {
						field.setLong(object, jsonObject.getLong(fieldName));
					} else if (field.getType().equals(boolean.class)) {
						field.setBoolean(object,
								jsonObject.getBoolean(fieldName));
					}

					else if (field.getType().equals(String.class)) {
						field.set(object, jsonObject.getString(fieldName));
					}

					else {
						System.out.println(" Generic Type :"
								+ field.getGenericType());

					}
				}

			}

			// This cast is unchecked. If the caller's T differs from clazz, the ClassCastException
			// is raised at the caller's own assignment, not here.
			return (T) object;

		} catch (JSONException e) {
			throw new JSONParserException(e);
		} catch (IllegalArgumentException e) {
			throw new JSONParserException(e);
		} catch (IllegalAccessException e) {
			throw new JSONParserException(e);
		} catch (InstantiationException e) {
			throw new JSONParserException(e);
		}

	}

	public String toJson(Object instance) throws JSONParserException {

		try {
			Field[] fields = instance.getClass().getDeclaredFields();

			JSONObject jsonObject = new JSONObject();
			String key;
			for (Field field : fields) {

				field.setAccessible(true);

				if (field.isAnnotationPresent(JSONMapping.class)) {
					key = field.getAnnotation(JSONMapping.class).jsonKey();
				} else {
					key = field.getName();
				}

				// For a non-generic field getGenericType returns the field's Class, so these
				// comparisons match the primitive and String types. Fields of any other type are
				// left out of the output.
				if (field.getGenericType().equals(int.class)) {
					jsonObject.put(key, field.getInt(instance));
				} else if (field.getGenericType().equals(long.class)) {
					jsonObject.put(key, field.getLong(instance));
				} else if (field.getGenericType().equals(float.class)) {
					jsonObject.put(key, field.getFloat(instance));
				}

				else if (field.getGenericType().equals(double.class)) {
					jsonObject.put(key, field.getDouble(instance));
				}

				else if (field.getGenericType().equals(boolean.class)) {
					jsonObject.put(key, field.getBoolean(instance));
				}

				else if (field.getGenericType().equals(String.class)) {
					jsonObject.put(key, field.get(instance));
				}

			}
			return jsonObject.toString();

		} catch (IllegalArgumentException e) {
			throw new JSONParserException(e);
		} catch (IllegalAccessException e) {
			throw new JSONParserException(e);
		} catch (JSONException e) {
			throw new JSONParserException(e);
		} catch (Exception e) {
			throw new JSONParserException(e);
		}

	}

}
