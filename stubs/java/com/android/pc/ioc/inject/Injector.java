// Stand-in for the com.android.pc framework's view injector: @InjectLayer, @InjectAll, @InjectView and @InjectBinder of an Activity.
package com.android.pc.ioc.inject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.ioc.view.listener.OnItemClick;

public class Injector
{
	private static final String TAG = "Injector";

	public static void inject(Activity activity)
	{
		InjectLayer layer = activity.getClass().getAnnotation(InjectLayer.class);
		if (layer != null) {
			if (layer.parent() != View.NO_ID) {
				LayoutInflater.from(activity).inflate(layer.value(), (ViewGroup) activity.findViewById(layer.parent()), true);
			} else if (((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 0) {
				activity.setContentView(layer.value());
			}
		}
		for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				try {
					if (f.isAnnotationPresent(InjectAll.class)) {
						Constructor<?> k = f.getType().getDeclaredConstructors()[0];
						k.setAccessible(true);
						Object views = k.getParameterTypes().length == 0 ? k.newInstance() : k.newInstance(activity);
						for (Field v : f.getType().getDeclaredFields()) {
							if (!v.isSynthetic()) {
								bind(activity, views, v);
							}
						}
						f.setAccessible(true);
						f.set(activity, views);
					} else if (f.isAnnotationPresent(InjectView.class)) {
						bind(activity, activity, f);
					}
				} catch (Exception e) {
					Log.e(TAG, "cannot inject " + f.getName(), e);
				}
			}
		}
	}

	private static void bind(Activity activity, Object holder, Field f) throws IllegalAccessException
	{
		int id = activity.getResources().getIdentifier(f.getName(), "id", activity.getPackageName());
		View view = id == 0 ? null : activity.findViewById(id);
		if (!f.getType().isInstance(view)) {
			Log.w(TAG, "no " + f.getType().getSimpleName() + " with id " + f.getName());
			return;
		}
		f.setAccessible(true);
		f.set(holder, view);
		InjectView iv = f.getAnnotation(InjectView.class);
		if (iv != null) {
			for (InjectBinder b : iv.binders()) {
				listen(activity, view, b);
			}
		}
		InjectBinder b = f.getAnnotation(InjectBinder.class);
		if (b != null) {
			listen(activity, view, b);
		}
	}

	private static void listen(final Object target, View view, InjectBinder b)
	{
		for (Class<?> l : b.listeners()) {
			if (l == OnClick.class) {
				final Method m = find(target, b.method(), View.class);
				if (m != null) {
					view.setOnClickListener(v -> call(target, m, v));
				}
			} else if (l == OnItemClick.class && view instanceof AdapterView) {
				final Method m = find(target, b.method(), AdapterView.class, View.class, int.class, long.class);
				if (m != null) {
					((AdapterView<?>) view).setOnItemClickListener((p, v, pos, id) -> call(target, m, p, v, pos, id));
				}
			}
		}
	}

	private static Method find(Object target, String name, Class<?>... types)
	{
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, types);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		Log.w(TAG, "no method " + name + " in " + target.getClass().getName() + ", binding skipped");
		return null;
	}

	/** Invokes m, rethrowing what it throws unchecked and logging a checked exception. */
	public static void call(Object target, Method m, Object... args)
	{
		try {
			m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			Log.e(TAG, m.getName() + " failed", t);
		} catch (IllegalAccessException e) {
			Log.e(TAG, m.getName() + " failed", e);
		}
	}
}
