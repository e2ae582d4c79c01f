/*
 * Records the receiving context and, for package-added or package-removed broadcasts, reads the
 * intent's data string.
 */
package me.obsadex.oks.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageReceiver extends BroadcastReceiver
{
  /**
   * Holds the context of the latest broadcast; null before the first one.
   */
  Context context = null;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    this.context = context;
    String action = intent.getAction();
    if (action.equals(Intent.ACTION_PACKAGE_ADDED))
      intent.getDataString();
    if (action.equals(Intent.ACTION_PACKAGE_REMOVED))
      intent.getDataString();
  }
}
