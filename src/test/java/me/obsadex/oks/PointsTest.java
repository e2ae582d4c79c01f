/*
 * Drives the app against a local HTTP server subclass that records every request and returns
 * points and wall balances the test sets, then asserts on that request log, stored preferences,
 * views and notifications. Each test sets the server's fields first, starts an activity through
 * the AppTest helpers, and waits with until or run for a request or a background thread before
 * asserting. launch and signIn are shared scenarios: launch turns auto sign-in on, clears the log
 * and waits for the splash's sync thread to end. signIn seeds a site and one task row, taps
 * sign-in and returns the task's stored result once the sign-in service has stopped. Requests are
 * matched by substrings of the log, so assertions depend on how parameters and their ampersands
 * appear in the query.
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
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.valneno.sdkoffer.AdView;
import com.valneno.sdkoffer.PackageAddedReceiver;
import com.valneno.sdkoffer.QmOs;
import com.valneno.sdkoffer.QuMiConnectCore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import me.obsadex.oks.tools.OksDatabaseHelper;
import me.obsadex.oks.tools.PluginHelper;
import me.obsadex.oks.tools.PrefsStore;
import me.obsadex.oks.tools.SignInService;
import me.obsadex.oks.tools.crypto.AppConfig;
import me.obsadex.oks.tools.crypto.Rc4Util;
import stubs.server.Host;

public class PointsTest extends AppTest {
	/** The stand-ins, noting every request; the points server and the wall answer the figures the test sets,
	 * and the forum plugin is offered as a "sale" plugin. */
	static class Server extends stubs.server.StubServer {
		/**
		 * current and total go into the points JSON; wall is the point figure in every
		 * wallboard/point/ answer; tests set all three before launching.
		 */
		int current, total, wall;
		/**
		 * When non-null this replaces the answer to ad/get; left null, the superclass answer is
		 * used.
		 */
		String ad;
		/**
		 * Starts with a count of zero so activation reports pass straight through; a test swaps in
		 * a latch of one to hold them, and volatile lets handler threads see the new latch.
		 */
		volatile CountDownLatch hold = new CountDownLatch(0);
		/**
		 * Copy-on-write because handler threads append while the test thread streams over the
		 * list.
		 */
		final List<String> log = new CopyOnWriteArrayList<>();

		Server() {
			super(new File("stubs/server"));
		}

		@Override
		public void handle(HttpExchange ex) throws IOException {
			// The body is read here and the streams reset so super.handle can read it again;
			// without setStreams the superclass would find the body already consumed.
			byte[] body = ex.getRequestBody().readAllBytes();
			ex.setStreams(new ByteArrayInputStream(body), null);
			// Each entry is the request URI, a bar and the body, which is the text count and until
			// search.
			log.add(ex.getRequestURI() + "|" + new String(body));
			if (ex.getRequestURI().getPath().equals("/game.apk")) { // the ad's download breaks off
				// Declares 1000 bytes but sends 10 and closes, so the client sees a download that
				// breaks off.
				ex.sendResponseHeaders(200, 1000);
				ex.getResponseBody().write(new byte[10]);
				ex.getResponseBody().flush();
				ex.close();
				return;
			}
			if (ex.getRequestURI().getPath().endsWith("/stat/actived"))
				try {
					// Blocks this handler thread until the test counts hold down; an interrupt
					// just lets the request through.
					hold.await();
				} catch (InterruptedException e) {
				}
			super.handle(ex);
		}

		@Override
		protected String points(String action, String user) {
			return "{\"current\":" + current + ",\"total\":" + total + "}";
		}

		@Override
		protected String qumi(String path) {
			if (path.equals("ad/get") && ad != null)
				return ad;
			// For example wall 5 gives {"state":"success","data":{"point":5}} for get, spend and
			// award alike.
			return path.startsWith("wallboard/point/") ? "{\"state\":\"success\",\"data\":{\"point\":" + wall + "}}" : super.qumi(path);
		}

		@Override
		protected String update() throws IOException {
			// Turning every sale flag from 0 to 1 makes the update answer offer the plugin as a
			// sale plugin.
			return super.update().replace("\"sale\":0", "\"sale\":1");
		}
	}

	private Server srv;
	private PrefsStore prefs;

	@Override
	protected stubs.server.StubServer startServer() throws Exception {
		// Keeps the typed reference so tests can set the figures and read the log.
		return srv = (Server) new Server().listen();
	}

	@Before
	public void openPrefs() {
		prefs = new PrefsStore(context);
	}

	private long count(String... parts) {
		// An entry counts only if it contains every part, so count("wallboard/point/spend?",
		// "&point=5&") needs both pieces in one request.
		return srv.log.stream().filter(s -> Arrays.stream(parts).allMatch(s::contains)).count();
	}

	private void until(String... parts) throws Exception {
		until(() -> count(parts) > 0);
		// The extra 300 ms lets the app handle the response before the test asserts.
		run(300);
	}

	/** Lets the app run until the points manager's thread of that name has ended. */
	private void ended(Object manager, String thread) throws Exception {
		// The thread is read by reflection from the named field of the manager object.
		Thread t = ReflectionHelpers.getField(manager, thread);
		until(() -> !t.isAlive());
	}

	/** The user opens the app with auto sign-in on; the points server answers current/total, the wall holds wall. */
	private SplashScreen launch(int wall, int current, int total) throws Exception {
		// Auto sign-in is switched on before each launch so a test can see whether the sync turns
		// it off.
		prefs.beginEdit();
		prefs.setAutoSignEnabled(true);
		prefs.commitChanges();
		srv.wall = wall;
		srv.current = current;
		srv.total = total;
		// Clearing the log limits counts to this launch.
		srv.log.clear();
		SplashScreen splash = start(SplashScreen.class, new Intent(context, SplashScreen.class));
		// Waits for the sync request carrying the device id, then for the updater's syncThread to
		// end, so the preferences already hold the synced figures.
		until("action=syn&user=860000000000001");
		ended(ReflectionHelpers.getField(splash, "updater"), "syncThread");
		return splash;
	}

	/** From the main screen the user signs in alice's forum task; the banner layout and the task's result. */
	private String signIn(ViewGroup[] banner) throws Exception {
		// Sites must exist before the task row that refers to the plugin package.
		new OksDatabaseHelper(context).insertSites(new ArrayList(PluginHelper.getPluginList(context)));
		ContentValues v = new ContentValues();
		v.put("packname", Host.PLUGIN_PACKAGE);
		v.put("cfg", "bbs.example");
		v.put("user", "alice");
		// The password is stored RC4-encrypted with the app key, as the app stores it.
		v.put("pwd", Rc4Util.crypt(AppConfig.key, "alice123"));
		SQLiteDatabase db = new OksDatabaseHelper(context).getWritableDatabase();
		long id = db.insert("task", null, v);
		MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class));
		// Waits until the main screen has written pset into cfg_prefs before tapping sign-in.
		until(() -> context.getSharedPreferences("cfg_prefs", 0).contains("pset"));
		main.findViewById(R.id.btnSignIn).performClick();
		// The banner layout is passed out through the one-element array because the method returns
		// the result text.
		banner[0] = next(main).findViewById(R.id.signIn_adLayout);
		// The service stopping marks the end of the run, so the result column is final.
		until(() -> Host.service(SignInService.class) == null);
		return DatabaseUtils.stringForQuery(db, "SELECT result FROM task WHERE id=?", new String[] { "" + id });
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void splashSyncStoresPointsAndSettlesWallWithServer() throws Exception {
		// QuMi is connected by the main screen: from the second opening in a process the splash settles the wall
		start(MainActivity.class, new Intent(context, MainActivity.class));
		// The splash brings the wall to the server's current figure: wall 5 with current 0 spends
		// 5, wall 0 with current 7 awards 7, and both at 3 needs only the read.
		launch(5, 0, 0);
		until("wallboard/point/spend?");
		assertEquals(1, count("wallboard/point/get?"));
		assertEquals(1, count("wallboard/point/spend?", "&point=5&"));
		assertEquals(0, prefs.getCurrentPage());
		// With current and total both 0 the sync turns auto sign-in off.
		assertFalse(prefs.isAutoSignEnabled());

		launch(0, 7, 300);
		until("wallboard/point/award?");
		assertEquals(1, count("wallboard/point/award?", "&point=7&"));
		assertEquals(7, prefs.getCurrentPage());
		assertEquals(300, prefs.getTotalPages());

		launch(3, 3, 3);
		until("wallboard/point/get?");
		assertEquals(1, count("wallboard/point/get?"));
		assertEquals(0, count("wallboard/point/spend?") + count("wallboard/point/award?"));
	}

	@Test
	public void unpaidOnWifiSeesSplashAdAndEmptyBannerAndSalePluginIsRefused() throws Exception {
		SplashScreen splash = launch(0, 0, 0);
		// An unpaid user on wifi gets a splash ad and the splash still starts the next screen.
		assertNotNull(splash.splashAd);
		assertNotNull(shadowOf(splash).getNextStartedActivity());

		ViewGroup[] banner = new ViewGroup[1];
		ShadowLog.clear(); // ad views of earlier tests keep refreshing; one failing between tests logs into this one
		assertEquals(context.getString(R.string.commit_ads_tips), signIn(banner));
		// Waits for the banner's AdView to log, which happens once its ad request is answered.
		until(() -> !ShadowLog.getLogsForTag("AdView").isEmpty());
		AdView ad = (AdView) ((ViewGroup) banner[0].getChildAt(0)).getChildAt(0);
		// The ad/get answer from the superclass leaves the banner view with no children.
		assertEquals(0, ad.getChildCount());
		assertTrue(count("api.adserver.example/api/sdk/ad/get?", "imei=860000000000001&") > 0);
		assertEquals("No ad to display.", ShadowLog.getLogsForTag("AdView").get(0).msg);
	}

	@Test
	public void bannerAdIsReportedWhereShownItsBrokenDownloadEndsAndItsInstallIsAnnounced() throws Exception {
		// The target URL points at this server's /game.apk, so the download hits the handler that
		// breaks it off.
		srv.ad = "{\"state\":\"success\",\"data\":{\"picture_url\":\"http://api.adserver.example/ad.png\",\"target_url\":\"http://127.0.0.1:" + srv.port()
				+ "/game.apk\",\"app_name\":\"Game\",\"ad_id\":\"7\",\"layout_format\":1,\"click_event\":2,\"track_id\":\"t7\",\"package_name\":\"com.game.example\"}}";
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy(); // the main screen, opened once and left
		ViewGroup[] banner = new ViewGroup[1];
		signIn(banner);
		until("stat/displayed?", "&ad_id=7&");
		String shown = srv.log.stream().filter(s -> s.contains("stat/displayed?")).findFirst().get();
		// A position of 0x0 would mean the banner was reported before it was laid out.
		assertFalse(shown, shown.contains("&posi=0x0&"));

		AdView ad = (AdView) ((ViewGroup) banner[0].getChildAt(0)).getChildAt(0);
		ad.getChildAt(0).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("免费体验应用:Game!", shadowOf(d).getMessage().toString());
		// Confirming the dialog starts the download, which posts notification 7, the ad_id.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(7));
		// The broken download ends and its notification is removed.
		until(() -> shadowOf(nm).getNotification(7) == null);
		assertNull(shadowOf(nm).getNotification(7));
		assertEquals(1, count("/game.apk"));

		// The activation report is held so the test can check the receiver returns without waiting
		// for it.
		srv.hold = new CountDownLatch(1);
		long t = System.currentTimeMillis();
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game.example")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(System.currentTimeMillis() - t < 5000); // the receiver does not wait for the server
		srv.hold.countDown();
		until("stat/actived?", "&ad_id=7&track_id=t7");
		assertEquals(1, count("stat/actived?"));
		// Exactly one PackageAddedReceiver is registered, and its context is not an activity.
		assertEquals(Arrays.asList(false), shadowOf((Application) context).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver instanceof PackageAddedReceiver).map(w -> w.context instanceof Activity).collect(Collectors.toList()));
	}

	@Test
	public void connectsWithoutPhoneStatePermission() throws Exception {
		// Without phone-state permission the device id cannot be read.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		for (String field : new String[] { "carrierName", "carrierCountryCode", "mobileCountryCode" })
			ReflectionHelpers.setStaticField(QuMiConnectCore.class, field, null); // as a new process has them
		start(MainActivity.class, new Intent(context, MainActivity.class));
		until(() -> count("exp.offers.example/api/sdk/connect?") == 2);
		// Both connect requests still go out, each carrying imei=null.
		assertEquals(2, count("exp.offers.example/api/sdk/connect?", "imei=null&"));
	}

	@Test
	public void paidThresholdAndWifiDecideAdsAndAutoSign() throws Exception {
		// On mobile data with total 299 no splash ad is shown and auto sign-in is turned off.
		Host.network(context, ConnectivityManager.TYPE_MOBILE);
		assertNull(launch(0, 0, 299).splashAd);
		assertFalse(prefs.isAutoSignEnabled());

		Host.network(context, ConnectivityManager.TYPE_WIFI);
		// On wifi with total 300 the splash ad appears and auto sign-in stays on; with current 1
		// and total 0 there is no ad while auto sign-in stays on.
		assertNotNull(launch(0, 0, 300).splashAd);
		assertTrue(prefs.isAutoSignEnabled());
		assertNull(launch(0, 1, 0).splashAd);
		assertTrue(prefs.isAutoSignEnabled());

		ViewGroup[] banner = new ViewGroup[1];
		assertEquals("签到成功", signIn(banner));
		// The sign-in succeeds and the banner layout is left empty.
		assertEquals(0, banner[0].getChildCount());
	}

	@Test
	public void mainConnectsQuMiAndAdWallOpensWallThenReportsItsBalance() throws Exception {
		// Sets the channel meta-data the SDK reads, which turns into channel_id=100022 in the
		// requests.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData
				.putString("UMENG_CHANNEL", "GOAPK");
		MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class));
		until(() -> count("exp.offers.example/api/sdk/connect?") == 2);
		assertEquals(2, count("exp.offers.example/api/sdk/connect?", "imei=860000000000001&", "connection_type=wifi", "package_name=me.obsadex.oks&"));
		// Both parts share the SDK's static channel, so which request carries it depends on their threads
		assertTrue(count("exp.offers.example/api/sdk/connect?", "channel_id=100022&") > 0);

		main.findViewById(R.id.btnADWall).performClick();
		ActivityController<ADWall> wall = Robolectric.buildActivity(ADWall.class, shadowOf(main).getNextStartedActivity()).setup();
		assertEquals("0", text(wall.get(), R.id.earnedpoints));
		wall.get().findViewById(R.id.offerbutton).performClick();
		String url = next(wall.get()).getIntent().getStringExtra("includeUrl");
		// The offer button opens the wall page with the same channel in its URL.
		assertTrue(url, url.startsWith("http://exp.zeta.example/api/sdk/wallboard?app_code=") && url.contains("channel_id=100022&"));

		// the wall reports a balance: ADWall's manager asks for it again and reports that one to the points server
		srv.wall = 9;
		srv.current = 9;
		srv.total = 12;
		// Simulates the SDK's notifier reporting a change, which starts the manager's
		// pointsThread.
		QmOs.qumiNotifier.getUpdatePoints(1);
		until("action=add&points=9&user=860000000000001");
		ended(wall.get().offerHelper, "pointsThread");
		// The manager reads the wall balance once, then reports 9 to the points server.
		assertEquals(1, count("wallboard/point/get?"));
		// Pausing and resuming makes the wall screen reload its labels: current 9 as earned, total
		// 12 as spent.
		wall.pause().resume();
		assertEquals("9", text(wall.get(), R.id.earnedpoints));
		assertEquals("12", text(wall.get(), R.id.spentpoints));
	}
}
