package me.obsadex.oks;

import android.view.View;

import me.obsadex.oks.tools.TaskListAdapter;

final class ToggleSelectAllListener implements View.OnClickListener {
    final ShowTaskListActivity activity;
    private final TaskListAdapter adapter;

    ToggleSelectAllListener(ShowTaskListActivity activity, TaskListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    /**
     * The button's current label decides the action: label R.string.select_all selects all and switches the
     * label; any other label inverts the selection and switches it back.
     */
    public final void onClick(View view) {
        String label = this.activity.selectAllButton.getText().toString();
        if(label.equals(this.activity.getString(R.string.select_all))) {
            this.adapter.selectAll();
            this.activity.selectAllButton.setText(R.string.select_invert);
        } else {
            this.adapter.invertSelection();
            this.activity.selectAllButton.setText(R.string.select_all);
        }

        // Needed so the list redraws the changed check boxes.
        this.adapter.notifyDataSetChanged();
    }
}
