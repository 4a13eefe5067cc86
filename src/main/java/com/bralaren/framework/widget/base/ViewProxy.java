package com.bralaren.framework.widget.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.fragment.IFragment;
import com.bralaren.framework.manager.ITheme;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Shared state of the data-context views: binding expressions keyed by the R.styleable.DataContext
 * index, the data context they are read from, the hosting fragment and the last applied theme.
 */
public class ViewProxy {
	protected View mView;
	protected Object mDataContext;
	protected IFragment mFragment;
	protected String mCurrentTheme;
	protected SparseArray<String> mBindings = new SparseArray<String>();

	public ViewProxy(Context context, View view) {
		mView = view;
	}

	/**
	 * Nothing changes the theme while views live (ThemeManager only reads the stored one, applied
	 * through onChangeTheme), so no host keeps a list of the views to tell.
	 */
	public void registerView() {
	}

	public void unregisterView() {
	}

	/**
	 * Stores the expression for a property. An empty value removes the binding and returns false.
	 */
	public boolean setBindingValue(int property, String value) {
		if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
			mBindings.remove(property);
			return false;
		}
		mBindings.put(property, value.trim());
		return true;
	}

	public boolean hasBindingValue(int property) {
		return mBindings.get(property) != null;
	}

	/**
	 * Evaluates the expression against the data context. Each dotted part names a field, a getter
	 * (getX/isX) or a no-argument method, e.g. "user.name". A missing part gives null.
	 */
	public Object getBindingValue(int property) {
		String expr = mBindings.get(property);
		if (expr == null) {
			return null;
		}
		Object value = mDataContext;
		for (String name : expr.split("\\.")) {
			if (value == null) {
				return null;
			}
			value = readMember(value, name.trim());
		}
		return value;
	}

	private static Object readMember(Object target, String name) {
		for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
			try {
				Field field = cls.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target);
			} catch (Exception e) {
				// try the superclass, then the getters
			}
		}
		String cap = name.length() > 0 ? Character.toUpperCase(name.charAt(0)) + name.substring(1) : name;
		for (String m : new String[] { "get" + cap, "is" + cap, name }) {
			for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
				try {
					Method method = cls.getDeclaredMethod(m);
					method.setAccessible(true);
					return method.invoke(target);
				} catch (Exception e) {
					// not found here
				}
			}
		}
		return null;
	}

	public void setDataContext(Object data) {
		mDataContext = data;
	}

	/**
	 * Sets the data context of a layout container and hands it on to the data-context views
	 * inside it, through plain view groups. Adapter views are not entered: their rows have items
	 * of their own.
	 */
	public void setGroupDataContext(Object data) {
		setDataContext(data);
		handOnDataContext((ViewGroup) mView, data);
	}

	private static void handOnDataContext(ViewGroup group, Object data) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof IDataContext) {
				((IDataContext) child).setDataContext(data);
			} else if (child instanceof ViewGroup && !(child instanceof AdapterView)) {
				handOnDataContext((ViewGroup) child, data);
			}
		}
	}

	public Object getDataContext() {
		return mDataContext;
	}

	public void setFragment(IFragment fragment) {
		mFragment = fragment;
	}

	public IFragment getFragment() {
		return mFragment;
	}

	/**
	 * Applies the theme to an ITheme view when it differs from the last one applied. An empty
	 * theme is always applied and not remembered.
	 */
	public void onChangeTheme(String theme) {
		boolean changed = true;
		if (!TextUtils.isEmpty(theme)) {
			if (theme.equals(mCurrentTheme)) {
				changed = false;
			} else {
				mCurrentTheme = theme;
			}
		}
		if (changed && mView instanceof ITheme) {
			((ITheme) mView).onApplyTheme(theme);
		}
	}
}
