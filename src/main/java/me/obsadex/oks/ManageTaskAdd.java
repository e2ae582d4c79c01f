/*
 * Lets the user pick a plugin to create a new task from. Each resume shows a progress dialog, then
 * starts a background PluginStateChecker. The checker gets the main-thread handler made in
 * onCreate and two runnables built around this activity. setupPluginList binds the current plugins
 * list to a fresh adapter with click listeners, and queryPlugins turns a site query into rows
 * through the helper. isPluginTaskUnique reports whether a task with the same plugin, config and
 * user already exists.
 */
package me.obsadex.oks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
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
import me.obsadex.oks.tools.PluginAdapter;
import me.obsadex.oks.tools.PluginStateChecker;
import me.obsadex.oks.tools.PromptUtils;

public class ManageTaskAdd extends Activity implements View.OnClickListener {
	OksDatabaseHelper dbHelper;
	SQLiteDatabase db;
	Button backButton, clearSearchButton;
	TextView titleView;
	ListView pluginList;
	EditText searchEdit;
	/**
	 * Rows from readSites. They must be assigned before setupPluginList runs, since the adapter is
	 * built from this list.
	 */
	ArrayList plugins;
	ProgressDialog loadingDialog;
	RelativeLayout textConfigLayout = null;
	View pluginConfigView = null;

	PluginAdapter pluginAdapter;
	/**
	 * Static and replaced on every onCreate, so it always refers to the handler of the most
	 * recently created instance.
	 */
	public static Handler uiHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_manage_task_add);

		dbHelper = new OksDatabaseHelper(this);

		titleView = findViewById(R.id.titleText);
		backButton = findViewById(R.id.returnButton);
		searchEdit = findViewById(R.id.search_edit);
		clearSearchButton = findViewById(R.id.search_cancel);

		backButton.setVisibility(View.VISIBLE);
		titleView.setText(getString(R.string.add_task_title));

		backButton.setOnClickListener(this);
		clearSearchButton.setOnClickListener(this);

		this.pluginList = findViewById(R.id.listView1);

		// Created on the UI thread, so it uses the main looper. Anything posted to it from the
		// checker thread runs on the UI thread.
		uiHandler = new Handler();

		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		try {
			// The dialog is shown before the checker thread starts and kept in loadingDialog so it
			// can be dismissed later. The check reruns on every resume.
			this.loadingDialog = PromptUtils.showProgressDialog(this, "检查插件变动，请稍等...");
			new Thread(new PluginStateChecker(this, uiHandler, new LoadSitesDismissRunnable(this),
					new LoadSitesRunnable(this)))
					.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the icon, pluginname and info keys of each row to the three views of the item layout.
	 */
	public final void setupPluginList() {
		String[] from = new String[] { "icon", "pluginname", "info" };
		int[] to = new int[] { R.id.siteIcon, R.id.siteTitle, R.id.siteInfo };
		pluginAdapter = new PluginAdapter(this, plugins, from, to);

		pluginList.setAdapter(pluginAdapter);
		pluginList.setOnItemClickListener(new PluginItemClickListener(this));
		pluginList.setOnItemLongClickListener(new PluginLongClickListener(this));
	}

	public final ArrayList queryPlugins(String query, String[] params) {
		ArrayList result = new ArrayList();
		this.db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, params);
		result = dbHelper.readSites(this.getApplicationContext(), cursor);

		cursor.close();
		db.close();
		return result;
	}

	public final boolean isPluginTaskUnique(String packname, String cfg, String user) {
		boolean unique = true;
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM task WHERE packname=? AND cfg=? AND user=?", new String[] {
				packname, cfg, user
		});
		// A single matching row is enough to count as a duplicate. For example, adding the same
		// plugin, config and user a second time returns false.
		if (cursor.getCount() > 0)
			unique = false;
		cursor.close();
		db.close();
		return unique;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.returnButton:
				finish();
				break;
			case R.id.search_cancel:
				searchEdit.setText("");
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// db stays null until a query has run, hence the guards.
		if (dbHelper != null)
			dbHelper.close();
		if (db != null)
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
