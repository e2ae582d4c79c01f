/*
 * Robolectric tests of the start flow and the main screen, run on the base class's booted device
 * and stub server. They cover the splash screen's plugin check and its version-gated guide, the
 * guide's page dots, and the daily due count on the sign-in button. They also check which screen
 * each menu entry opens, the back-twice exit, exit stopping the sign-in service, the splash delay
 * and cmwap warning, and the guide manual. Helpers seed task rows through SQL, store a version
 * code in cfg_prefs, send back presses, and read which screen an activity asked to open.
 */
package me.obsadex.oks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import me.obsadex.oks.tools.NetUtils;
import me.obsadex.oks.tools.OksDatabaseHelper;
import me.obsadex.oks.tools.PluginHelper;
import me.obsadex.oks.tools.PrefsStore;
import me.obsadex.oks.tools.SignInService;
import stubs.server.Host;

/** Start, guide and main screen; about and feedback. */
public class MainScreenTest extends AppTest {
	/**
	 * Toast shown after the first back press, asking the user to press back again to exit.
	 */
	private static final String HINT = "再按一次返回键退出程序";

	/**
	 * Inserts a task for the package with a fixed config, title, user and password and the given
	 * daily sign count.
	 */
	private void task(String pack, int daytimes) {
		sql("INSERT INTO task (packname, cfg, title, user, pwd, daytimes) VALUES (?,'bbs.example','t','u','p',?)", pack, daytimes);
	}

	private void storeVersion(int code) {
		// Stores the version code the splash compares against: in these tests 14 leads to the
		// guide and 15 goes straight to main.
		context.getSharedPreferences("cfg_prefs", 0).edit().putInt("vercode", code).commit();
	}

	private Intent launcher() {
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	private void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A down event followed by an up event, as a real key press sends both.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private String label(Activity main) {
		return ((TextView) main.findViewById(R.id.btnSignIn)).getText().toString();
	}

	/** The screen the activity asked for, and its "state" extra if any. */
	private String opened(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Example: ShowTaskListActivity started with state -1 gives ".ShowTaskListActivity-1", and
		// an intent without the extra adds nothing. Throws if no activity was started.
		return i.getComponent().getShortClassName() + (i.hasExtra("state") ? i.getIntExtra("state", 9) : "");
	}

	@Test
	public void splashChecksPluginsAndNewVersionOpensGuideThenMainRescansOnce() throws Exception {
		// With version 14 stored, the splash opens the guide and raises the stored code to 15.
		storeVersion(14);
		task(Host.PLUGIN_PACKAGE, 0);
		SplashScreen splash = start(SplashScreen.class, launcher());
		// Both conditions come from the splash's background work, so the test runs the app until
		// each one holds.
		until(() -> NetUtils.pluginsChanged && context.getSharedPreferences("cfg_prefs", 0).contains("totalp"));
		assertTrue(NetUtils.pluginsChanged);
		assertEquals(2, shadowOf((AlarmManager) context.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
		assertTrue(context.getSharedPreferences("cfg_prefs", 0).contains("totalp"));
		Activity guide = next(splash);
		assertTrue(guide instanceof GuidePage);
		assertEquals(15, new PrefsStore(context).getVersionCode());

		Activity main = start(MainActivity.class, null);
		// Creating the main screen clears the plugin-change flag the splash set.
		assertFalse(NetUtils.pluginsChanged);
		until(() -> label(main).equals("一键签到(1)"));
		assertEquals("一键签到(1)", label(main));
		// With no site rows, no task joins to an installed site, so a new main screen shows the
		// label without a count.
		sql("DELETE FROM site");
		assertEquals("一键签到", label(start(MainActivity.class, null)));
	}

	@Test
	public void guideDotsMarkAndJumpToPagesAndLastPageOpensMain() throws Exception {
		GuidePage guide = start(GuidePage.class, null);
		ViewPager pager = guide.findViewById(R.id.viewp);
		ViewGroup dots = guide.findViewById(R.id.viewdot);
		// There are five guide pages; the disabled dot marks the current page.
		assertEquals(5, pager.getAdapter().getCount());
		assertFalse(dots.getChildAt(0).isEnabled());
		// Clicking a dot jumps to its page and moves the disabled mark there.
		dots.getChildAt(3).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(3).isEnabled());
		pager.setCurrentItem(4);
		assertFalse(dots.getChildAt(4).isEnabled());
		assertTrue(dots.getChildAt(3).isEnabled());
		guide.findViewById(R.id.book).performClick();
		assertEquals(".MainActivity", opened(guide));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void dueCountResetsDailyAndCountsInstalledTasksBelowTimes() throws Exception {
		new OksDatabaseHelper(context).insertSites(new ArrayList(PluginHelper.getPluginList(context)));
		// Every site allows 2 sign-ins a day; tasks 1 to 3 use the test plugin with daytimes 1, 2
		// and 2, and task 4 uses another package.
		sql("UPDATE site SET times=2");
		task(Host.PLUGIN_PACKAGE, 1);
		task(Host.PLUGIN_PACKAGE, 2);
		task(Host.PLUGIN_PACKAGE, 2);
		task("me.obsadex.open.oks.xunleivip", 0);
		// Task 3 was last reset yesterday, so opening main resets its daily count and it becomes
		// due despite daytimes 2.
		sql("UPDATE task SET lastinittime=datetime('now','localtime','-1 day') WHERE id=3");
		MainActivity main = start(MainActivity.class, null);
		assertEquals("一键签到", ((TextView) main.findViewById(R.id.titleText)).getText().toString());
		assertEquals("一键签到(2)", label(main));
		main.findViewById(R.id.btnSignIn).performClick();
		// The due tasks are 1 (1 is below 2) and 3 (reset); task 2 has reached 2, and task 4's
		// package has no installed plugin.
		assertEquals("1,3", shadowOf(main).getNextStartedActivity().getStringExtra("tidStr"));
	}

	@Test
	public void menuButtonTogglesMenuAndEachButtonOpensItsScreen() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.menuButton).performClick();
		assertTrue(main.findViewById(R.id.btnAbout).isShown());
		int[] ids = { R.id.btnTaskManage, R.id.btnSuccesRecord, R.id.btnFailedRecord, R.id.btnSignIn, R.id.btnManualSignIn,
				R.id.btnGuideManual, R.id.btnADWall, R.id.btnSetting, R.id.btnAbout };
		// The task-list screens carry their state: 1 for successes, -1 for failures, 0 for manual
		// sign-in.
		String[] screens = { ".ManageTask", ".ShowTaskListActivity1", ".ShowTaskListActivity-1", ".SignIn", ".ShowTaskListActivity0",
				".GuideManual", ".ADWall", ".Setting", ".About" };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(screens[i], opened(main));
		}
		main.findViewById(R.id.btnFeedBack).performClick();
		// Feedback opens no screen and only shows a toast saying the service is not available.
		assertEquals("反馈服务在此不可用", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.menuButton).performClick();
		assertFalse(main.findViewById(R.id.btnAbout).isShown());
	}

