/*
 * Gathers the declared fields or methods of a class, private ones included, and then those of its
 * superclasses, with the class's own members first. The climb continues only while the next
 * superclass is a subtype of stopSearch, or all the way up when stopSearch is null.
 */
package com.welroro.locker.inject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MemberCollector {

	public static List<Field> getFields(Class<?> clazz, Class<?> stopSearch) {
		List<Field> fields = new ArrayList<Field>();

		Field[] declaredFields = clazz.getDeclaredFields();
		for (Field field : declaredFields) {
			fields.add(field);
		}
		Class<?> superClass = clazz.getSuperclass();
		// Example: if stopSearch is clazz itself, as ViewInjector passes by default, no superclass
		// is a subtype of it, so only clazz's own members come back.
		if (superClass != null && (stopSearch == null || stopSearch.isAssignableFrom(superClass))) {
			List<Field> extraFields = getFields(superClass, stopSearch);
			fields.addAll(extraFields);
		}

		return fields;
	}

	public static List<Method> getMethods(Class<?> clazz, Class<?> stopSearch) {
		List<Method> fields = new ArrayList<Method>();

		Method[] declaredMethods = clazz.getDeclaredMethods();
		for (Method field : declaredMethods) {
			fields.add(field);
		}

		Class<?> superClass = clazz.getSuperclass();
		if (superClass != null && (stopSearch == null || stopSearch.isAssignableFrom(superClass))) {
			List<Method> extraFields = getMethods(superClass, stopSearch);
			fields.addAll(extraFields);
		}

		return fields;
	}

}
