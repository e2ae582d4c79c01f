/*
 * Caches the views of one task row; TaskListAdapter stores it as the row view's tag so that
 * recycled rows skip findViewById.
 */
package me.obsadex.oks.tools;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class TaskViewHolder {
	ImageView iconView;
	TextView titleView;
	TextView userView;
	TextView resultView;
	TextView daytimesView;
	TextView totaltimesView;
	TextView lastSignTimeView;
	CheckBox checkBox;
}
