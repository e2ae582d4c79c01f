/*
 * Hands the owning UpdateService to a bound client in the same process through getService.
 */
package me.obsadex.oks.tools;

import android.os.Binder;

public final class LocalBinder extends Binder
{
  final UpdateService service;

  public LocalBinder(UpdateService service)
  {
    this.service = service;
  }

  public final UpdateService getService() {
    return this.service;
  }
}
