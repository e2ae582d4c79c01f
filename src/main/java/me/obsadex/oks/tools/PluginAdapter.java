/*
 * List adapter for the plugin list. Each row shows a plugin's icon, its name and an info line, all
 * built from the item's HashMap. The info line names the author, marked as official or unofficial,
 * and the version name, and its color follows that flag. A plugin that is not installed instead
 * shows a hint (tap to install, long-press to uninstall) in its own color. Rows reuse their
 * inflated views through a PluginViewHolder kept as each view's tag. The row count and the items
 * come straight from the list passed in.
 */
package me.obsadex.oks.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

import me.obsadex.oks.R;

public final class PluginAdapter extends SimpleAdapter
{
  private LayoutInflater inflater = null;
  private PluginViewHolder holder = null;
  /**
   * ARGB ints given to setTextColor for the not-installed, official and unofficial info lines.
   */
  private int notInstalledColor = -3599069;
  private int officialColor = -11491291;
  private int unofficialColor = -552704;
  private List data;
  private Context context;
  private int layoutId;
  private String[] from;
  private int[] to;
  private Activity activity;
  private ListView listView;

  public PluginAdapter(Activity context, List items, String[] from, int[] to)
  {
    super(context, items, R.layout.plugin_list_item2, from, to);
    this.context = context;
    this.activity = context;
    this.data = items;
    this.layoutId = R.layout.plugin_list_item2;
    // The from and to arrays are copied, so later changes to the caller's arrays do not reach the
    // adapter; only the data list is shared.
    this.from = new String[from.length];
    this.to = new int[to.length];

    System.arraycopy(from, 0, this.from, 0, from.length);
    System.arraycopy(to, 0, this.to, 0, to.length);
    this.listView = this.activity.findViewById(R.id.listView1);
  }

  public final int getCount()
  {
    return this.data.size();
  }

  public final Object getItem(int position) {
    return this.data.get(position);
  }

  /**
   * Every row reports id 0, so rows are told apart by position, not by id.
   */
  public final long getItemId(int position) {
    return 0L;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    // The holder is refilled on each call: a new one for a freshly inflated row, or the one stored
    // in a recycled view's tag.
    this.holder = null;
    if (convertView == null) {
      this.inflater = LayoutInflater.from(this.context);
      convertView = this.inflater.inflate(this.layoutId, null);
      this.holder = new PluginViewHolder();
      this.holder.icon = convertView.findViewById(R.id.icon);
      this.holder.name = convertView.findViewById(R.id.plugin_name);
      this.holder.infoView = convertView.findViewById(R.id.plugin_info);
      this.holder.extraView = convertView.findViewById(R.id.plugin_extra);
      convertView.setTag(this.holder);
    } else {
      this.holder = ((PluginViewHolder)convertView.getTag());
    }

    HashMap item = (HashMap)this.data.get(position);
    // A null item leaves a recycled row showing whatever it showed before.
    if (item != null) {
      Drawable icon = (Drawable)item.get("icon");
      String pluginName = (String)item.get("pluginname");
      String author = (String)item.get("author");
      // vercode, official and installed must be present as Integers; a missing one throws a
      // NullPointerException when it is unboxed.
      int versionCode = ((Integer)item.get("vercode")).intValue();
      String versionName = (String)item.get("vername");
      int official = ((Integer)item.get("official")).intValue();
      int installed = ((Integer)item.get("installed")).intValue();
      Object info = item.get("info");

      StringBuilder infoBuilder = new StringBuilder();
      if (official == 1)
        infoBuilder.append("作者(官方):");
      else {
        infoBuilder.append("作者(非官方):");
      }
      // Example: author A with version 1.2 on an official plugin gives "作者(官方):A  版本:1.2".
      infoBuilder.append(author).append("  版本:").append(versionName);
      String showinfo = infoBuilder.toString();

      if (official == 1)
        this.holder.infoView.setTextColor(officialColor);
      else {
        this.holder.infoView.setTextColor(unofficialColor);
      }

      // This runs after the official tint, so for a plugin that is not installed this color and
      // hint replace both the tint and the author text.
      if (installed != 1)
      {
        holder.infoView.setTextColor(notInstalledColor);
        showinfo = "（点击安装  长按卸载）";
      }

      this.holder.icon.setImageDrawable(icon);
      this.holder.name.setText(pluginName);
      this.holder.infoView.setText(showinfo);
    }
    return convertView;
  }
}
