package me.obsadex.oks;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

import me.obsadex.oks.tools.PromptUtils;

final class TaskLongClickListener implements AdapterView.OnItemLongClickListener {
	TaskLongClickListener(ManageTask paramManageTask) {
		this.owner = paramManageTask;
	}

	@Override
	public final boolean onItemLongClick(AdapterView paramAdapterView,
			View paramView, int paramInt, long paramLong) {
		HashMap localHashMap = (HashMap) paramAdapterView
				.getItemAtPosition(paramInt);
		int tid = ((Integer) localHashMap.get("tid")).intValue();
		String title = (String) localHashMap.get("title");
		DeleteTaskListener localDeleteTaskListener = new DeleteTaskListener(
				this, tid);
		CancelDialogListener cancelListener = new CancelDialogListener(this);
		PromptUtils.showConfirmDialog(this.owner, "警告", "是否要删除“" + title
				+ "”任务", "确定", "取消", localDeleteTaskListener,
						cancelListener);
		return true;
	}

	final ManageTask owner;
}
