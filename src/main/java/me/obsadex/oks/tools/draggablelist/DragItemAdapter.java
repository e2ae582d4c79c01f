/*
 * Adapter for a draggable list whose rows are maps read from the keys "icon", "title" and "user".
 * It stores the caller's row list by reference, so DragListView can reorder rows through
 * removeItem and insertItem and then call notifyDataSetChanged to rebind them. getView reuses
 * recycled rows through an ItemViewHolder kept in the view tag. getTids reads each row's "tid"
 * value in the current row order.
 */
package me.obsadex.oks.tools.draggablelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.obsadex.oks.R;

public final class DragItemAdapter extends SimpleAdapter {
	private Context context;
	private LayoutInflater inflater = null;
	private ItemViewHolder viewHolder = null;
	private List data;
	private int layoutResId;
	private String[] fromKeys;
	private int[] toIds;

	@SuppressWarnings("unchecked")
	public DragItemAdapter(Context context, List data,
			String[] from, int[] to) {
		super(context, data, R.layout.listview_item, from, to);

		// 修改类中的data引用，onTouchEvent中要用到data的修改，然后重新绑定View
		this.context = context;
		// The same list object given to super is kept, so removeItem and insertItem change the
		// rows that getCount, getItem and getView read.
		this.data = data;
		this.layoutResId = R.layout.listview_item;
		// The copies keep later changes to the caller's from and to arrays out of these fields.
		this.fromKeys = new String[from.length];
		this.toIds = new int[to.length];

		System.arraycopy(from, 0, fromKeys, 0, from.length);
		System.arraycopy(to, 0, toIds, 0, to.length);
	}

	@SuppressWarnings("unchecked")
	public final ArrayList getTids() {
		// Order follows the current list, so after a drop the result holds the rearranged order. A
		// value under "tid" that is not an Integer throws ClassCastException, and a missing key
		// adds null.
		ArrayList tids = new ArrayList();

		for (Object item : data) {
			HashMap<String, Object> itemData = (HashMap<String, Object>) item;
			tids.add((Integer) itemData.get("tid"));
		}

		return tids;
	}

	public final void removeItem(int sourcePosition) {
		// Later rows shift down by one, and a position outside 0..size-1 throws
		// IndexOutOfBoundsException.
		data.remove(sourcePosition);
	}

	@SuppressWarnings("unchecked")
	public final void insertItem(int targetPosition,
			HashMap<String, Object> itemData) {
		// A position equal to the list size appends the row. The view does not refresh until
		// notifyDataSetChanged is called.
		data.add(targetPosition, itemData);
	}

	@Override
	public final int getCount() {
		return data.size();
	}

	@Override
	public final Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public final long getItemId(int id) {
		// The id is the position itself, so a row's id changes when it moves.
		return id;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// The layout is inflated and its three views are looked up only for a new row. A recycled
		// row takes its holder from the tag set here.
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.listview_item, null);
			viewHolder = new ItemViewHolder();
			viewHolder.icon = convertView
					.findViewById(R.id.threadlist_iv_board_icon);
			viewHolder.title = convertView
					.findViewById(R.id.listviewitem_drag_tv_title);
			viewHolder.user = convertView
					.findViewById(R.id.listviewitem_drag_tv_user);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}

		HashMap<String, Object> rowData = (HashMap<String, Object>) data
				.get(position);

		// A null row binds nothing, so a recycled view keeps its earlier content.
		if (rowData != null) {
			Drawable icon = (Drawable) rowData.get("icon");
			String title = (String) rowData.get("title");
			String user = (String) rowData.get("user");
			viewHolder.icon.setImageDrawable(icon);
			viewHolder.title.setText(title);
			viewHolder.user.setText(user);
		}

		return convertView;
	}
}
