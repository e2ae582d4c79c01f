/*
 * Filters ManageTask's task list as the search text changes, running a new database query on each
 * change and refreshing the list.
 */
package me.obsadex.oks;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class TaskSearchWatcher implements TextWatcher {
    final ManageTask activity;

    TaskSearchWatcher(ManageTask activity) {
        this.activity = activity;
    }

    public final void afterTextChanged(Editable editable) {
    }

    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        // The clear button is shown only while the field holds text.
        if(text.length() > 0) {
            this.activity.clearSearchButton.setVisibility(View.VISIBLE);
        } else {
            this.activity.clearSearchButton.setVisibility(View.GONE);
        }

        // The text is wrapped in % for LIKE, so "ab" matches any title or user that contains ab.
        // Empty text gives %%, which lists every task of an installed site.
        String pattern = "%" + text + "%";
        String sql = "SELECT * FROM site,task WHERE site.packname=task.packname AND installed=1 AND (task.title LIKE ? OR task.user LIKE ?) ORDER BY task.sort ASC";
        // The pattern is passed as a bound argument, once for title and once for user, so the
        // typed text stays out of the SQL string.
        String[] args = new String[]{pattern, pattern};
        this.activity.tasks = this.activity.queryTasks(sql, args);
        this.activity.refreshList();
    }
}
