package me.obsadex.oks.tools;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import me.obsadex.oks.R;
import me.obsadex.oks.tools.crypto.AppConfig;
import me.obsadex.oks.tools.crypto.Rc4Util;

public final class SignInTask
  implements Runnable
{
  final SignInService service;

  public SignInTask(SignInService service)
  {
    this.service = service;
  }

  public final void run() {
    if (service.loopEnabled)
    {
      if (!this.service.runningFlag) {
        NetUtils.checkProxy(this.service.getApplicationContext());
        this.service.runningFlag = true;
        SignInService.resetCounters(service);

        // The preference is split on '#'; an empty value gives one empty string, so the set then
        // holds only "".
        String[] strArray = new PrefsStore(service.getApplicationContext()).prefs.getString("pset", "").split("#");

        Set set = new HashSet();
        for (int i = 0; i < strArray.length; i++) {
          set.add(strArray[i]);
        }
        service.database = service.dbHelper.getReadableDatabase();

        // stopRequested is checked only between tasks, so a stop takes effect after the current
        // plugin call returns.
        for (int i = 0; (i < service.taskList.size()) && (!service.stopRequested); i++) {
          String[] result = null;

          HashMap hashMap = (HashMap)service.taskList.get(i);
          int times = ((Integer)hashMap.get("times")).intValue();
          int dayTimes = ((Integer)hashMap.get("daytimes")).intValue();
          int tid = ((Integer)hashMap.get("tid")).intValue();
          String packName = (String)hashMap.get("packname");
          String cfg = (String)hashMap.get("cfg");
          String title = (String)hashMap.get("title");
          String user = (String)hashMap.get("user");
          String pwd = Rc4Util.crypt(AppConfig.key, (String)hashMap.get("pwd"));
          service.currentTaskNo = (i + 1);
          service.totalTaskNum = service.taskList.size();
          service.currentTaskTitle = title;
          service.currentTaskUser = user;
          service.sendProgressCommand();
          if (service.notificationActive) {
            service.updateNotification();
          }
          // This is set before the plugin runs so that the captcha dialog listeners tag their
          // input with this task's package.
          service.currentPackName = packName;
          // For a package in the pset set, when PointsManager.shouldShowAds returns true the
          // plugin is skipped and a failure carrying the ads tip string is recorded.
          if ((set.contains(packName)) && (PointsManager.shouldShowAds(service.getApplicationContext())))
          {
            result = new String[] { "false", service.getApplicationContext().getResources().getString(R.string.commit_ads_tips) };
          } else {
            result = PluginHelper.runSignin(service, packName, service.autoSign, cfg, user, pwd);
          }

          HashMap data = new HashMap();
          String sql = "UPDATE task SET state=-1,result=?,lastinittime=(datetime('now', 'localtime')) WHERE id=?";
          // result[1] goes into the result column either way; only a result[0] of exactly "true"
          // counts as success.
          Object[] parameters = { result[1], Integer.valueOf(tid) };

          if (result[0].equals("true")) {
            service.resultText = "";
            // When times exceeds daytimes, the update also adds one to daytimes and totaltimes.
            // For example, times 3 with daytimes 1 leaves daytimes at 2, while times 1 with
            // daytimes 1 sets only the state, result and timestamps. A failure keeps the default
            // statement: state -1, result and lastinittime, with lastsigntime untouched.
            if (times <= dayTimes)
              sql = "UPDATE task SET state=1,result=?,lastsigntime=(datetime('now', 'localtime')),lastinittime=(datetime('now', 'localtime')) WHERE id=?";
            else {
              sql = "UPDATE task SET daytimes=daytimes+1,totaltimes=totaltimes+1,state=1,result=?,lastsigntime=(datetime('now', 'localtime')),lastinittime=(datetime('now', 'localtime')) WHERE id=?";
            }
            service.succeedNum++;
            data.put("result", "succeed");
          } else {
            service.failedNum++;
            data.put("result", "failed");
          }

          // Sends an analytics event named after the package with the "me.obsadex.open.oks."
          // prefix removed, tagged succeed or failed.
          com.umeng.analytics.MobclickAgent.onEvent(this.service, "task_" + packName.replace("me.obsadex.open.oks.", ""), data);

          // The handle is reopened if it was closed while the plugin ran, since the update below
          // needs an open database.
          if (!service.database.isOpen()) {
            service.database = service.dbHelper.getReadableDatabase();
          }

          service.database.beginTransaction();
          try {
            service.database.execSQL(sql, parameters);
            service.database.setTransactionSuccessful();
          } finally {
            service.database.endTransaction();
          }

          // signedNum rises for every finished task, whether it succeeded or failed.
          service.signedNum++;

          service.sendProgressCommand();
          if (service.notificationActive) {
            service.updateNotification();
          }
        }
        service.database.close();
        service.runningFlag = false;

        SignInService.stopLoop(service);
      }
      else {
        service.sendResetCommand();
      }
      service.stopSelf();
    }
  }
}
