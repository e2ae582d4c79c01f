/*
 * Holds the icon and three text views of one plugin list row.
 */
package me.obsadex.oks.tools;

import android.widget.ImageView;
import android.widget.TextView;

final class PluginViewHolder
{
  ImageView icon;
  TextView name;
  TextView infoView;
  TextView extraView;
}
