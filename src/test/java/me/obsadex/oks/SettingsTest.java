/*
 * Exercises the settings screen, the alarms set at boot, what a ringing alarm does, and the backup
 * screen, all through clicks and Robolectric shadows. Helpers open Setting from the main screen,
 * press a button of the newest dialog and drain the main looper, list scheduled alarms, and dump
 * task rows as user, state and totaltimes joined with ';'. ring sends BOOT_COMPLETED so the alarms
 * are set, fires the first and waits for the notify service to stop. A test that changes the
 * default time zone relies on restoreZone to put back the zone captured when the test object was
 * built.
 */
package me.obsadex.oks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import me.obsadex.oks.tools.OksDatabaseHelper;
import me.obsadex.oks.tools.PluginHelper;
import me.obsadex.oks.tools.PrefsStore;
import me.obsadex.oks.tools.SignInService;
import me.obsadex.oks.tools.alarm.AlarmNotifyService;
import me.obsadex.oks.tools.crypto.AppConfig;
import me.obsadex.oks.tools.crypto.Rc4Util;
import stubs.server.Host;

/** Settings, daily reminders and auto sign-in, backup. */
public class SettingsTest extends AppTest {
	/**
	 * Captured per test instance, so the zone in force before the test is the one restored after
	 * it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private ActivityController<Setting> openSetting() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class));
		main.findViewById(R.id.btnSetting).performClick();
		return Robolectric.buildActivity(Setting.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	private void click(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// Draining the main looper lets the dialog's click handler and any toast finish before the
		// caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	private String tasks() {
		SQLiteDatabase db = new OksDatabaseHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT user,state,totaltimes FROM task", null);
		String s = "";
		while (c.moveToNext())
			s += c.getString(0) + c.getInt(1) + c.getInt(2) + ";";
		c.close();
		db.close();
		return s;
	}

	/** A site for the installed plugin (once a day) and alice's task on it, signed yesterday. */
	private void taskSignedYesterday() {
		new OksDatabaseHelper(context).insertSites(new ArrayList(PluginHelper.getPluginList(context)));
		// daytimes and state are 1 and lastinittime is one day back in local time, so the task was
		// signed yesterday and is due today.
		sql("INSERT INTO task (packname,cfg,title,user,pwd,daytimes,state,lastinittime) VALUES (?,?,?,?,?,1,1,datetime('now','localtime','-1 day'))",
				Host.PLUGIN_PACKAGE, "bbs.example", "Talice", "alice", Rc4Util.crypt(AppConfig.key, "alice123"));
	}

	/** Boots the device, which sets the alarms, then lets the first alarm ring. */
	private Notification ring() throws Exception {
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		run(100);
		// Firing the first alarm starts the notify service; the 3000 ms run gives it time to
		// finish.
		shadowOf(context.getSystemService(AlarmManager.class)).fireAlarm(alarms().get(0));
		run(3000);
		// The service must have stopped, so the notification read next is its last one.
		assertNull(Host.service(AlarmNotifyService.class));
		return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(641415963);
	}

	private String opens(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	@Test
	public void settingsAreSavedReadBackAndAlarmsFollow() throws Exception {
		ActivityController<Setting> c = openSetting();
		Setting s = c.get();
		s.firstTimeButton.performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The picker sets the first time to 21:05; clicking the second time's box and the vibrate
		// box turns both off.
		picker.updateTime(21, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		s.secondTimeCheck.performClick();
		s.vibrateCheckBox.performClick();
		// The settings are saved when the screen closes, and the alarms follow from them.
		c.pause().stop().destroy();
		run(200);

		// Only the first time is still on, so one alarm repeats daily at 21:05.
		assertEquals(1, alarms().size());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarms().get(0).triggerAtTime);
		assertEquals("21:05", String.format("%d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
		assertEquals(AlarmManager.INTERVAL_DAY, alarms().get(0).interval);

		s = openSetting().get();
		assertEquals("21:05", s.firstTimeButton.getText().toString());
		// The untouched second time still shows 16:00.
		assertEquals("16:00", s.secondTimeButton.getText().toString());
		assertTrue(s.firstTimeCheck.isChecked());
		assertFalse(s.secondTimeCheck.isChecked());
		assertFalse(s.vibrateCheckBox.isChecked());
	}

	@Test
	public void alarmForTimePastTodayLandsTomorrow() throws Exception {
		// Local time made noon: 11:00 is past, 13:00 still ahead
		TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - System.currentTimeMillis() % 86400000L), "noon"));
		PrefsStore prefs = new PrefsStore(context);
		prefs.beginEdit();
		prefs.setAlarm01String("11:00");
		prefs.setAlarm02String("13:00");
		prefs.commitChanges();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		run(100);
		long now = System.currentTimeMillis();
		assertEquals(2, alarms().size());
		// One alarm lands one hour out (13:00 today), the other 23 hours out (11:00 tomorrow).
		assertEquals(1, Math.round((alarms().get(0).triggerAtTime - now) / 3600000.0));
		assertEquals(23, Math.round((alarms().get(1).triggerAtTime - now) / 3600000.0));

		prefs.beginEdit();
		// With the first alarm disabled, a new boot leaves only the 13:00 alarm.
		prefs.setAlarm01Enabled(false);
		prefs.commitChanges();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		run(100);
		assertEquals(1, alarms().size());
		assertEquals(1, Math.round((alarms().get(0).triggerAtTime - now) / 3600000.0));
	}

