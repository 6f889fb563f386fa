// Stands in for the maker's com.medutilities.BaseUtil: reads a (private) field by reflection.
package com.medutilities;

import java.lang.reflect.Field;

public class BaseUtil {

	/** Looks the field up in obj's class and its superclasses; throws when none has it. */
	public static Object getFieldValue(Object obj, String fieldName) throws Exception {
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(fieldName);
				f.setAccessible(true);
				return f.get(obj);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(fieldName);
	}
}
