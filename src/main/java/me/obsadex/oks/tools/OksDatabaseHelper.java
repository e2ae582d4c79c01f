/*
 * Owns the SQLite database oks.db, which holds a task table and a site (plugin) table. insertSites
 * replaces the whole site table on each call, so it acts as a full-refresh cache. readTasks and
 * readSites turn cursors into lists of HashMap rows keyed by column name, plus icons and display
 * strings. The caller's query must select columns in the fixed order these readers index.
 * resetDailyTasks clears per-day counters once the calendar day has changed.
 */
package me.obsadex.oks.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public final class OksDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "oks.db";
	/**
	 * A stored database with a lower version triggers onUpgrade when the database is opened.
	 */
	private static final int DATABASE_VERSION = 3;
	private Context context;

	public OksDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			// Both timestamp columns default to the local time at insert, so a new task starts as
			// initialised today.
			db.execSQL("CREATE TABLE IF NOT EXISTS task (id INTEGER PRIMARY KEY AUTOINCREMENT,packname TEXT(254) NOT NULL DEFAULT '',cfg TEXT(150) NOT NULL DEFAULT '',title TEXT(50) NOT NULL DEFAULT '',user TEXT(50) NOT NULL DEFAULT '',pwd TEXT(254) NOT NULL DEFAULT '',daytimes INTEGER DEFAULT 0,totaltimes INTEGER DEFAULT 0,state INTEGER NOT NULL DEFAULT 0,result TEXT(150) NOT NULL DEFAULT '',lastsigntime TIMESTAMP DEFAULT(datetime('now', 'localtime')),lastinittime TIMESTAMP DEFAULT(datetime('now', 'localtime')),sort INTEGER NOT NULL DEFAULT 0)");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// The site table is created in its own transaction after the task table commits.
		createSiteTable(db);
	}

	/**
	 * Consumes the cursor from its current position and leaves it open; an empty cursor yields an
	 * empty list. Columns are read by index. Indexes 0–10 must follow the site table's column
	 * order, and 11–23 the task table's (id, packname, cfg, …, sort). So the query has to join
	 * site and task with the site columns first.
	 */
	public static ArrayList readTasks(Context context, Cursor cursor) {
		ArrayList tasks = new ArrayList();

		while (cursor.moveToNext()) {
			String packname = cursor.getString(0);
			String pluginname = cursor.getString(1);
			String author = cursor.getString(2);
			int vercode = cursor.getInt(3);
			String vername = cursor.getString(4);
			int official = cursor.getInt(5);
			int installed = cursor.getInt(6);
			String info = cursor.getString(7);
			int configtype = cursor.getInt(8);
			int times = cursor.getInt(9);
			int ssort = cursor.getInt(10);
			int tid = cursor.getInt(11);
			String tpackname = cursor.getString(12);
			String cfg = cursor.getString(13);
			String title = cursor.getString(14);
			String user = cursor.getString(15);
			String pwd = cursor.getString(16);
			int daytimes = cursor.getInt(17);
			int totaltimes = cursor.getInt(18);
			int state = cursor.getInt(19);
			String result = cursor.getString(20);
			String lastsigntime = cursor.getString(21);
			String lastinittime = cursor.getString(22);
			int tsort = cursor.getInt(23);

			// The icon is looked up per row, with official == 1 passed as a flag.
			Drawable icon = PluginHelper.getPluginIcon(context, packname, official == 1);

			HashMap taskMap = new HashMap();
			taskMap.put("icon", icon);
			taskMap.put("packname", packname);
			taskMap.put("pluginname", pluginname);
			taskMap.put("author", author);
			taskMap.put("vercode", vercode);
			taskMap.put("vername", vername);
			taskMap.put("official", official);
			taskMap.put("installed", installed);
			taskMap.put("info", info);
			taskMap.put("configtype", configtype);
			taskMap.put("times", times);
			taskMap.put("ssort", ssort);
			taskMap.put("tid", tid);
			taskMap.put("tpackname", tpackname);
			taskMap.put("cfg", cfg);
			taskMap.put("title", title);
			// Alongside the raw values, labelled strings are stored for direct binding to list
			// views.
			taskMap.put("titleStr", "标题：" + title);
			taskMap.put("userStr", "账号：" + user);
			taskMap.put("user", user);
			taskMap.put("pwd", pwd);
			taskMap.put("daytimesStr", "今日:" + daytimes);
			taskMap.put("totaltimesStr", "累计:" + totaltimes);
			taskMap.put("daytimes", daytimes);
			taskMap.put("totaltimes", totaltimes);
			taskMap.put("state", state);
			taskMap.put("result", result);
			taskMap.put("lastsigntime", lastsigntime);
			taskMap.put("lastsigntimeStr", "上次:" + lastsigntime);
			taskMap.put("lastinittime", lastinittime);
			taskMap.put("tsort", tsort);
			tasks.add(taskMap);
		}

		return tasks;
	}

	/**
	 * Reads columns 0–10 in the site table's declared order, packname through sort.
	 */
	public static ArrayList readSites(Context context, Cursor cursor) {
		ArrayList sites = new ArrayList();

		while (cursor.moveToNext()) {
			String packname = cursor.getString(0);
			String pluginname = cursor.getString(1);
			String author = cursor.getString(2);
			int vercode = cursor.getInt(3);
			String vername = cursor.getString(4);
			int official = cursor.getInt(5);
			int installed = cursor.getInt(6);
			String info = cursor.getString(7);
			int configtype = cursor.getInt(8);
			int times = cursor.getInt(9);
			int sort = cursor.getInt(10);

			Drawable icon = PluginHelper.getPluginIcon(context, packname, official == 1);

			HashMap siteMap = new HashMap();
			siteMap.put("packname", packname);
			siteMap.put("pluginname", pluginname);
			siteMap.put("author", author);
			siteMap.put("vercode", vercode);
			siteMap.put("vername", vername);
			siteMap.put("official", official);
			siteMap.put("installed", installed);
			siteMap.put("info", info);
			siteMap.put("configtype", configtype);
			siteMap.put("times", times);
			siteMap.put("sort", sort);
			siteMap.put("icon", icon);
			sites.add(siteMap);
		}

		return sites;
	}

	/**
	 * Dropping first discards every existing row, so the IF NOT EXISTS create always builds an
	 * empty table. packname is the primary key, so a duplicate packname in one batch makes the
	 * insert fail.
	 */
	private static void createSiteTable(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.execSQL("DROP TABLE IF EXISTS site");
			db.execSQL("CREATE TABLE IF NOT EXISTS site (packname TEXT(254) NOT NULL DEFAULT '',pluginname TEXT(254) NOT NULL DEFAULT '',author TEXT(254) NOT NULL DEFAULT '',vercode INTEGER DEFAULT 0,vername TEXT(100) NOT NULL DEFAULT '',official INTEGER DEFAULT 0,installed INTEGER DEFAULT 0,info TEXT(254) NOT NULL DEFAULT '',configtype INTEGER DEFAULT 0,times INTEGER NOT NULL DEFAULT 1,sort INTEGER NOT NULL DEFAULT 1,PRIMARY KEY (packname))");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Each map must hold every key, with Integer values for the numeric fields; otherwise the
	 * unboxing or cast throws. The drop-and-recreate commits before the insert transaction opens.
	 * So a failure mid-loop rolls back only the inserts and leaves the site table empty.
	 */
	public final void insertSites(ArrayList sites) {
		SQLiteDatabase db = getReadableDatabase();
		createSiteTable(db);
		db.beginTransaction();
		try {
			for (int i = 0; i < sites.size(); i++) {
				HashMap siteMap = (HashMap) sites.get(i);
				String packname = (String) siteMap.get("packname");
				String pluginname = (String) siteMap.get("pluginname");
				String author = (String) siteMap.get("author");
				int vercode = ((Integer) siteMap.get("vercode")).intValue();
				String vername = (String) siteMap.get("vername");
				int official = ((Integer) siteMap.get("official")).intValue();
				int installed = ((Integer) siteMap.get("installed")).intValue();
				String info = (String) siteMap.get("info");
				int configtype = ((Integer) siteMap.get("configtype")).intValue();
				int times = ((Integer) siteMap.get("times")).intValue();
				int sort = ((Integer) siteMap.get("sort")).intValue();

				db.execSQL(
						"INSERT INTO site (packname, pluginname, author, vercode, vername, official, installed, info, configtype, times, sort) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { packname, pluginname, author,
								Integer.valueOf(vercode), vername,
								Integer.valueOf(official),
								Integer.valueOf(installed), info,
								Integer.valueOf(configtype),
								Integer.valueOf(times), Integer.valueOf(sort) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Closes the database when done, so later callers must obtain it again.
	 */
	public final void resetDailyTasks() {
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			// Both sides are truncated to dates, so a task initialised yesterday at 23:59 gives a
			// difference of 1 and is reset. A task initialised earlier today gives 0 and is left
			// alone. abs() makes a future lastinittime reset too.
			db.execSQL("UPDATE task SET daytimes=0,state=0,lastinittime=datetime('now', 'localtime') WHERE abs(julianday(date('now', 'localtime'))-julianday(date(lastinittime)))>=1");

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.v("mydb", "升级数据库");
		// The helper sets the new version only after onUpgrade returns, so getVersion() here still
		// equals the old version. Version 1 gets the site table; case 2 is reached by fall-through
		// and adds nothing, so version-2 databases are left unchanged.
		switch (db.getVersion()) {
		case 1:
			createSiteTable(db);
		case 2:
		}
	}
}
