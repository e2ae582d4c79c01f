/*
 * Tests two screens: ManageTask, which lists, searches, edits, deletes and reorders tasks, and
 * ManageTaskAdd, which lists plugins, adds tasks through a popup and downloads or uninstalls
 * plugins. Helpers fill the site table, insert task rows, and read list rows, the task popup,
 * toasts and alert dialogs. fill() and confirm() press the popup's and the dialog's buttons. The
 * stub server waits on a swappable latch before answering, which lets a test cancel a running
 * download. Drag tests lay the task list out at a fixed size, replay touches on a row's drag
 * handle and read the saved sort order back.
 */
package me.obsadex.oks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import me.obsadex.oks.tools.OksDatabaseHelper;
import me.obsadex.oks.tools.PluginHelper;
import me.obsadex.oks.tools.crypto.AppConfig;
import me.obsadex.oks.tools.crypto.Rc4Util;
import stubs.server.Host;
import stubs.server.StubServer;

/** Tasks and plugins. */
public class TasksTest extends AppTest {
	/** List positions of plugins in the site table's sort order (the builtin list's order). */
	private static final int YOUXIN = 0, DISCUZX = 14, XUNLEI = 16;

	/** Holds the server's answers while closed, so a download can be cancelled before it ends. */
	private volatile CountDownLatch gate = new CountDownLatch(0);

