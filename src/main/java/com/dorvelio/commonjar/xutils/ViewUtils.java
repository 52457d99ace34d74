/*
 * Reflection-based binding: inject walks the target's class chain and sets each @ViewInject field
 * to the view with that id under root. It also gives every view listed by an @OnClick method its
 * own listener, which calls that method on the target through invoke.
 */
package com.dorvelio.commonjar.xutils;

import android.view.View;

import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.fragment.BaseFragment;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;
import com.dorvelio.commonjar.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 注入 @ViewInject 字段和 @OnClick 方法, for every class from target's own up to
 * BaseActivity / BaseFragment.
 */
public class ViewUtils {

	public static void inject(final Object target, View root) {
		// The walk is needed because getDeclaredFields and getDeclaredMethods see only one class's
		// own members. It stops before Object, BaseActivity and BaseFragment, so their members are
		// never bound.
		for (Class<?> cls = target.getClass(); cls != null && cls != Object.class
				&& cls != BaseActivity.class && cls != BaseFragment.class; cls = cls.getSuperclass()) {
			for (Field f : cls.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				try {
					f.setAccessible(true);
					// An id not found under root sets the field to null rather than failing.
					f.set(target, root.findViewById(vi.value()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			for (final Method m : cls.getDeclaredMethods()) {
				OnClick oc = m.getAnnotation(OnClick.class);
				if (oc == null) {
					continue;
				}
				m.setAccessible(true);
				for (int id : oc.value()) {
					View v = root.findViewById(id);
					if (v == null) {
						continue;
					}
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							invoke(target, m, view);
						}
					});
				}
			}
		}
	}

	private static void invoke(Object target, Method m, View view) {
		try {
			// The method may take nothing or the clicked view. With any other parameter list,
			// m.invoke throws IllegalArgumentException, which is not caught here.
			if (m.getParameterTypes().length == 0) {
				m.invoke(target);
			} else {
				m.invoke(target, view);
			}
		} catch (InvocationTargetException e) {
			// Unwraps the method's own exception so that it surfaces as thrown; only checked
			// exceptions get wrapped in a RuntimeException.
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
