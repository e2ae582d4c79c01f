/*
 * Runnable that runs PointsManager's server sync for one manager off the calling thread.
 */
package me.obsadex.oks.tools;

final class SyncPointsTask
  implements Runnable
{
  final PointsManager manager;

  SyncPointsTask(PointsManager manager)
  {
    this.manager = manager;
  }

  @Override
  public final void run()
  {
    PointsManager.syncPoints(this.manager);
  }
}