	@Test
	public void optionsMenuItemsOpenTheirScreensAndExit() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		int[] ids = { R.id.menuADWall, R.id.menuSetting };
		String[] screens = { ".ADWall", ".Setting" };
		for (int i = 0; i < ids.length; i++) {
			assertTrue(shadowOf(main).clickMenuItem(ids[i]));
			assertEquals(screens[i], opened(main));
		}
		shadowOf(main).clickMenuItem(R.id.menuAbout);
		// About opens an activity whose first content child starts with the about label.
		ViewGroup about = (ViewGroup) ((ViewGroup) next(main).findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(context.getString(R.string.about_label), ((TextView) about.getChildAt(0)).getText().toString());
		shadowOf(main).clickMenuItem(R.id.menuFeedBack);
		assertEquals("反馈服务在此不可用", ShadowToast.getTextOfLatestToast());
		shadowOf(main).clickMenuItem(R.id.menuExit);
		// Exit starts main again with EXIT_PROGRAM set to 1.
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("EXIT_PROGRAM", 0));
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		back(main);
		assertEquals(HINT, ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// After 2.1 s the two-second window has passed, so the next press only shows the hint
		// again.
		Thread.sleep(2100);
		ShadowToast.reset();
		back(main);
		assertEquals(HINT, ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// This press comes 1.5 s after the last one, inside the window, so it exits.
		Thread.sleep(1500);
		back(main);
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("EXIT_PROGRAM", 0));
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitStopsSignInServiceAndClosesMain() throws Exception {
		context.startService(new Intent(context, SignInService.class));
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		run(300);
		assertNotNull(Host.service(SignInService.class));
		c.get().findViewById(R.id.btnExit).performClick();
		run(300);
		assertNull(Host.service(SignInService.class));
		Intent exit = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
		// Delivering the exit intent back to main makes it finish.
		c.newIntent(exit);
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void splashWithoutAdIgnoresBackEntersMainAfterDelayAndCmwapWarns() throws Exception {
		storeVersion(15);
		Host.network(context, ConnectivityManager.TYPE_MOBILE);
		SplashScreen splash = start(SplashScreen.class, launcher());
		back(splash);
		assertFalse(splash.isFinishing());
		// The splash has started nothing after 1 s and has entered main by 1.5 s.
		run(1000);
		assertNull(shadowOf(splash).getNextStartedActivity());
		run(500);
		assertTrue(next(splash) instanceof MainActivity);
		assertNull(ShadowToast.getTextOfLatestToast());
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(ConnectivityManager.class)).getActiveNetworkInfo();
		// Setting the active network's extra info to cmwap makes a new main screen warn that the
		// failure rate will be higher and suggest cmnet, 3G or WiFi.
		ReflectionHelpers.setField(info, "mExtraInfo", "cmwap");
		start(MainActivity.class, null);
		assertEquals("当前接入点为cmwap，失败率将较高，请换为cmnet或3G、WiFi", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guideManualIgnoresBackAndEntersMain() throws Exception {
		GuideManual manual = start(GuideManual.class, null);
		// Back is ignored here as well; only the enter button leaves this screen.
		back(manual);
		assertFalse(manual.isFinishing());
		manual.findViewById(R.id.enter).performClick();
		assertEquals(".MainActivity", opened(manual));
		assertTrue(manual.isFinishing());
	}
}
