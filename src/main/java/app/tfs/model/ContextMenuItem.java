/*
 * A context-menu entry with an icon, an optional image, a title and a listener. The with* methods
 * change this same object and return it so calls can be chained. Every constructor leaves subtitle
 * null.
 */
package app.tfs.model;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;
import androidx.annotation.StringRes;

import menu.MenuItemListener;

@Keep
public class ContextMenuItem {
	public final MenuItemListener listener;
	public final int icon;
	public final TfsPhoto image;
	public final String title;
	public final String subtitle;
	public boolean enabled = true;
	public Integer count = null;
	public String key = null;

	public ContextMenuItem(Context context, @DrawableRes int icon, @StringRes int title, MenuItemListener l) {
		// Resolves the string resource and then uses the String constructor, so image is null.
		this(context, icon, context.getString(title), l);
	}

	public ContextMenuItem(Context context, @DrawableRes int icon, TfsPhoto image, String title, MenuItemListener l) {
		this.icon = icon;
		this.image = image;
		this.title = title;
		this.subtitle = null;
		this.listener = l;
	}

	public ContextMenuItem(Context context, @DrawableRes int icon, String title, MenuItemListener l) {
		this.icon = icon;
		this.image = null;
		this.title = title;
		this.subtitle = null;
		this.listener = l;
	}

	public String getKey() {
		// Without an explicit key the title is used, so two unkeyed items with the same title
		// share a key.
		return key!=null ? key : title;
	}

	public ContextMenuItem withEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}
	public ContextMenuItem withCount(Integer countVal) {
		this.count = countVal;
		return this;
	}

	public ContextMenuItem withKey(String key) {
		this.key = key;
		return this;
	}


}
