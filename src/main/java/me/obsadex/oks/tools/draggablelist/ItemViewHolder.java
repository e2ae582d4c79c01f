/*
 * Caches one row's three views so getView need not look them up again.
 */
package me.obsadex.oks.tools.draggablelist;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
	ImageView icon;
	TextView title;
	TextView user;
}
