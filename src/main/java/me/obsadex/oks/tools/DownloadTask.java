/*
 * Downloads the APK from the service's updateUrl, which UpdateChecker sets, reports progress to
 * its progressBar and then installs the file; any exception sends a download-failed command.
 */
package me.obsadex.oks.tools;

import java.io.File;

final class DownloadTask
  implements Runnable
{
  final UpdateService service;

  DownloadTask(UpdateService service)
  {
    this.service = service;
  }

  public final void run()
  {
    try {
      File apkFile = this.service.downloadFile(this.service.updateUrl, this.service.progressBar);
      this.service.installApk(apkFile);
    } catch (Exception e) {
      UpdateService.sendDownloadFailedCommand(this.service);
      e.printStackTrace();
    }
  }
}
