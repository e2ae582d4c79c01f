/*
 * A long press on a task row asks whether to delete that task. The row's tid and title come from
 * its HashMap, and confirming runs DeleteTaskListener with the tid.
 */
package me.obsadex.oks;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

import me.obsadex.oks.tools.PromptUtils;

final class TaskLongClickListener implements AdapterView.OnItemLongClickListener {
	TaskLongClickListener(ManageTask owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent,
			View view, int position, long id) {
		HashMap item = (HashMap) parent
				.getItemAtPosition(position);
		int tid = (Integer) item.get("tid");
		String title = (String) item.get("title");
		DeleteTaskListener deleteListener = new DeleteTaskListener(
				this, tid);
		CancelDialogListener cancelListener = new CancelDialogListener(this);
		PromptUtils.showConfirmDialog(this.owner, "警告", "是否要删除“" + title
				+ "”任务", "确定", "取消", deleteListener,
						cancelListener);
		// Returning true consumes the long press, so no item click follows.
		return true;
	}

	final ManageTask owner;
}
