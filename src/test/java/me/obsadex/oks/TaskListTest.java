/*
 * Drives the task list screen that MainActivity opens. tasks(...) fills the site table and inserts
 * task rows, and open(...) clicks a main-screen button and returns the ShowTaskListActivity it
 * starts, with its rows populated. The tests then check row order, selection, the ids passed on to
 * SignIn, the counters written back to the task table and the record lists. Expected row strings
 * join columns with commas and end each row with a semicolon.
 */
package me.obsadex.oks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;

import me.obsadex.oks.tools.OksDatabaseHelper;
import me.obsadex.oks.tools.PluginHelper;
import me.obsadex.oks.tools.SignInService;
import me.obsadex.oks.tools.crypto.AppConfig;
import me.obsadex.oks.tools.crypto.Rc4Util;
import stubs.server.Host;

/** Manual sign-in, success records and failed records. */
public class TaskListTest extends AppTest {
	private MainActivity main;

	/** Plugins scanned, the tasks (user, password, sort) added, the main screen up. */
	private void tasks(String... rows) throws Exception {
		new OksDatabaseHelper(context).insertSites((ArrayList) PluginHelper.getPluginList(context));
		SQLiteDatabase db = new OksDatabaseHelper(context).getWritableDatabase();
		// Rows come in threes: user, clear password, sort. The title becomes "T" plus the user, so
		// alice is titled Talice, and the password is stored through Rc4Util.crypt under
		// AppConfig.key.
		for (int i = 0; i < rows.length; i += 3)
			db.execSQL("INSERT INTO task (packname, cfg, title, user, pwd, sort) VALUES (?,?,?,?,?,?)", new Object[] {
					Host.PLUGIN_PACKAGE, "bbs.example", "T" + rows[i], rows[i], Rc4Util.crypt(AppConfig.key, rows[i + 1]), rows[i + 2] });
		db.close();
		main = start(MainActivity.class, new Intent(context, MainActivity.class));
	}

	private ShowTaskListActivity open(int button) throws Exception {
		main.findViewById(button).performClick();
		ShowTaskListActivity list = (ShowTaskListActivity) next(main);
		// Rows exist as list children only after populateItems, which the getChildAt reads and
		// item clicks below rely on.
		shadowOf((ListView) list.findViewById(R.id.pluginList)).populateItems();
		return list;
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void manualSignInSignsTheCheckedTasks() throws Exception {
		// Ids follow insertion (alice 1, bob 2, carol 3) while the list follows sort, so bob is
		// row 0, carol row 1 and alice row 2.
		tasks("alice", "alice123", "3", "bob", "bob456", "1", "carol", "carol789", "2");
		// Alice starts with state 1 and one sign-in already counted for the day.
		sql("UPDATE task SET daytimes=1, state=1 WHERE user='alice'");
		ShowTaskListActivity list = open(R.id.btnManualSignIn);
		ListView view = list.findViewById(R.id.pluginList);
		assertEquals("bob", text(view.getChildAt(0), R.id.itemUser));
		assertEquals("alice", text(view.getChildAt(2), R.id.itemUser));
		// Checking rows 0 and 2 selects bob and alice. Afterwards both hold state 1 and daytimes
		// 1, with alice staying at 1, while carol stays at 0,0.
		shadowOf(view).performItemClick(0);
		shadowOf(view).performItemClick(2);
		list.findViewById(R.id.actionButton).performClick();
		View signIn = ((SignIn) next(list)).getWindow().getDecorView();
		// The run counts as over once SignInService is no longer up.
		until(() -> Host.service(SignInService.class) == null);
		assertEquals("2/2", text(signIn, R.id.signIn_progText));
		assertEquals("2", text(signIn, R.id.signIn_video_success));
		assertEquals("1,1,1;2,1,1;3,0,0;", rows("SELECT id, state, daytimes FROM task ORDER BY id"));
	}

	@Test
	public void recordsShowTheLastRunsSuccessAndFailure() throws Exception {
		// Bob's password "wrong" is expected to put his run in the failed record list.
		tasks("alice", "alice123", "1", "bob", "wrong", "2");
		// Before any run the success list is empty and shows emptyText.
		ShowTaskListActivity empty = open(R.id.btnSuccesRecord);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyText).getVisibility());
		// The main sign-in button runs both tasks with no selection step.
		main.findViewById(R.id.btnSignIn).performClick();
		next(main);
		until(() -> Host.service(SignInService.class) == null);
		record(R.id.btnSuccesRecord, "标题：Talice", "账号：alice", "签到成功", "今日:1", "累计:1");
		record(R.id.btnFailedRecord, "标题：Tbob", "账号：bob", "用户名或密码错误", "今日:0", "累计:0");
	}

	/** The record list the button opens holds one row showing these texts, an icon and no check box. */
	private void record(int button, String... texts) throws Exception {
		ListView view = open(button).findViewById(R.id.pluginList);
		assertEquals(1, view.getAdapter().getCount());
		View row = view.getChildAt(0);
		// Texts are matched in this order: title, user, result, day count, total count.
		int[] ids = { R.id.itemTitle, R.id.itemUser, R.id.itemResult, R.id.itemDayTimes, R.id.itemTotalTimes };
		for (int i = 0; i < ids.length; i++)
			assertEquals(texts[i], text(row, ids[i]));
		// Only the prefix of the last sign time is checked, as the time itself changes per run.
		assertTrue(text(row, R.id.itemLastSignTime).startsWith("上次:20"));
		assertNotNull(((ImageView) row.findViewById(R.id.itemImage)).getDrawable());
		assertEquals(View.GONE, row.findViewById(R.id.checkBox1).getVisibility());
	}

	@Test
	public void selectionRules() throws Exception {
		tasks("alice", "alice123", "1", "bob", "bob456", "2");
		ShowTaskListActivity list = open(R.id.btnManualSignIn);
		ListView view = list.findViewById(R.id.pluginList);
		View action = list.findViewById(R.id.actionButton), status = list.findViewById(R.id.statusText);
		Button all = list.selectAllButton;
		// With nothing checked the action button hides and statusText shows. Checking any row
		// swaps them, and unchecking it swaps them back.
		assertEquals(View.GONE, action.getVisibility());
		assertEquals(View.VISIBLE, status.getVisibility());
		shadowOf(view).performItemClick(1);
		assertEquals(View.VISIBLE, action.getVisibility());
		assertEquals(View.GONE, status.getVisibility());
		shadowOf(view).performItemClick(1);
		assertEquals(View.GONE, action.getVisibility());
		assertEquals(View.VISIBLE, status.getVisibility());

		assertEquals(list.getString(R.string.select_all), all.getText().toString());
		// Select all checks every row and relabels the button to invert.
		all.performClick();
		assertEquals(list.getString(R.string.select_invert), all.getText().toString());
		shadowOf(view).populateItems();
		assertTrue(((CheckBox) view.getChildAt(1).findViewById(R.id.checkBox1)).isChecked());
		// Unchecking alice leaves only bob checked. The button, still labelled invert, then flips
		// both rows, so only alice (id 1) is sent in tidStr and the label returns to select all.
		shadowOf(view).performItemClick(0);
		all.performClick();
		assertEquals(list.getString(R.string.select_all), all.getText().toString());
		shadowOf(view).populateItems();
		action.performClick();
		assertEquals("1", shadowOf(list).getNextStartedActivity().getStringExtra("tidStr"));

		list.findViewById(R.id.returnButton).performClick();
		assertTrue(list.isFinishing());
	}
}
