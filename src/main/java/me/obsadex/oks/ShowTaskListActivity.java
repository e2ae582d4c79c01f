package me.obsadex.oks;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import me.obsadex.oks.tools.OksDatabaseHelper;
import me.obsadex.oks.tools.TaskListAdapter;

/**
 * One screen for three lists, chosen by the int extra "state": 0 is manual sign-in (every task of
 * the installed plugins, with check boxes, select-all and a button that signs the checked ones),
 * 1 the tasks whose last run today succeeded and -1 those whose last run today failed.
 */
public class ShowTaskListActivity extends Activity {
	Button selectAllButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_task_list);
		int state = getIntent().getIntExtra("state", 0);

		TextView titleView = findViewById(R.id.titleText);
		selectAllButton = findViewById(R.id.selectAllButton);
		ListView listView = findViewById(R.id.pluginList);
		findViewById(R.id.returnButton).setOnClickListener(new FinishClickListener(this));
		listView.setEmptyView(findViewById(R.id.emptyText));

		String[] from = { "icon", "titleStr", "userStr", "result", "daytimesStr", "totaltimesStr",
				"lastsigntimeStr" };
		int[] to = { R.id.itemImage, R.id.itemTitle, R.id.itemUser, R.id.itemResult,
				R.id.itemDayTimes, R.id.itemTotalTimes, R.id.itemLastSignTime };
		if (state == 0) {
			titleView.setText("手动签到");
			selectAllButton.setText(R.string.select_all);
			TaskListAdapter adapter = new TaskListAdapter(this, queryTasks(
					"SELECT * FROM site,task WHERE site.packname=task.packname AND installed=1 ORDER BY task.sort ASC",
					null), from, to);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new ItemCheckToggleListener(this));
			selectAllButton.setOnClickListener(new ToggleSelectAllListener(this, adapter));
			adapter.getActionButton().setOnClickListener(new SignInClickListener(this, adapter));
		} else {
			titleView.setText(state == 1 ? "成功记录" : "失败记录");
			selectAllButton.setVisibility(View.GONE);
			findViewById(R.id.actionButton).setVisibility(View.GONE);
			findViewById(R.id.statusText).setVisibility(View.GONE);
			// The check box of main_list_item is hidden unless an adapter shows it
			SimpleAdapter adapter = new SimpleAdapter(this, queryTasks(
					"SELECT * FROM site,task WHERE site.packname=task.packname AND installed=1 AND task.state=? ORDER BY task.sort ASC",
					new String[] { String.valueOf(state) }), R.layout.main_list_item, from, to);
			adapter.setViewBinder(new TaskIconBinder(this));
			listView.setAdapter(adapter);
		}
	}

	private ArrayList queryTasks(String sql, String[] args) {
		OksDatabaseHelper dbHelper = new OksDatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		ArrayList tasks = OksDatabaseHelper.readTasks(this, cursor);
		cursor.close();
		db.close();
		dbHelper.close();
		return tasks;
	}
}
