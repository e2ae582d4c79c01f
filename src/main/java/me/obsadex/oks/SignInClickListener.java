/*
 * Sign-in button of the task list, which gets the adapter's selected task ids as one string and
 * opens SignIn with them.
 */
package me.obsadex.oks;

import android.content.Intent;
import android.view.View;

import me.obsadex.oks.tools.TaskListAdapter;

final class SignInClickListener implements View.OnClickListener {
    final ShowTaskListActivity activity;
    private final TaskListAdapter adapter;

    SignInClickListener(ShowTaskListActivity activity, TaskListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    public final void onClick(View view) {
        String taskIds = this.adapter.getSelectedIds();
        Intent intent = new Intent(this.activity.getApplicationContext(), SignIn.class);
        // The extra key tidStr must match the key the receiving activity reads.
        intent.putExtra("tidStr", taskIds);
        this.activity.startActivity(intent);
    }
}
