/*
 * Routes integer commands broadcast to a SignInService onto that service's methods and fields by
 * switching on the "cmd" extra. The receiver keeps no state of its own, and every branch reads or
 * writes the service it was built with. Manual runs (1) and automatic runs (100) both load the
 * task list before starting the service's sign thread, while -1 tears the service down. The other
 * commands refresh the notification, report progress, clear the notification, show a captcha
 * dialog or show a toast.
 */
package me.obsadex.oks.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CommandReceiver extends BroadcastReceiver
{
  final SignInService service;

  CommandReceiver(SignInService service)
  {
    this.service = service;
  }

  public final void onReceive(Context context, Intent intent) {
    // A broadcast with no "cmd" extra reads as -1, so it takes the stop path.
    switch (intent.getIntExtra("cmd", -1)) {
      case -1:
        // The loop is halted and a stop requested before the abort is announced; the notification
        // is dropped only if one is showing, and the service stops last.
        SignInService.stopLoop(service);
        SignInService.requestStop(service);
        service.sendAbortCommand();
        if (service.notificationActive) {
          service.notificationManager.cancel(641415963);
          SignInService.clearNotificationActive(service);
        }
        service.stopSelf();
        break;
      case 1:
        service.taskList = service.queryTasks(intent.getStringExtra("tidStr"));
        // An empty task list reports that there are no tasks and stops the service instead of
        // starting the thread.
        if (service.taskList.size() > 0) {
          try {
            service.autoSign = false;
            service.sendSigningStartedCommand();
            service.signThread.start();
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
        }
        service.sendNoTasksCommand();
        service.stopSelf();
        break;
      case 3:
        if (service.runningFlag) {
          service.updateNotification();
        }
        break;
      case 4:
        service.sendProgressCommand();
        break;
      case 5:
        service.notificationManager.cancel(641415963);
        SignInService.clearNotificationActive(service);
        break;
      case 20:
      {
        String siteName = intent.getStringExtra("siteName");
        String user = intent.getStringExtra("user");
        String reason = intent.getStringExtra("reason");
        service.showCaptchaDialog(siteName, user, reason);
        break;
      }
      case 100:
        service.taskList = service.queryTasks(intent.getStringExtra("tidStr"));
        // Unlike case 1, an empty list here just breaks and leaves the service running.
        if (service.taskList.size() > 0) {
          try {
            service.autoSign = true;
            // The wake lock is created on first use and acquired before the thread starts, which
            // keeps the device awake for the run.
            if (service.wakeLock == null) {
              service.renewWakeLock(service);
            }
            service.wakeLock.acquire();
            service.signThread.start();
            service.updateNotification();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;
      case 9999:
      {
        // timetype defaults to true, so a broadcast without it shows a short toast.
        boolean shortToast = intent.getBooleanExtra("timetype", true);
        String msg = intent.getStringExtra("msg");
        if (shortToast) {
          PromptUtils.showShortToast(service.getApplicationContext(), msg);
          break;
        }
        PromptUtils.showLongToast(service.getApplicationContext(), msg);
        break;
      }
      default:
        break;
    }
  }
}
