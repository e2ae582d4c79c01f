/*
 * Saves a new task from the add-task popup. It reads the config, title, account and password
 * fields, checks them according to the plugin's config type, and inserts one row into the task
 * table. Plugin-supplied config is read back through the owner activity's pluginConfigView, so
 * that view must already be set up by the time the button is pressed. On success the popup closes.
 * A validation or duplicate failure only shows a toast and leaves the popup open.
 */
package me.obsadex.oks;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import me.obsadex.oks.tools.PluginHelper;
import me.obsadex.oks.tools.PromptUtils;
import me.obsadex.oks.tools.crypto.AppConfig;
import me.obsadex.oks.tools.crypto.Rc4Util;

final class AddTaskConfirmListener implements View.OnClickListener {
	AddTaskConfirmListener(PluginItemClickListener outer,
			View dialogView, int pluginType, String packName,
			PopupWindow window) {
		this.outer = outer;
		this.dialogView = dialogView;
		this.pluginType = pluginType;
		this.packName = packName;
		this.window = window;
	}

	@Override
	public final void onClick(View view) {
		EditText configField = dialogView
				.findViewById(R.id.mTskAAdd_winCfg);
		EditText titleField = dialogView
				.findViewById(R.id.mTskAAdd_winTitle);
		EditText accountField = dialogView
				.findViewById(R.id.mTskAAdd_winAccount);
		EditText passwordField = dialogView
				.findViewById(R.id.mTskAAdd_winPass);
		boolean configValid = true;
		String config = configField.getText().toString().trim();
		String title = titleField.getText().toString().trim();
		String account = accountField.getText().toString().trim();
		// The password is stored as the output of Rc4Util.crypt with AppConfig.key, and the empty
		// check below applies to that output.
		String password = Rc4Util.crypt(AppConfig.key, passwordField.getText()
				.toString().trim());
		// Type 1 needs non-empty typed config and type 2 asks the plugin to validate its own view.
		// Any other type leaves configValid true.
		if (this.pluginType == 1)
			configValid = config.length() != 0;
		else if (this.pluginType == 2)
			configValid = PluginHelper.validatePluginData(this.outer.owner,
					this.packName, this.outer.owner.pluginConfigView);
		// For type 2 the typed field value is replaced by the plugin's data, so both the duplicate
		// check and the stored cfg use the plugin's config.
		if (this.pluginType == 2)
			config = PluginHelper.getPluginConfigData(this.outer.owner,
					this.packName, this.outer.owner.pluginConfigView);
		boolean unique = this.outer.owner.isPluginTaskUnique(this.packName, config, account);
		if ((title.length() == 0) || (account.length() == 0)
				|| (password.length() == 0) || (!configValid))
			PromptUtils.showShortToast(outer.owner.getApplicationContext(),
					"请正确配置填写数据");
		else if (!unique)
			PromptUtils.showShortToast(outer.owner.getApplicationContext(),
					"账号已存在，请勿重复添加");
		else {
			outer.owner.db = outer.owner.dbHelper.getReadableDatabase();
			// Reading the next sort value and inserting share one transaction, so they commit
			// together.
			outer.owner.db.beginTransaction();
			try {
				// New tasks go after the current last one: with sort values 0, 3 and 7 the query
				// returns 8.
				Cursor taskCursor = outer.owner.db
						.rawQuery(
								"SELECT max(task.sort)+1 AS readySort FROM task",
								null);
				taskCursor.moveToFirst();
				int taskSort = taskCursor.getInt(0);
				taskCursor.close();
				outer.owner.db
						.execSQL(
								"INSERT INTO task (packname, cfg, title, user, pwd, sort) VALUES (?,?,?,?,?,?)",
								new Object[] { this.packName, config, title,
										account, password, taskSort });
				outer.owner.db.setTransactionSuccessful();
				PromptUtils.showShortToast(
						outer.owner.getApplicationContext(), "任务添加成功");
			} finally {
				outer.owner.db.endTransaction();
			}
				outer.owner.db.close();
			window.dismiss();
		}
	}

	final PluginItemClickListener outer;
	private final View dialogView;
	/**
	 * Receives the row's configtype: 1 selects typed config and 2 selects plugin-supplied config.
	 */
	private final int pluginType;
	private final String packName;
	private final PopupWindow window;
}
