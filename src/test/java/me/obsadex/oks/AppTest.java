package me.obsadex.oks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.valneno.sdkoffer.QumiDisplayAd;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import me.obsadex.oks.tools.NetUtils;
import me.obsadex.oks.tools.OksDatabaseHelper;
import stubs.server.Host;
import stubs.server.StubServer;

/** Base of the app's tests: the server stand-ins up, the device booted on WiFi with the plugin installed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected Context context;
	protected StubServer server;

	@Before
	public void bootDevice() throws Exception {
		context = RuntimeEnvironment.getApplication();
		NetUtils.pluginsChanged = false; // the app's static state, left by an earlier test in this JVM
		NetUtils.proxyAddress = null;
		ReflectionHelpers.setStaticField(QumiDisplayAd.class, "pingbackReceiver", null); // registered with an earlier test's app
		server = startServer();
		Host.boot(context, ConnectivityManager.TYPE_WIFI);
	}

	protected StubServer startServer() throws Exception {
		return StubServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void run(long ms) throws Exception {
		Host.run(context, ms);
	}

	protected void sql(String sql, Object... args) {
		SQLiteDatabase db = new OksDatabaseHelper(context).getWritableDatabase();
		db.execSQL(sql, args);
		db.close();
	}

	/** The rows of a query, columns joined by "," and rows ended by ";". */
	protected String rows(String sql) {
		SQLiteDatabase db = new OksDatabaseHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext())
			for (int i = 0; i < c.getColumnCount(); i++)
				sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
		c.close();
		db.close();
		return sb.toString();
	}

	/** Lets the app run until the condition holds (a minute at most), then a little more to act on it. */
	protected void until(BooleanSupplier done) throws Exception {
		for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end;)
			run(100);
		run(100);
	}

	/** Starts the activity that the given one asked for, as the host would. */
	protected Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			return null;
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		run(300);
		return activity;
	}
}
