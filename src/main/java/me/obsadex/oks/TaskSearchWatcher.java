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

    /**
     * An empty query gives the pattern "%%", which matches every title and user, so clearing the
     * search lists all installed tasks.
     */
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        if(text.length() > 0) {
            this.activity.clearSearchButton.setVisibility(View.VISIBLE);
        } else {
            this.activity.clearSearchButton.setVisibility(View.GONE);
        }

        StringBuilder patternBuilder = (new StringBuilder()).append("%").append(text).append("%");
        String pattern = patternBuilder.toString();
        // The search text goes in as bound arguments, not as SQL text; LIKE wildcards in it such
        // as % or _ still act as wildcards.
        StringBuilder sqlBuilder = (new StringBuilder()).append("SELECT * FROM site,task WHERE ").append("site.packname=task.packname AND ").append("installed=1 AND ").append("(task.title LIKE ? OR task.user LIKE ?) ").append("ORDER BY task.sort ASC");
        String sql = sqlBuilder.toString();
        String[] args = new String[]{pattern, pattern};
        this.activity.tasks = this.activity.queryTasks(sql, args);
        this.activity.refreshList();
    }
}
