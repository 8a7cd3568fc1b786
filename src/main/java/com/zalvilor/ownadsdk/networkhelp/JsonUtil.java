/*
 * Reflection-based conversion that writes each declared instance field of an object into a
 * JSONObject.
 */
package com.zalvilor.ownadsdk.networkhelp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean fields to JSON: each instance field becomes a key of the same name.
 */
public class JsonUtil {

	public static JSONObject getJsonObjByBean(Object bean) {
		return getJsonObjByBean(new JSONObject(), bean);
	}

	/**
	 * Puts the fields of bean (and of its superclasses) into target and returns it.
	 */
	public static JSONObject getJsonObjByBean(JSONObject target, Object bean) {
		if (bean == null) {
			return target;
		}
		// Stops before Object, so inherited fields are written too; on a name clash the superclass
		// field, written later, wins.
		for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// Static and synthetic fields are skipped, leaving per-instance data only.
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
					continue;
				}
				// Lets private fields be read.
				field.setAccessible(true);
				try {
					// JSONObject.put with a null value removes the key, so null fields are absent
					// from the result.
					target.put(field.getName(), field.get(bean));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return target;
	}
}
