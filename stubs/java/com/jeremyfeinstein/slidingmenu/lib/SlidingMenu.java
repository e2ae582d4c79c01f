/* Stand-in for the SlidingMenu UI library (not served by any registry): a small working replacement with
 * the members MainActivity calls. It takes the activity's content into itself and holds the menu behind
 * it; toggling shows the menu and slides the content aside. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private int mode;
	private int touchMode;
	private int shadowDrawable;
	private float fadeDegree;
	private View menu;
	private final FrameLayout content;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		addView(content);
	}

	public void setMode(int mode) { this.mode = mode; }

	public void setTouchModeAbove(int touchMode) { this.touchMode = touchMode; }

	public void j() { }

	public void setShadowDrawable(int resId) { this.shadowDrawable = resId; }

	public void i() { }

	public void setFadeDegree(float degree) { this.fadeDegree = degree; }

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			content.addView(child);
		}
		parent.addView(this);
	}

	/** Menu layout: inflated and placed behind the content, hidden. */
	public void setMenu(int layoutResId) {
		menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		menu.setVisibility(View.GONE);
		addView(menu, 0);
	}

	/** Toggles the menu; the content slides aside to 4/5 of the width while it shows. */
	public void toggle() {
		boolean show = !isMenuShowing();
		menu.setVisibility(show ? View.VISIBLE : View.GONE);
		content.setTranslationX(show ? getWidth() * 0.8f : 0);
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}
}