	@Override
	protected StubServer startServer() throws Exception {
		return new StubServer(new File("stubs/server")) {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					// The first latch has count 0, so answers go out at once until a test swaps in
					// a closed one.
					gate.await();
				} catch (InterruptedException e) {
				}
				super.handle(ex);
			}
		}.listen();
	}

	private void scanSites() {
		new OksDatabaseHelper(context).insertSites((ArrayList) PluginHelper.getPluginList(context));
	}

	private void task(String user, String pwd, int sort) {
		// The title is "T" plus the user and the password is stored encrypted, so task("bob", ...)
		// is titled Tbob.
		sql("INSERT INTO task (packname, cfg, title, user, pwd, sort) VALUES (?,?,?,?,?,?)", Host.PLUGIN_PACKAGE, "bbs.example",
				"T" + user, user, Rc4Util.crypt(AppConfig.key, pwd), sort);
	}

	private ManageTaskAdd openAdd() throws Exception {
		ManageTask manage = start(ManageTask.class, null);
		manage.findViewById(R.id.confirmButton).performClick();
		ManageTaskAdd add = (ManageTaskAdd) next(manage);
		// The plugin list gets its adapter only after loading ends, so later reads wait for it.
		until(() -> list(add).getAdapter() != null);
		return add;
	}

	/** The task list of ManageTask, the plugin list of ManageTaskAdd. */
	private ListView list(Activity a) {
		return (ListView) a.findViewById(a instanceof ManageTask ? R.id.taskListView : R.id.listView1);
	}

	private String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private String info(ListView list, int pos) {
		// Builds the row anew with no convert view, so rows not on screen can be read too.
		return text(list.getAdapter().getView(pos, null, list).findViewById(R.id.plugin_info));
	}

	private PopupWindow popup() {
		// The popup the app showed last, which in these tests is the task popup.
		return shadowOf((Application) context).getLatestPopupWindow();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Fills the task popup (null leaves a field as it is) and presses confirm. */
	private void fill(String address, String title, String user, String pwd) {
		View v = popup().getContentView();
		String[] texts = { address, title, user, pwd };
		// The address field is found by its tag and the rest by id, in the same order as texts.
		View[] fields = { v.findViewWithTag("address"), v.findViewById(R.id.mTskAAdd_winTitle), v.findViewById(R.id.mTskAAdd_winAccount),
				v.findViewById(R.id.mTskAAdd_winPass) };
		for (int i = 0; i < 4; i++)
			if (texts[i] != null)
				((EditText) fields[i]).setText(texts[i]);
		v.findViewById(R.id.mTskAAdd_winConfirmBtn).performClick();
	}

	private AlertDialog confirm(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the positive button posted before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void addListsPluginsScansAndAddsTaskFromPluginPopup() throws Exception {
		ManageTaskAdd add = openAdd();
		ListView list = list(add);
		// the empty site table differs from the installed plugins: rescanned, then listed in sort order
		assertEquals(25, list.getAdapter().getCount());
		assertEquals("作者(非官方):一键签到测试  版本:1.0", info(list, DISCUZX));
		assertEquals("（点击安装  长按卸载）", info(list, 0));
		// The rescan's dialog is already gone by the time the list shows.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		EditText search = (EditText) add.findViewById(R.id.search_edit);
		// The search narrows 25 rows to 3, and its cancel button clears the text and brings back
		// all 25.
		search.setText("论坛");
		assertEquals(3, list.getAdapter().getCount());
		add.findViewById(R.id.search_cancel).performClick();
		assertEquals("", text(search));
		assertEquals(25, list.getAdapter().getCount());

		shadowOf(list).performItemClick(DISCUZX);
		assertTrue(popup().isShowing());
		fill("bbs.example", "forum", "alice", "alice123");
		assertEquals("任务添加成功", toast());
		assertFalse(popup().isShowing());
		// With the task table empty, the new task gets sort 0.
		assertEquals(Host.PLUGIN_PACKAGE + ",bbs.example,forum,alice," + Rc4Util.crypt(AppConfig.key, "alice123") + ",0;",
				rows("SELECT packname, cfg, title, user, pwd, sort FROM task"));
	}

	@Test
	public void addRefusesBadDataAndDuplicatesAndSortsAfterLast() throws Exception {
		scanSites();
		task("bob", "bob456", 5);
		ListView list = list(openAdd());
		shadowOf(list).performItemClick(DISCUZX);
		// An empty address and then an empty title are both refused with the same toast.
		fill("", "forum", "alice", "alice123");
		assertEquals("请正确配置填写数据", toast());
		fill("bbs.example", "", null, null);
		assertEquals("请正确配置填写数据", toast());
		// Bob already has a task at bbs.example, so the same account is refused and the popup
		// stays open.
		fill(null, "forum", "bob", "x");
		assertEquals("账号已存在，请勿重复添加", toast());
		assertTrue(popup().isShowing());
		// Only the address changes, so bob is added at forum.example. The same account on another
		// address is accepted, with sort 6, one past the highest existing sort of 5.
		fill("forum.example", null, null, null);
		assertEquals("任务添加成功", toast());
		assertEquals("bbs.example,bob,5;forum.example,bob,6;", rows("SELECT cfg, user, sort FROM task ORDER BY id"));

		shadowOf(list).performItemClick(DISCUZX);
		// Cancel closes the popup without adding anything.
		popup().getContentView().findViewById(R.id.mTskAAdd_winCancelBtn).performClick();
		assertFalse(popup().isShowing());
	}

	@Test
	public void builtinPluginDownloadsToInstallerOrFailsOrCancels() throws Exception {
		ListView list = list(openAdd());
		shadowOf(list).performItemClick(XUNLEI);
		// XUNLEI's plugin isn't installed, so a click offers to download it. Once done, the apk
		// lies in the download folder and a VIEW intent with the apk MIME type hands it to the
		// installer.
		confirm("是否要下载“迅雷VIP积分”插件");
		until(() -> shadowOf((Application) context).peekNextStartedActivity() != null);
		File apk = new File(Environment.getExternalStorageDirectory(), "download/me.obsadex.open.oks.xunleivip.apk");
		assertTrue(apk.length() > 0);
		Intent install = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " file://" + apk + " application/vnd.android.package-archive",
				install.getAction() + " " + install.getDataString() + " " + install.getType());

		shadowOf(list).performItemClick(YOUXIN);
		confirm("是否要下载“有信网络电话签到”插件");
		// YOUXIN's download is expected to fail with the error toast.
		until(() -> toast() != null);
		assertEquals("下载出错！", toast());

		// A closed gate holds the server, so the download is still running when its dialog is
		// cancelled. Old toasts are cleared first, so the wait below sees only the cancel toast,
		// and no installer is started.
		gate = new CountDownLatch(1);
		shadowOf(list).performItemClick(XUNLEI);
		confirm("是否要下载“迅雷VIP积分”插件");
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().cancel();
		gate.countDown();
		until(() -> toast() != null);
		assertEquals("取消下载！", toast());
		assertEquals(null, shadowOf((Application) context).getNextStartedActivity());
	}

	@Test
	public void longPressUninstallsInstalledPluginOnlyAndResumeRescans() throws Exception {
		scanSites();
		// Built with a controller so the screen can be paused and resumed below.
		ActivityController<ManageTaskAdd> c = Robolectric.buildActivity(ManageTaskAdd.class).setup();
		ListView list = list(c.get());
		until(() -> list.getAdapter() != null);
		// A long press on a plugin that isn't installed only toasts. On DISCUZX it asks first,
		// then starts the system uninstaller with a package: URI.
		list.getOnItemLongClickListener().onItemLongClick(list, null, XUNLEI, 0);
		assertEquals("还没有安装此插件！", toast());
		list.getOnItemLongClickListener().onItemLongClick(list, null, DISCUZX, 0);
		confirm("是否要卸载“DiscuzX论坛签到(测试)”插件");
		Intent uninstall = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE + " package:" + Host.PLUGIN_PACKAGE, uninstall.getAction() + " " + uninstall.getDataString());

		// the system uninstaller removes it; back on the screen, the changed plugins are rescanned
		shadowOf(context.getPackageManager()).deletePackage(Host.PLUGIN_PACKAGE);
		// DISCUZX keeps its row and plugin name, but its info now begins with the bracket of the
		// install hint instead of author and version.
		c.pause().resume();
		until(() -> info(list, DISCUZX).startsWith("（"));
		assertEquals("DiscuzX系列论坛签到（点击安装  长按卸载）", ((HashMap) list.getAdapter().getItem(DISCUZX)).get("pluginname") + info(list, DISCUZX));
	}

	@Test
	public void manageTaskListsSearchesEditsAndDeletes() throws Exception {
		scanSites();
		task("alice", "alice123", 1);
		task("bob", "bob456", 0);
		// Carol's task is on the xunleivip plugin, which the long-press test shows as not
		// installed. It is left out of the list, which holds 2 rows, yet stays in the table to the
		// end.
		sql("INSERT INTO task (packname, user) VALUES ('me.obsadex.open.oks.xunleivip', 'carol')");
		ManageTask manage = start(ManageTask.class, null);
		ListView list = list(manage);
		assertEquals(2, list.getAdapter().getCount());
		// Rows follow sort, so bob (sort 0) comes before alice (sort 1).
		assertEquals("bob", ((HashMap) list.getAdapter().getItem(0)).get("user"));
		EditText search = (EditText) manage.findViewById(R.id.search_edit);
		// The search matches the title Talice as well as the user bob.
		search.setText("Tali");
		assertEquals(1, list.getAdapter().getCount());
		search.setText("bob");
		assertEquals(1, list.getAdapter().getCount());

		shadowOf(list).performItemClick(0);
		View v = popup().getContentView();
		// The edit popup opens filled with bob's address, title, user and decrypted password.
		assertEquals("bbs.example Tbob bob bob456", text(v.findViewWithTag("address")) + " " + text(v.findViewById(R.id.mTskAAdd_winTitle)) + " "
				+ text(v.findViewById(R.id.mTskAAdd_winAccount)) + " " + text(v.findViewById(R.id.mTskAAdd_winPass)));
		fill(null, "bob's forum", null, null);
		assertEquals("任务修改成功", toast());
		assertEquals("bob's forum", ((HashMap) list.getAdapter().getItem(0)).get("title"));

		shadowOf(list).performItemClick(0);
		// Deleting from the popup asks first, then closes the popup and reloads the list.
		popup().getContentView().findViewById(R.id.mTskAAdd_winDeleteBtn).performClick();
		confirm("是否要删除“bob's forum”任务");
		assertEquals("任务删除成功", toast());
		assertFalse(popup().isShowing());
		assertEquals(1, list.getAdapter().getCount());

		// A long press also deletes after asking. With alice gone, only carol's unlisted task
		// remains and the empty text replaces the list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirm("是否要删除“Talice”任务");
		assertEquals("carol;", rows("SELECT user FROM task"));
		assertEquals(View.VISIBLE, manage.findViewById(R.id.emptyText).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void editKeepsOwnAccountAndRefusesBadData() throws Exception {
		scanSites();
		task("alice", "alice123", 0);
		ListView list = list(start(ManageTask.class, null));
		shadowOf(list).performItemClick(0);
		// An empty address and then an empty password are refused. On success the untouched title
		// and user are kept and the new password is stored encrypted.
		fill("", null, null, null);
		assertEquals("请正确配置填写数据", toast());
		fill("bbs.example", null, null, "");
		assertEquals("请正确配置填写数据", toast());
		fill("forum.example", null, null, "new");
		assertEquals("任务修改成功", toast());
		assertEquals("forum.example,Talice,alice," + Rc4Util.crypt(AppConfig.key, "new") + ";", rows("SELECT cfg, title, user, pwd FROM task"));
	}

	private static void layout(ListView list, int height) {
		// An exact 720-pixel width and the given height give rows real positions, which the row
		// tops and touch coordinates below need.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, height);
	}

	/** Takes the row on screen by its drag handle, moves it to y and ends the gesture with the given action. */
	private static void drag(ListView list, int child, float to, int end) {
		View row = list.getChildAt(child), handle = row.findViewById(R.id.listviewitem_drag_btn);
		// x lies 5 pixels inside the handle's left edge and y at the row's middle. The move and
		// the end follow 50 and 100 ms after the down.
		float x = handle.getLeft() + 5, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, end, x, to, 0));
	}

	@Test
	public void draggedOrderIsKeptForListAndSignIn() throws Exception {
		// Ids 1, 2 and 3 go to alice, bob and carol, with sorts 0, 1 and 2.
		scanSites();
		task("alice", "alice123", 0);
		task("bob", "bob456", 1);
		task("carol", "carol789", 2);
		ActivityController<ManageTask> c = Robolectric.buildActivity(ManageTask.class).setup().visible();
		ListView list = list(c.get());
		layout(list, 1200);
		// Carol's row is dropped just under bob's top and takes bob's place, giving ids 1, 3, 2,
		// saved by the time the screen is destroyed.
		drag(list, 2, list.getChildAt(1).getTop() + 5, MotionEvent.ACTION_UP);
		c.pause().stop().destroy();
		assertEquals("1;3;2;", rows("SELECT id FROM task ORDER BY sort"));

		// A new ManageTask and the main sign-in button both use the saved order.
		assertEquals("carol", ((HashMap) list(start(ManageTask.class, null)).getAdapter().getItem(1)).get("user"));
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.btnSignIn).performClick();
		assertEquals("1,3,2", shadowOf(main).getNextStartedActivity().getStringExtra("tidStr"));
	}

	@Test
	public void cancelledDragLeavesNoCopyAndDropOnScrolledListLandsOnDropRow() throws Exception {
		scanSites();
		for (int i = 1; i <= 7; i++)
			task("u" + i, "p", i);
		ActivityController<ManageTask> c = Robolectric.buildActivity(ManageTask.class).setup().visible();
		ListView list = list(c.get());
		layout(list, 1200);
		// Window views are counted so that a floating copy left behind by the drag would show up.
		ShadowWindowManagerImpl windows = Shadow.extract(c.get().getSystemService(Context.WINDOW_SERVICE));
		int shown = windows.getViews().size();
		drag(list, 1, list.getChildAt(2).getTop() + 5, MotionEvent.ACTION_CANCEL); // as when a parent takes the gesture
		// The cancel leaves no extra window, and the final order below shows it moved nothing.
		assertEquals(shown, windows.getViews().size());

		// Three and a half rows fit, and scrolling by row 2's top puts position 2 first.
		layout(list, list.getChildAt(0).getHeight() * 7 / 2);
		list.scrollListBy(list.getChildAt(2).getTop());
		assertEquals(2, list.getFirstVisiblePosition());
		// On screen, child 2 is position 4 (id 5) and child 0 is position 2 (id 3). The drop puts
		// id 5 before id 3, giving 1, 2, 5, 3, 4, 6, 7.
		drag(list, 2, list.getChildAt(0).getTop() + 5, MotionEvent.ACTION_UP);
		// Pausing alone is enough for the order to be saved.
		c.pause();
		assertEquals("1;2;5;3;4;6;7;", rows("SELECT id FROM task ORDER BY sort"));
	}

	@Test
	public void mainScanButtonRescansPluginsAndCountsDueTasks() throws Exception {
		task("alice", "alice123", 0);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// After the first load settles, the site rows are removed and the screen resumed, and the
		// label then shows no count.
		run(500);
		sql("DELETE FROM site");
		c.pause().resume();
		View signIn = main.findViewById(R.id.btnSignIn);
		assertEquals("一键签到", text(signIn));
		main.findViewById(R.id.btnScanPlugin).performClick();
		assertEquals("扫描插件", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The plain label has four characters, so the wait ends once a count is appended. One due
		// task gives (1), and the rescan marks the plugin installed.
		until(() -> text(signIn).length() > 4);
		assertEquals("一键签到(1)", text(signIn));
		assertEquals("1;", rows("SELECT installed FROM site WHERE packname='" + Host.PLUGIN_PACKAGE + "'"));
	}
}
