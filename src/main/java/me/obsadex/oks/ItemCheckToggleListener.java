/*
 * Lets a tap anywhere on a list row flip the row's check box, found through R.id.checkBox1 in the
 * row view.
 */
package me.obsadex.oks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

final class ItemCheckToggleListener implements AdapterView.OnItemClickListener {
    final ShowTaskListActivity activity;

    ItemCheckToggleListener(ShowTaskListActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        CheckBox box = view.findViewById(R.id.checkBox1);
        // Each tap inverts the current state, so two taps on one row leave it as it was.
        box.setChecked(!box.isChecked());
    }
}
