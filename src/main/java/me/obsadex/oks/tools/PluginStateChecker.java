/*
 * Compares the plugin packages installed on the device with the rows of the site table, then
 * reports the outcome by posting one of two callbacks to a Handler. run does the package scan and
 * the three database reads on whichever thread executes it; only the chosen callback runs on the
 * handler's thread.
 */
package me.obsadex.oks.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PluginStateChecker
        implements Runnable
{
    Context context = null;
    Handler handler;
    Runnable changedCallback;
    Runnable unchangedCallback;
    boolean started = false;
    public PluginStateChecker(Context context, Handler handler, Runnable changedCallback, Runnable unchangedCallback)
    {
        this.context = context;
        this.handler = handler;
        this.changedCallback = changedCallback;
        this.unchangedCallback = unchangedCallback;
    }

    /**
     * Maps each package starting with "me.obsadex.open.oks." to {packname, vercode, vername}.
     * vercode is stored as a String so these maps can equal the ones querySites builds.
     */
    private static HashMap getInstalledPluginVersions(Context context)
    {
        HashMap versions = new HashMap();
        List packages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++)
        {
            PackageInfo packageInfo = (PackageInfo)packages.get(i);
            String packname = packageInfo.applicationInfo.packageName;
            if (packname.startsWith("me.obsadex.open.oks."))
            {
                try
                {
                    Map hashMap = new HashMap();
                    hashMap.put("vercode", String.valueOf(packageInfo.versionCode));
                    hashMap.put("vername", packageInfo.versionName);
                    hashMap.put("packname", packname);
                    versions.put(packname,hashMap);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return versions;
    }

    private static HashMap querySites(Context context, boolean installedOnly)
    {
        HashMap versions = new HashMap();
        OksDatabaseHelper dbHelper = new OksDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Columns are read by position, so column 0 must be the package name, column 3 the version
        // code and column 4 the version name.
        Cursor cursor = db.rawQuery(installedOnly?"SELECT * FROM site WHERE installed=1 ORDER BY sort ASC":"SELECT * FROM site ORDER BY sort ASC", null);
        while(cursor.moveToNext()){
            String packname=cursor.getString(0);
            int vercode= cursor.getInt(3);
            String vername= cursor.getString(4);
            Map hashMap = new HashMap();
            hashMap.put("packname", packname);
            hashMap.put("vercode", String.valueOf(vercode));
            hashMap.put("vername", vername);
            // Rows are keyed by package name, so a duplicate row keeps the last one read.
            versions.put(packname,hashMap);
        }
        cursor.close();
        db.close();
        dbHelper.close();
        return versions;
    }

    @Override
    public final void run()
    {

        // This full-table result is used only for its size.
        HashMap siteVersions =querySites(this.context, false);
        HashMap installedVersions =getInstalledPluginVersions(this.context);
        HashMap installedSiteVersions= querySites(this.context, true);
        // Reports a change when the installed-package map and the installed rows differ in
        // hashCode, which covers every package name, version code and version name, or when the
        // site table is empty. For example, updating a plugin from vercode 3 to 4 changes the
        // hash.
        if ((installedVersions.hashCode() != installedSiteVersions.hashCode())|| (siteVersions.size() == 0)){
            this.handler.post(this.changedCallback);
        }else{
            this.handler.post(this.unchangedCallback);
        }

    }

}
