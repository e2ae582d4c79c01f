package me.obsadex.oks.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CommandReceiver extends BroadcastReceiver
{
  final SignInService service;

  private CommandReceiver(SignInService paramSignInService)
  {
    this.service = paramSignInService;
  }

  CommandReceiver(SignInService paramSignInService, byte ignored)
  {
    this(paramSignInService);
  }

  public final void onReceive(Context context, Intent intent) {
    switch (intent.getIntExtra("cmd", -1)) {
      case -1:
        SignInService.access$600(service);
        SignInService.access$900(service);
        service.cleanUp();
        if (service.signing) {
          service.notificationManager.cancel(641415963);
          SignInService.access$1200(service);
        }
        service.stopSelf();
        break;
      case 1:
        service.tasks = service.parseTasks(intent.getStringExtra("tidStr"));
        if (service.tasks.size() > 0) {
          try {
            service.splashMode = false;
            service.prepareSignIn();
            service.signThread.start();
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
        }
        service.onNoTasks();
        service.stopSelf();
        break;
      case 3:
        if (service.runningFlag) {
          service.updateNotification();
        }
        break;
      case 4:
        service.sendCmdProgress();
        break;
      case 5:
        service.notificationManager.cancel(641415963);
        SignInService.access$1200(service);
        break;
      case 20:
      {
        String siteName = intent.getStringExtra("siteName");
        String user = intent.getStringExtra("user");
        String reason = intent.getStringExtra("reason");
        service.reportFailure(siteName, user, reason);
        break;
      }
      case 100:
        service.tasks = service.parseTasks(intent.getStringExtra("tidStr"));
        if (service.tasks.size() > 0) {
          try {
            service.splashMode = true;
            if (service.wakeLock == null) {
              service.initWakeLock(service);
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
