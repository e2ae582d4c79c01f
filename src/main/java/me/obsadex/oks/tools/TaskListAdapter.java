/*
 * List adapter for the manual sign-in task list. It keeps one checked flag per row position in
 * checkedStates, and each row shows a task's icon, title, user, result and sign counts next to a
 * check box. On construction it finds the activity's action button, status text and list, hides
 * the action button, and sets every flag to false. getView binds a check listener for the row's
 * position and then restores the box from the map. The selection methods read or rewrite the
 * flags, and getSelectedIds joins the tid of each checked item. Because flags are keyed by
 * position, the item list must keep its size and order.
 */
package me.obsadex.oks.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.obsadex.oks.R;

public final class TaskListAdapter extends SimpleAdapter {
	/**
	 * Maps Integer positions to Boolean flags. Only positions present at construction get an
	 * entry, and reading a missing one throws when it is unboxed.
	 */
	public HashMap checkedStates;
	private Button actionButton;
	private TextView statusText;
	private ListView listView;
	private LayoutInflater inflater = null;
	private TaskViewHolder holder = null;
	private Context context;
	private Activity activity;
	private List items;
	private int itemLayout;
	private String[] fromKeys;
	private int[] toIds;

	public TaskListAdapter(Activity activity, List items, String[] keys,
			int[] ids) {
		super(activity, items, R.layout.main_list_item, keys, ids);
		this.context = activity;
		this.activity = activity;
		this.items = items;
		itemLayout = R.layout.main_list_item;
		fromKeys = new String[keys.length];
		toIds = new int[ids.length];
		System.arraycopy(keys, 0, fromKeys, 0, keys.length);
		System.arraycopy(ids, 0, toIds, 0, ids.length);
		initViews();
	}

	private void initViews() {
		actionButton = activity.findViewById(R.id.actionButton);
		statusText = activity.findViewById(R.id.statusText);
		listView = activity.findViewById(R.id.pluginList);
		// The action button starts hidden, and nothing in this class makes it visible.
		actionButton.setVisibility(View.GONE);
		checkedStates = new HashMap();
		for (int i = 0; i < items.size(); i++) {
			checkedStates.put(i, false);
		}
	}

	public final String getSelectedIds() {
		ArrayList ids = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			if ((Boolean) checkedStates.get(i)) {
				ids.add((Integer) ((HashMap) items.get(i)).get("tid"));
			}
		}
		// Example: for items with tid 4, 7 and 9 where rows 0 and 2 are checked, this returns
		// "4,9"; with nothing checked it returns an empty string.
		return TextUtils.join(",", ids);
	}

	/**
	 * Returns true at the first set flag, and false for an empty list.
	 */
	public final boolean hasSelection() {
		for (int i = 0; i < items.size(); i++) {
			if ((Boolean) checkedStates.get(i)) {
				return true;
			}
		}
		return false;
	}

	public final void selectAll() {
		for (int i = 0; i < items.size(); i++) {
			checkedStates.put(i, true);
		}
	}

	/**
	 * Flips each flag: if rows 0 and 2 of three are checked, afterwards only row 1 is.
	 */
	public final void invertSelection() {
		for (int i = 0; i < items.size(); i++) {
			if ((Boolean) checkedStates.get(i)) {
				checkedStates.put(i, false);
			} else {
				checkedStates.put(i, true);
			}
		}
	}

	public final Button getActionButton() {
		return this.actionButton;
	}

	public final TextView getStatusText() {
		return this.statusText;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Every row reports id 0, so rows are told apart by position.
		return 0L;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// The holder is either a new one for a freshly inflated row or the one kept in a recycled
		// view's tag.
		holder = null;
		if (convertView == null) {
			inflater = LayoutInflater.from(context);

			convertView = inflater.inflate(itemLayout, null);
			holder = new TaskViewHolder();
			holder.iconView = ((ImageView) convertView
					.findViewById(R.id.itemImage));
			holder.titleView = ((TextView) convertView
					.findViewById(R.id.itemTitle));
			holder.userView = ((TextView) convertView
					.findViewById(R.id.itemUser));
			holder.resultView = ((TextView) convertView
					.findViewById(R.id.itemResult));
			holder.daytimesView = ((TextView) convertView
					.findViewById(R.id.itemDayTimes));
			holder.totaltimesView = ((TextView) convertView
					.findViewById(R.id.itemTotalTimes));
			holder.lastSignTimeView = ((TextView) convertView
					.findViewById(R.id.itemLastSignTime));
			holder.checkBox = ((CheckBox) convertView
					.findViewById(R.id.checkBox1));
			convertView.setTag(holder);
		} else {
			holder = (TaskViewHolder) convertView.getTag();
		}

		HashMap data = (HashMap) items.get(position);

		if (data != null) {
			Drawable itemImage = (Drawable) data.get("icon");
			// Fields are read from fixed keys of the item map; fromKeys and toIds are not used
			// here.
			String itemTitle = (String) data.get("title");
			String itemUser = (String) data.get("user");
			String itemResult = (String) data.get("result");
			String itemDayTimes = (String) data.get("daytimesStr");
			String itemTotalTimes = (String) data.get("totaltimesStr");
			String itemLastSignTime = (String) data.get("lastsigntimeStr");

			holder.iconView.setImageDrawable(itemImage);
			holder.titleView.setText(itemTitle);
			holder.userView.setText(itemUser);
			holder.resultView.setText(itemResult);
			holder.daytimesView.setText(itemDayTimes);
			holder.totaltimesView.setText(itemTotalTimes);
			holder.lastSignTimeView.setText(itemLastSignTime);
			// The row's check box is made visible only here; a null item leaves it as the recycled
			// view had it.
			holder.checkBox.setVisibility(View.VISIBLE);
		}

		// The listener for this position is attached before setChecked, so any callback that
		// setChecked triggers reaches this position's listener, not the one left over from the
		// view's previous position.
		holder.checkBox.setOnCheckedChangeListener(new ItemCheckListener(this,
				position));
		holder.checkBox.setChecked(((Boolean) checkedStates
				.get(Integer.valueOf(position))).booleanValue());

		return convertView;
	}
}
