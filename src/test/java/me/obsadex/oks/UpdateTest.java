/*
 * Tests the update check that the main screen runs on creation and on demand, against a stub
 * server. A test can set the version the server offers and can hold its file downloads. main() and
 * check() count the update broadcasts before acting and wait for a new one, so each assertion
 * reads the answer to that check. Cases cover the offer dialog, skipping a version, the up-to-date
 * and failure toasts, app and plugin apk downloads handed to the installer, and the plugin
 * download dialog opened from a notification.
 */
package me.obsadex.oks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Semaphore;

import com.sun.net.httpserver.HttpExchange;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import me.obsadex.oks.tools.OksDatabaseHelper;
import me.obsadex.oks.tools.PrefsStore;
import stubs.server.Host;
import stubs.server.StubServer;

public class UpdateTest extends AppTest {
	/** Server version offered: 16 unless a test sets it; the app is 15. */
	private String vercode = "16";
	/** Served files wait while a test holds this. */
	private final Semaphore files = new Semaphore(1);

	@Override
	protected StubServer startServer() throws Exception {
		return new StubServer(new File("stubs/server")) {
			@Override
			protected String update() throws IOException {
				// The stub's update answer lists version 16, and the test's vercode replaces that
				// number.
				return super.update().replace("\"vercode\":16", "\"vercode\":" + vercode);
			}

			@Override
			public void handle(HttpExchange ex) throws IOException {
				// File requests take the permit and give it back at once, so they pass freely
				// unless a test holds it.
				if (ex.getRequestURI().getPath().startsWith("/files/")) {
					files.acquireUninterruptibly();
					files.release();
				}
				super.handle(ex);
			}
		}.listen();
	}

