package me.obsadex.oks.tools;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import me.obsadex.oks.R;

final class UpdateChecker
  implements Runnable
{
  String label;
  String url;
  int versionCode;
  final UpdateService service;

  UpdateChecker(UpdateService service)
  {
    this.service = service;
    // newest_version_code must be a plain integer string, or Integer.valueOf throws here.
    this.versionCode = Integer.valueOf(service.getString(R.string.newest_version_code)).intValue();
    this.label = service.getString(R.string.about_label);
    this.url = service.getString(R.string.update_url);
  }

  private void checkPluginUpdates(JSONObject response)
  {
    HashMap plugins = parsePluginList(response);

    List sites = new ArrayList();
    OksDatabaseHelper dbHelper = new OksDatabaseHelper(service);
    SQLiteDatabase database = dbHelper.getReadableDatabase();

    // Only installed official sites are checked, and the list from readSites is used after the
    // cursor and database are closed.
    Cursor cursor = database.rawQuery("SELECT * FROM site WHERE installed=1 AND official=1 ORDER BY sort ASC", null);
    sites = OksDatabaseHelper.readSites(this.service.getApplicationContext(), cursor);
    cursor.close();
    database.close();
    dbHelper.close();
    HashMap site = null;

    for (int i = 0; i < sites.size(); i++) {
      site = (HashMap)sites.get(i);
      String packName = (String)site.get("packname");
      int versionCode = ((Integer)site.get("vercode")).intValue();
      if (plugins.containsKey(packName)) {
        HashMap latestPluginInfo = (HashMap)plugins.get(packName);
        int latestVersionCode = ((Integer)latestPluginInfo.get("vercode")).intValue();
        // A notification is posted only for a strictly higher remote version: installed 5 with
        // remote 6 notifies, 6 with 6 does not. Sites missing from the remote list are ignored.
        if (latestVersionCode > versionCode) {
          String pluginName = (String)latestPluginInfo.get("pluginname");
          String author = (String)latestPluginInfo.get("author");
          String versionName = (String)latestPluginInfo.get("vername");
          String date = (String)latestPluginInfo.get("date");
          String size = (String)latestPluginInfo.get("size");
          Bundle params = new Bundle();
          params.putString("packname", packName);
          params.putString("pluginname", pluginName);
          params.putString("author", author);
          params.putInt("vercode", latestVersionCode);
          params.putString("vername", versionName);
          params.putString("date", date);
          params.putString("size", size);
          PluginHelper.showUpdateNotification(this.service, params);
        }
      }
    }
  }

  /**
   * Maps each package name to its plugin details; a later entry with the same package replaces an
   * earlier one.
   */
  private HashMap parsePluginList(JSONObject response) {
    HashMap plugins = new HashMap();
    Set pset = new HashSet();
    JSONArray jsonArray = null;
    try {
      jsonArray = response.getJSONArray("plugin");
      for (int i = 0; i < jsonArray.length(); i++) {
        HashMap site = new HashMap();
        JSONObject plugin = jsonArray.getJSONObject(i);
        String packName = plugin.getString("packname");
        int sale = plugin.getInt("sale");
        String pluginName = plugin.getString("pluginname");
        String author = plugin.getString("author");
        int versionCode = plugin.getInt("vercode");
        String versionName = plugin.getString("vername");
        String date = plugin.getString("date");
        String size = plugin.getString("size");

        site.put("packname", packName);
        site.put("pluginname", pluginName);
        site.put("author", author);
        site.put("vercode", Integer.valueOf(versionCode));
        site.put("vername", versionName);
        site.put("date", date);
        site.put("size", size);
        plugins.put(packName, site);
        if (sale == 1)
          pset.add(packName);
      }
    }
    catch (Exception e)
    {
      // A missing key or wrong type stops parsing at that entry, and entries already added are
      // kept.
      e.printStackTrace();
    }
    // The set is saved even after a failure, so a partial list stores only the sale packages seen
    // so far, and a response without a "plugin" array stores an empty set.
    PrefsStore pstore = new PrefsStore(this.service.getApplicationContext());
    pstore.beginEdit();
    pstore.setPluginSet(pset);
    pstore.commitChanges();
    return plugins;
  }

  public final void run()
  {
    Document doc = null;
    try {
      // ignoreContentType lets Jsoup accept a JSON body, whose text is parsed below; the timeout
      // is 30000 ms.
      doc = NetUtils.withProxy(Jsoup.connect(this.url).timeout(30000)).ignoreContentType(true).get();
      JSONObject response = new JSONObject(doc.text());
      JSONObject appInfo = response.getJSONObject("main");
      // The fields are written one at a time, so a failure part way through leaves the earlier
      // ones set on the service.
      this.service.versionCode = appInfo.getInt("vercode");
      this.service.versionName = appInfo.getString("vername");
      this.service.apkFileName = appInfo.getString("filename");
      this.service.updateUrl = appInfo.getString("url");
      this.service.description = appInfo.getString("description");

      // Plugin checks run before the version comparison, so an exception there sends check-failed
      // even though the app fields were read.
      checkPluginUpdates(response);

      // Compares against the local code read from resources in the constructor.
      if (this.service.versionCode > this.versionCode)
        UpdateService.sendNewVersionCommand(this.service);
      else
        UpdateService.sendNoUpdateCommand(this.service);
    }
    catch (Exception e) {
      UpdateService.sendCheckFailedCommand(this.service);
      e.printStackTrace();
    }
  }
}
