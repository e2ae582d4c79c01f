/*
 * Runs the SignIn screen over task rows seeded in the database and checks the rows, screen labels,
 * dialogs and notifications the runs leave. task inserts a row with an RC4-encrypted password and
 * returns its id; signIn seeds the sites, passes the ids as a comma-joined tidStr extra and gives
 * the screen 300 ms. signing and dialogAfter let a test wait for the sign-in service to stop or
 * for a new dialog to appear. Results are read back through row as state, daytimes, totaltimes and
 * result joined with commas; in these tests alice and bob with their right passwords succeed, bob
 * with a wrong one fails, and carol's tasks ask for a captcha.
 */
package me.obsadex.oks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import me.obsadex.oks.tools.NetUtils;
import me.obsadex.oks.tools.OksDatabaseHelper;
import me.obsadex.oks.tools.PluginHelper;
import me.obsadex.oks.tools.PrefsStore;
import me.obsadex.oks.tools.SignInService;
import me.obsadex.oks.tools.crypto.AppConfig;
import me.obsadex.oks.tools.crypto.Rc4Util;
import stubs.server.Host;

public class SignInTest extends AppTest {
	/** A task of the stand-in plugin at the stand-in site, its password stored as the app stores it. */
	private long task(String user, String pwd, int daytimes, int sort) {
		ContentValues v = new ContentValues();
		v.put("packname", Host.PLUGIN_PACKAGE);
		v.put("cfg", "bbs.example");
		v.put("title", "T" + sort);
		v.put("user", user);
		v.put("pwd", Rc4Util.crypt(AppConfig.key, pwd));
		v.put("daytimes", daytimes);
		v.put("sort", sort);
		SQLiteDatabase db = new OksDatabaseHelper(context).getWritableDatabase();
		long id = db.insert("task", null, v);
		db.close();
		return id;
	}

	/** state,daytimes,totaltimes,result of a task. */
	private String row(long id) {
		SQLiteDatabase db = new OksDatabaseHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT state,daytimes,totaltimes,result FROM task WHERE id=" + id, null);
		c.moveToFirst();
		// An unsigned row reads back with an empty result after the last comma, as in "0,0,0,".
		String s = c.getInt(0) + "," + c.getInt(1) + "," + c.getInt(2) + "," + c.getString(3);
		c.close();
		db.close();
		return s;
	}