	@Test
	public void alarmRemindsOfDueTasks() throws Exception {
		// With no tasks the alarm posts no reminder.
		assertNull(ring());

		taskSignedYesterday();
		Notification n = ring();
		TextView text = n.contentView.apply(context, null).findViewById(R.id.notifyText);
		// The text starts with the time in brackets and names one unsigned task.
		assertTrue(text.getText().toString().matches("\\[\\d\\d:\\d\\d\\]亲，您还有1个未签到的任务哦~"));
		assertEquals(SplashScreen.class.getName(), opens(n));
		// Without auto sign-in the task is only reminded: state inserted as 1 now reads 0, and
		// totaltimes stays 0.
		assertEquals("alice00;", tasks());
	}

	@Test
	public void alarmSignsDueTasksWhenAutoSignIsOn() throws Exception {
		taskSignedYesterday();
		PrefsStore prefs = new PrefsStore(context);
		prefs.beginEdit();
		prefs.setAutoSignEnabled(true);
		prefs.commitChanges();
		Notification n = ring();
		until(() -> Host.service(SignInService.class) == null);
		// With auto sign-in on, the alarm signs the task: state 1 and totaltimes 1.
		assertEquals("alice11;", tasks());
		assertEquals(SplashScreen.class.getName(), opens(n));
		// The device is kept awake during the sign-in run.
		assertTrue(shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld() > 0);
		assertNull(Host.service(SignInService.class));
	}

	@Test
	public void backupThenChangeThenRestoreGivesTheOldDataBack() throws Exception {
		Setting s = openSetting().get();
		s.backupButton.performClick();
		Backup b = (Backup) next(s);
		// The task is inserted after the backup screen opens and before backing up, so the backup
		// contains it.
		taskSignedYesterday();
		b.findViewById(R.id.backup).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("成功备份到SD内的\n/oks/oks_backup_ver" + context.getString(R.string.app_versionCode) + ".db", ShadowToast.getTextOfLatestToast());

		// Emptying the table lets the restore show the row coming back.
		sql("DELETE FROM task");
		b.findViewById(R.id.restore).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("还原成功", ShadowToast.getTextOfLatestToast());
		// The restored row is the one backed up: state 1, totaltimes 0.
		assertEquals("alice10;", tasks());

		// The first delete removes the backup file; the second finds nothing.
		for (String toast : new String[] { "文件删除成功", "文件不存在！" }) {
			b.findViewById(R.id.delete).performClick();
			click(DialogInterface.BUTTON_POSITIVE);
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
		// With external storage removed, backup is refused with a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		b.findViewById(R.id.backup).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("没有检测到SD卡，无法备份！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoSignNeedsConfirmATimeAndANetwork() throws Exception {
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		s.autoSignCheckBox.performClick();
		assertEquals(s.getString(R.string.auto_sign_warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Declining the warning leaves auto sign-in off.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(s.autoSignCheckBox.isChecked());

		s.firstTimeCheck.performClick();
		s.secondTimeCheck.performClick();
		// Both time boxes are clicked off, so confirming the warning is refused with a toast
		// asking for a time first.
		s.autoSignCheckBox.performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(s.autoSignCheckBox.isChecked());
		assertEquals("请先设置自动签到的时间", ShadowToast.getTextOfLatestToast());

		// With the second time back on, confirming turns auto sign-in on.
		s.secondTimeCheck.performClick();
		s.autoSignCheckBox.performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(s.autoSignCheckBox.isChecked());

		s.wifiCheckBox.performClick();
		assertTrue(s.autoSignCheckBox.isChecked());
		// Auto sign-in survives the wifi box's click but is turned off once the mobile box is
		// clicked as well.
		s.mobileCheckBox.performClick();
		assertFalse(s.autoSignCheckBox.isChecked());
	}
}
