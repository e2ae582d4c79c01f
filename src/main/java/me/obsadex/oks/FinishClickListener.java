/*
 * Click handler that finishes ShowTaskListActivity, which returns to whichever screen lies below
 * it.
 */
package me.obsadex.oks;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final ShowTaskListActivity activity;

    FinishClickListener(ShowTaskListActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity.finish();
    }
}
