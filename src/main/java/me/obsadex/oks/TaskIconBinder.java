package me.obsadex.oks;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

final class TaskIconBinder implements SimpleAdapter.ViewBinder {
    final ShowTaskListActivity activity;

    TaskIconBinder(ShowTaskListActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the view R.id.itemImage gets its data bound as a Drawable; returning false lets
     * SimpleAdapter bind every other view itself.
     */
    public final boolean setViewValue(View view, Object data, String textRepresentation) {
        boolean handled = false;
        if(view.getId() == R.id.itemImage) {
            Drawable icon = (Drawable)data;
            ((ImageView)view).setImageDrawable(icon);
            handled = true;
        }

        return handled;
    }
}