	private static String text(Object in, int id) {
		// Accepts an activity or a view inflated from a notification's remote views.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Whether the sign-in service is still running. */
	private boolean signing() {
		return Host.service(SignInService.class) != null;
	}

	private AlertDialog dialogAfter(AlertDialog old) throws Exception {
		// Compares by reference, so passing null waits for the first dialog and passing the last
		// one waits for its successor.
		until(() -> ShadowAlertDialog.getLatestDialog() != old);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** SignIn opened with the given task ids, as the main screen opens it (the plugin scan done). */
	private ActivityController<SignIn> signIn(long... ids) throws Exception {
		new OksDatabaseHelper(context).insertSites((ArrayList) PluginHelper.getPluginList(context));
		// For example ids 3 and 5 give "3,5".
		String tids = "" + ids[0];
		for (int i = 1; i < ids.length; i++)
			tids += "," + ids[i];
		ActivityController<SignIn> c = Robolectric.buildActivity(SignIn.class, new Intent(context, SignIn.class).putExtra("tidStr", tids)).setup();
		run(300);
		return c;
	}

	private static void enter(AlertDialog d, String code) {
		((EditText) d.findViewById(R.id.editTextContent)).setText(code);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void signsDueTasksFromMainScreen() throws Exception {
		long alice = task("alice", "alice123", 0, 1), bob = task("bob", "wrong", 0, 2);
		PrefsStore prefs = new PrefsStore(context);
		prefs.beginEdit();
		// The stored version code is set from new_version_code before the splash starts.
		prefs.setVersionCode(Integer.parseInt(context.getString(R.string.new_version_code)));
		prefs.commitChanges();
		Activity splash = start(SplashScreen.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		// Waits for the splash's plugin check before moving on to the main screen.
		until(() -> NetUtils.pluginsChanged); // the splash's plugin check, which makes the main screen rescan
		Activity main = next(splash);
		until(() -> text(main, R.id.btnSignIn).endsWith(")"));
		// Both seeded tasks are due, so the button shows a count of 2.
		assertEquals("一键签到(2)", text(main, R.id.btnSignIn));
		main.findViewById(R.id.btnSignIn).performClick();
		SignIn signIn = (SignIn) next(main);
		String done = context.getString(R.string.sign_done);
		until(() -> text(signIn, R.id.signIn_act).equals(done));
		// The last task shown is bob's: one success, one failure.
		assertEquals("2/2", text(signIn, R.id.signIn_progText));
		assertEquals("标题：T2", text(signIn, R.id.signIn_title));
		assertEquals("账号：bob", text(signIn, R.id.signIn_account));
		assertEquals("1", text(signIn, R.id.signIn_video_success));
		assertEquals("1", text(signIn, R.id.signIn_view_failed));
		assertEquals("1,1,1,签到成功", row(alice));
		// Bob's wrong password leaves state -1 and no counts added.
		assertEquals("-1,0,0,用户名或密码错误", row(bob));
		signIn.findViewById(R.id.signIn_act).performClick();
		// After the run only bob's failed task is still due.
		assertEquals("一键签到(1)", text(next(signIn), R.id.btnSignIn));
	}

	@Test
	public void successCountsOnlyBelowSiteTimesAndSalePluginIsRefused() throws Exception {
		long first = task("alice", "alice123", 0, 1), again = task("bob", "bob456", 1, 2);
		ActivityController<SignIn> c = signIn(first, again);
		until(() -> !signing());
		assertEquals("1,1,1,签到成功", row(first));
		// Bob's task already had daytimes 1, so it succeeds but totaltimes stays 0.
		assertEquals("1,1,0,签到成功", row(again));
		c.pause().stop().destroy();

		PrefsStore prefs = new PrefsStore(context);
		prefs.beginEdit();
		// Marking the plugin in the plugin set makes its tasks refused with the commit_ads_tips
		// text and no dialog.
		prefs.setPluginSet(Collections.singleton(Host.PLUGIN_PACKAGE));
		prefs.commitChanges();
		long sale = task("carol", "carol789", 0, 3);
		signIn(sale);
		until(() -> !signing());
		assertEquals("-1,0,0," + context.getString(R.string.commit_ads_tips), row(sale));
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void captchaRoundTrip() throws Exception {
		long cancelled = task("carol", "carol789", 0, 1), typed = task("carol", "carol789", 0, 2);
		signIn(cancelled, typed);
		AlertDialog d = dialogAfter(null);
		String asked = "bbs.example\n账号：carol\n原因：请输入验证码";
		assertEquals(asked, shadowOf(d).getMessage().toString());
		assertNotNull(((ImageView) d.findViewById(R.id.captchaImage)).getDrawable());
		// The captcha prompt vibrates for 100 ms.
		assertEquals(100, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// Cancelling fails the first task and the second task's captcha dialog follows.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		d = dialogAfter(d);
		assertEquals("-1,0,0,已取消输入验证码", row(cancelled));

		// Refreshing opens a new dialog with the same message.
		d.findViewById(R.id.captchaRefresh).performClick();
		d = dialogAfter(d);
		assertEquals(asked, shadowOf(d).getMessage().toString());
		// Typing the code the server issued for carol completes the second task.
		enter(d, server.captchaCode("carol"));
		until(() -> !signing());
		assertEquals("1,1,1,签到成功", row(typed));
	}

	@Test
	public void abortStopsRunAndClosesSignIn() throws Exception {
		long waiting = task("carol", "carol789", 0, 1), next = task("alice", "alice123", 0, 2);
		SignIn signIn = signIn(waiting, next).get();
		AlertDialog d = dialogAfter(null);
		// Aborting while the plugin waits for a captcha closes SignIn and returns to the main
		// screen.
		signIn.findViewById(R.id.signIn_act).performClick();
		run(500);
		assertTrue(signIn.isFinishing());
		assertTrue(next(signIn) instanceof MainActivity);
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // the plugin's wait ends, the run does not go on
		until(() -> row(waiting).startsWith("-1"));
		run(500);
		assertEquals("-1,0,0,已取消输入验证码", row(waiting));
		// The second task is never started: state 0, no counts, empty result.
		assertEquals("0,0,0,", row(next));
		assertFalse(signing());
	}

	@Test
	public void notificationWhileSignInIsAway() throws Exception {
		ActivityController<SignIn> c = signIn(task("carol", "carol789", 0, 1));
		AlertDialog d = dialogAfter(null);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// While the screen is paused, progress appears as a notification; resuming removes it.
		c.pause();
		run(300);
		View v = shadowOf(nm).getNotification(641415963).contentView.apply(context, null);
		assertEquals("正在签到，总数1，成功0，失败0", text(v, R.id.notifyText));
		assertEquals("0/1", text(v, R.id.notifyCount));
		c.resume();
		run(300);
		assertNull(shadowOf(nm).getNotification(641415963));

		c.pause().stop().destroy();
		c.get().worker.join(1000); // the left screen's progress ticks end with it
		assertFalse(c.get().worker.isAlive());
		run(300);
		enter(d, server.captchaCode("carol"));
		until(() -> !signing());
		Notification n = shadowOf(nm).getNotification(641415963);
		assertEquals("签到完毕，成功1，失败0", text(n.contentView.apply(context, null), R.id.notifyText));
		// The finished notification reopens SignIn showing the final count and the done label.
		SignIn back = start(SignIn.class, shadowOf(n.contentIntent).getSavedIntent());
		assertEquals("1/1", text(back, R.id.signIn_progText));
		assertEquals("1", text(back, R.id.signIn_video_success));
		assertEquals(context.getString(R.string.sign_done), text(back, R.id.signIn_act));
	}
}