	/** The main screen as created, after its automatic check has answered. */
	private MainActivity main() throws Exception {
		// Old dialogs and toasts are cleared so that the latest ones belong to this screen.
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		long n = commands();
		MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class));
		until(() -> commands() > n);
		return main;
	}

	/** Clicks a manual check and waits for its answer. */
	private void check(Runnable click) throws Exception {
		long n = commands();
		click.run();
		until(() -> commands() > n);
	}

	/** Commands the update service has sent to the main screen so far. */
	private long commands() {
		// Counts every such broadcast sent so far, so callers compare against the count taken
		// before acting.
		return shadowOf((Application) context).getBroadcastIntents().stream().filter(i -> "me.obsadex.oks.updatesrvaction".equals(i.getAction())).count();
	}

	private AlertDialog offer() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int which) throws Exception {
		dialog.getButton(which).performClick();
		// Lets the work the click posted run for 100 ms.
		run(100);
	}

	@Test
	public void newerVersionIsOfferedSkippedAndOfferedAgainOnManualCheck() throws Exception {
		main();
		assertEquals("检测到主程序有新版本啦，赶快升级吧~一键签到 1.6：\n1. 新增插件更新提醒\n2. 修复若干问题",
				shadowOf(offer()).getMessage().toString());
		assertEquals("升级提示", shadowOf(offer()).getTitle().toString());
		// Declining stores 16 as the skipped version. The next automatic check then stays silent,
		// while the manual button offers it again.
		click(offer(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(16, new PrefsStore(context).getSkipVersion());

		MainActivity main = main();
		assertNull(offer());
		check(main.findViewById(R.id.btnForceUpdate)::performClick);
		assertTrue(offer().isShowing());
	}

	@Test
	public void sameVersionIsSaidOnlyOnManualCheck() throws Exception {
		// The offered version equals the app's 15. The automatic check shows nothing, and the
		// manual one shows a toast.
		vercode = "15";
		MainActivity main = main();
		assertNull(offer());
		assertNull(ShadowToast.getTextOfLatestToast());
		check(() -> shadowOf(main).clickMenuItem(R.id.menuForceUpdate));
		assertNull(offer());
		assertEquals("当前主程序已是最新版本！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedCheckIsSaidOnlyOnManualCheck() throws Exception {
		// With the server down, only the manual check reports the failure.
		server.stop();
		MainActivity main = main();
		assertNull(offer());
		assertNull(ShadowToast.getTextOfLatestToast());
		check(main.findViewById(R.id.btnForceUpdate)::performClick);
		assertEquals("获取更新信息失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void upgradeDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
		MainActivity main = main();
		click(offer(), DialogInterface.BUTTON_POSITIVE);
		until(() -> shadowOf((Application) context).peekNextStartedActivity() != null);
		File apk = new File(Environment.getExternalStorageDirectory(), "download/oks-1.6.apk");
		byte[] served = Files.readAllBytes(new File("stubs/server/releases/oks-1.6.apk").toPath());
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		// The progress bar's max and its final progress both equal the apk's size in bytes.
		assertEquals(served.length, main.progressBar.getMax());
		assertEquals(served.length, main.progressBar.getProgress());
		Intent install = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals("文件下载成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(main.downloadPopup.isShowing());
	}

	@Test
	public void failedDownloadIsSaidAndThePopupButtonCloses() throws Exception {
		MainActivity main = main();
		// Holding the permit keeps the download waiting while the popup is open.
		files.acquire();
		click(offer(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.downloadPopup.isShowing());
		// Closing the popup doesn't stop the failure toast, which comes once the stopped server
		// lets the held request fail. No installer is started.
		main.downloadPopup.getContentView().findViewById(R.id.mTskAAdd_winCancelBtn).performClick();
		assertFalse(main.downloadPopup.isShowing());
		server.stop();
		files.release();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("文件下载失败！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((Application) context).getNextStartedActivity());
	}

	private void site(String packname, int vercode) {
		ContentValues v = new ContentValues();
		v.put("packname", packname);
		v.put("vercode", vercode);
		v.put("official", 1);
		v.put("installed", 1);
		SQLiteDatabase db = new OksDatabaseHelper(context).getWritableDatabase();
		db.insert("site", null, v);
		db.close();
	}

	@Test
	public void checkStoresSalePluginsAndNotifiesNewerOfficialPlugins() throws Exception {
		// DiscuzX is stored at version 1 and xunleivip at 3, both official and installed. Only
		// DiscuzX gets a newer-version notification, while the pset preference ends up holding
		// xunleivip.
		site(Host.PLUGIN_PACKAGE, 1);
		site("me.obsadex.open.oks.xunleivip", 3);
		main();
		assertEquals("me.obsadex.open.oks.xunleivip", context.getSharedPreferences("cfg_prefs", 0).getString("pset", null));
		List<Notification> notes = shadowOf((NotificationManager) context.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notes.size());
		// The notification's view is inflated so its title and text can be read.
		View note = notes.get(0).contentView.apply(context, null);
		assertEquals("DiscuzX系列论坛签到 插件有新版本！", ((TextView) note.findViewById(R.id.nTitle)).getText().toString());
		assertEquals("版本：1.1  更新日期：2013-05-20", ((TextView) note.findViewById(R.id.nText)).getText().toString());

		// The notification's intent opens the download dialog, which shows the name, version, size
		// in bytes and date.
		DownPluginDialogActivity dialog = start(DownPluginDialogActivity.class, shadowOf(notes.get(0).contentIntent).getSavedIntent());
		assertEquals("插件名：DiscuzX系列论坛签到\n版本：1.1\n大小：" + new File("stubs/server/releases/discuzx-2.apk").length() + "B\n更新日期：2013-05-20",
				((TextView) dialog.findViewById(R.id.downplugininfo)).getText().toString());
		dialog.findViewById(R.id.downloadbutton).performClick();
		// The button bar hides while downloading. The dialog finishes once the apk, named after
		// the package, is saved and handed to the installer.
		assertEquals(View.GONE, dialog.findViewById(R.id.downButtonBar).getVisibility());
		until(dialog::isFinishing);
		File apk = new File(Environment.getExternalStorageDirectory(), "download/" + Host.PLUGIN_PACKAGE + ".apk");
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/releases/discuzx-2.apk").toPath()), Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void pluginDialogCancelsAndRefusesARequestWithoutDetails() throws Exception {
		// With only a package name given, the cancel button just finishes the dialog.
		DownPluginDialogActivity dialog = start(DownPluginDialogActivity.class, new Intent(context, DownPluginDialogActivity.class).putExtra("packname", Host.PLUGIN_PACKAGE));
		dialog.findViewById(R.id.cancelbutton).performClick();
		assertTrue(dialog.isFinishing());

		// With no extras the request is refused in the info text, and the download button finishes
		// the dialog without starting anything.
		dialog = start(DownPluginDialogActivity.class, new Intent(context, DownPluginDialogActivity.class));
		assertEquals("非法的下载请求！", ((TextView) dialog.findViewById(R.id.downplugininfo)).getText().toString());
		dialog.findViewById(R.id.downloadbutton).performClick();
		assertTrue(dialog.isFinishing());
		assertNull(shadowOf(dialog).getNextStartedActivity());
	}
}
