/*
 * Lists the user's tasks for installed plugins in a draggable list. A search box filters by title
 * or user name, and a button opens ManageTaskAdd. Each query opens a read handle, turns the cursor
 * into rows through the helper and closes it. refreshList then switches between the empty hint and
 * a new adapter. Deletes and edits run in a transaction and then re-query. On pause, the order
 * held by the adapter is written back to the sort column, so the next load shows the dragged
 * order.
 */
package me.obsadex.oks;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.obsadex.oks.tools.NetUtils;
import me.obsadex.oks.tools.OksDatabaseHelper;
import me.obsadex.oks.tools.PromptUtils;
import me.obsadex.oks.tools.draggablelist.DragItemAdapter;

public class ManageTask extends Activity implements View.OnClickListener {
	OksDatabaseHelper dbHelper;
	SQLiteDatabase db;
	Button backButton, addButton, clearSearchButton;
	TextView titleView, emptyView;
	ListView taskList;
	/**
	 * Rows returned by readTasks. The adapter reads the icon, title and user keys from each row.
	 */
	ArrayList tasks;
	EditText searchEdit;
	DragItemAdapter taskAdapter;
	/**
	 * True only when the last refresh built an adapter. onPause checks it, so taskAdapter is never
	 * read after a refresh that found no rows.
	 */
	boolean hasTasks;

	RelativeLayout textConfigLayout = null;
	View pluginConfigView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_manage_task);

		dbHelper = new OksDatabaseHelper(this);

		titleView = findViewById(R.id.titleText);
		backButton = findViewById(R.id.returnButton);
		addButton = findViewById(R.id.confirmButton);

		emptyView = findViewById(R.id.emptyText);
		taskList = findViewById(R.id.taskListView);
		searchEdit = findViewById(R.id.search_edit);
		clearSearchButton = findViewById(R.id.search_cancel);

		backButton.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.VISIBLE);
		titleView.setText(getString(R.string.task_manage_title));
		backButton.setText(R.string.btn_return);
		addButton.setText(R.string.btn_addtask);

		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		clearSearchButton.setOnClickListener(this);

		searchEdit.addTextChangedListener(new TaskSearchWatcher(this));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every resume so tasks added in ManageTaskAdd appear on return. This
		// unfiltered query ignores any text left in the search box.
		tasks = queryTasks(
				"SELECT * FROM site,task WHERE site.packname=task.packname AND installed=1 ORDER BY task.sort ASC",
				null);
		refreshList();

		MobclickAgent.onResume(this);
	}

	/**
	 * Deletes by id inside a transaction. The list is then reloaded unfiltered, so any search
	 * filter is dropped from the view.
	 */
	void deleteTask(int id) {
		db = dbHelper.getReadableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM task WHERE id=?", new Object[] { id });
			db.setTransactionSuccessful();
			PromptUtils.showShortToast(getApplicationContext(), "任务删除成功");
		} finally {
			db.endTransaction();
		}
		db.close();
		tasks = queryTasks(
				"SELECT * FROM site,task WHERE site.packname=task.packname AND installed=1 ORDER BY task.sort ASC",
				null);
		refreshList();
	}

	void updateTask(String cfg, String title, String user, String pwd, int id) {
		db = dbHelper.getReadableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("UPDATE task SET cfg=?,title=?,user=?,pwd=? WHERE id=?", new Object[] {
					cfg, title, user, pwd, id
			});
			db.setTransactionSuccessful();
			PromptUtils.showShortToast(getApplicationContext(), "任务修改成功");
		} finally {
			db.endTransaction();
		}
		db.close();
		// Rebuilds the filter from the current search text, so the edited row is shown in the same
		// filtered view. For example, the text "ab" gives "%ab%", which matches titles or user
		// names containing ab. An empty box gives "%%", which matches every non-null value.
		String keyword = "%" + searchEdit.getText() + "%";
		tasks = queryTasks(
				"SELECT * FROM site,task WHERE site.packname=task.packname AND installed=1 AND (task.title LIKE ? OR task.user LIKE ?) ORDER BY task.sort ASC",
				new String[] { keyword, keyword });
		refreshList();
	}

	/**
	 * Each call makes a new adapter rather than updating the old one. The item listeners are
	 * reattached even when the list is hidden.
	 */
	public final void refreshList() {
		if (tasks.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			taskList.setVisibility(View.GONE);
			hasTasks = false;
		}
		else {
			emptyView.setVisibility(View.GONE);
			taskList.setVisibility(View.VISIBLE);
			hasTasks = true;
			String[] from = new String[] { "icon", "title", "user" };
			int[] to = new int[] { R.id.siteIcon, R.id.siteTitle, R.id.siteAccountName };
			taskAdapter = new DragItemAdapter(this, tasks, from, to);
			taskList.setAdapter(taskAdapter);
		}

		taskList.setOnItemClickListener(new TaskItemClickListener(this));
		taskList.setOnItemLongClickListener(new TaskLongClickListener(this));
	}

	/**
	 * The empty list made first is replaced by whatever the helper returns for the cursor.
	 */
	public final ArrayList queryTasks(String query, String[] params) {
		ArrayList result = new ArrayList();
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, params);
		result = dbHelper.readTasks(this.getApplicationContext(), cursor);

		cursor.close();
		db.close();
		return result;
	}

	public final boolean isTaskUnique(String packname, String cfg, String user, int id) {
		boolean unique = true;
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM task WHERE packname=? AND cfg=? AND user=? AND id<>?", new String[] {
				packname, cfg, user, String.valueOf(id)
		});
		if (cursor.getCount() > 0)
			unique = false;
		cursor.close();
		db.close();
		return unique;
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.returnButton:
				finish();
				break;
			case R.id.search_cancel:
				searchEdit.setText("");
				break;
			case R.id.confirmButton:
				intent = new Intent(this, ManageTaskAdd.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (hasTasks) {
			// Adapter position becomes the new sort value. For example, tids [7,3,9] writes sort 0
			// to id 7, 1 to id 3 and 2 to id 9. All updates commit together in one transaction.
			ArrayList tids = taskAdapter.getTids();
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			try {
				for (int i = 0, len = tids.size(); i < len; i++)
					db.execSQL("UPDATE task SET sort=? WHERE id=?", new Object[] { i, tids.get(i) });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.close();
		}

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		dbHelper.close();
		db.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_exit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuExit:
				NetUtils.exitProgram(this);
				break;
		}
		return true;
	}
}
