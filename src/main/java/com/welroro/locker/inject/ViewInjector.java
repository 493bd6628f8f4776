/*
 * Wires an owner's views and click handlers by reflection. injectViews first applies the layout
 * named by ContentView on the owner's class, then scans the fields collected by MemberCollector up
 * to stopSearch. InjectView fields of a View type receive the views found by id, and
 * OnClickListener fields marked OnClick are collected. Next, OnClick methods are bound to their
 * ids, and the collected listener fields are bound last. Since setOnClickListener replaces the
 * previous listener, later bindings win for the same view, and checked reflection errors are
 * rethrown wrapped in RuntimeException.
 */
package com.welroro.locker.inject;

import android.app.Activity;
import android.app.Dialog;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewInjector {

	/**
	 * Passing the owner's class as stopSearch limits the scan to that class's own members.
	 */
	public static void inject(Object owner, Activity contentView) {
		inject(owner, contentView, owner.getClass());
	}

	public static void inject(Object owner, Activity contentView, Class<?> stopSearch) {
		try {
			injectViews(owner, contentView, stopSearch);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The view is both owner and search root, so a ViewGroup subclass with ContentView inflates
	 * its layout into itself.
	 */
	public static void inject(View contentView) {
		inject(contentView, contentView, contentView.getClass());
	}

	public static void inject(Object owner, View contentView, Class<?> stopSearch) {
		try {
			injectViews(owner, contentView, stopSearch);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns 0 when the annotation is missing; injectViews treats anything not above 0 as no
	 * layout.
	 */
	public static int getLayoutId(Class<?> clazz) {
		ContentView contentView = clazz.getAnnotation(ContentView.class);
		return contentView != null ? contentView.layout() : 0;
	}
	
	private static void injectViews(Object owner, Object contentView, Class<?> stopSearch) throws Exception {

		int layoutId = getLayoutId(owner.getClass());
		// An Activity or Dialog root gets the layout as content; a ViewGroup owner that is also
		// the root inflates into itself; any other pairing leaves the views as they are.
		if (layoutId > 0) {
			if (contentView instanceof Activity) {
				((Activity) contentView).setContentView(layoutId);
			} else if (contentView instanceof Dialog) {
				((Dialog) contentView).setContentView(layoutId);
			} else if (owner instanceof ViewGroup && contentView == owner) {
				ViewGroup vg = (ViewGroup) contentView;
				View.inflate(vg.getContext(), layoutId, vg);
			}
		}

		// Views found for InjectView fields are kept by id so click binding reuses them instead of
		// searching again.
		SparseArray<View> injectedViews = new SparseArray<View>();
		Map<OnClickListener, ViewIds> injectedClicks = new HashMap<OnClickListener, ViewIds>();

		List<Field> fields = MemberCollector.getFields(owner.getClass(), stopSearch);
		for (Field field : fields) {
			Class<?> fieldType = field.getType();
			if (View.class.isAssignableFrom(fieldType)) {
				InjectView injectViewAnnotation = field.getAnnotation(InjectView.class);
				if (injectViewAnnotation != null) {
					View view = findView(contentView, injectViewAnnotation.id());
					if (view != null) {
						field.setAccessible(true);
						field.set(owner, view);
						field.setAccessible(false);

						OnClick onClickAnnotation = field.getAnnotation(OnClick.class);
						if (onClickAnnotation != null) {
							// The owner must implement OnClickListener here, otherwise the cast
							// throws ClassCastException.
							view.setOnClickListener((OnClickListener) owner);
						}

						injectedViews.put(injectViewAnnotation.id(), view);
					}
				}
			} else if (OnClickListener.class.isAssignableFrom(fieldType)) {
				OnClick annotation = field.getAnnotation(OnClick.class);
				if (annotation != null) {
					field.setAccessible(true);
					OnClickListener listener = (OnClickListener) field.get(owner);
					field.setAccessible(false);
					if (listener != null) {
						// Keyed by listener instance, so if one listener object sits in two
						// fields, only the last field's ids are kept.
						injectedClicks.put(listener, annotation.ids());
					}
				}
			}
		}

		List<Method> methods = MemberCollector.getMethods(owner.getClass(), stopSearch);

		// View.OnClickListener declares only onClick(View), so index 0 gives its name, return type
		// and parameter types.
		Method onClickListenerMethod = OnClickListener.class.getDeclaredMethods()[0];
		String methodName = onClickListenerMethod.getName();
		Class<?> returnType = onClickListenerMethod.getReturnType();
		Class<?>[] parameterTypes = onClickListenerMethod.getParameterTypes();
		for (final Method method : methods) {
			OnClick annotation = method.getAnnotation(OnClick.class);
			if (annotation != null) {
				for (int id : annotation.ids().ids()) {
					View view = injectedViews.get(id);
					if (view == null) {
						view = findView(contentView, id);
					}
					if (view != null) {
						// A method matching onClick's signature on an owner that is a listener
						// binds the owner itself, with no reflective call.
						if (owner instanceof OnClickListener
								&& method.getName().equals(methodName)
								&& method.getReturnType().equals(returnType)
								&& Arrays.equals(method.getParameterTypes(), parameterTypes)) {
							view.setOnClickListener((OnClickListener) owner);
						} else if (method.getParameterTypes().length <= 0) {
							view.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										method.setAccessible(true);
										method.invoke(owner);
										method.setAccessible(false);
									} catch (Exception e) {
										throw new RuntimeException(e);
									}
								}
							});
						} else {
							view.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										method.setAccessible(true);
										method.invoke(owner, v);
										method.setAccessible(false);
									} catch (Exception e) {
										throw new RuntimeException(e);
									}
								}
							});
						}
					}
				}
			}
		}

		// Listener fields are bound last, so they replace method bindings on the same ids.
		for (Map.Entry<OnClickListener, ViewIds> injectedClick : injectedClicks.entrySet()) {
			for (int id : injectedClick.getValue().ids()) {
				View view = injectedViews.get(id);
				if (view == null) {
					view = findView(contentView, id);
				}
				if (view != null) {
					view.setOnClickListener(injectedClick.getKey());
				}
			}
		}
	}

	/**
	 * Returns null for a root that is not an Activity, Dialog or View, so callers skip that id.
	 */
	private static View findView(Object root, int id) {
		if (root instanceof Activity) {
			return ((Activity) root).findViewById(id);
		} else if (root instanceof Dialog) {
			return ((Dialog) root).findViewById(id);
		} else if (root instanceof View) {
			return ((View) root).findViewById(id);
		}
		return null;
	}
}
