/*
 * Runnable that reports one points amount, fixed at construction, to the server for a manager.
 */
package me.obsadex.oks.tools;

final class UpdatePointsTask
  implements Runnable
{
  final PointsManager manager;
  private int points = 0;

  public UpdatePointsTask(PointsManager manager, int points)
  {
    this.manager = manager;
    this.points = points;
  }

  @Override
  public final void run()
  {
    PointsManager.addPoints(this.manager, this.points);
  }
}
