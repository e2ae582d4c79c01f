package me.obsadex.oks.tools;

final class SyncPointsTask
  implements Runnable
{
  final PointsManager manager;

  private SyncPointsTask(PointsManager manager)
  {
    this.manager = manager;
  }

  SyncPointsTask(PointsManager manager, byte marker)
  {
    this(manager);
  }

  @Override
  public final void run()
  {
    PointsManager.syncPoints(this.manager);
  }
}
