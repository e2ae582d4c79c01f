/*
 * Receives broadcasts from the update service and acts on MainActivity according to the cmd code.
 * The codes cover a failed check, an up-to-date result, a new version, download progress, and
 * download success or failure. The activity's manualCheck flag decides whether the quieter results
 * are reported at all.
 */
package me.obsadex.oks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.obsadex.oks.tools.PrefsStore;
import me.obsadex.oks.tools.PromptUtils;

final class UpdateCommandReceiver extends BroadcastReceiver {
    final MainActivity activity;

    UpdateCommandReceiver(MainActivity activity) {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        // A missing cmd reads as 0, which matches no case, so nothing happens.
        switch(intent.getIntExtra("cmd", 0)) {
            case 1:
                // Codes 1 and 2 show a toast only when manualCheck is set, so automatic checks
                // stay silent.
                if(this.activity.manualCheck) {
                    PromptUtils.showShortToast(this.activity.getApplicationContext(), "获取更新信息失败！");
                }
                break;
            case 2:
                if(this.activity.manualCheck) {
                    PromptUtils.showShortToast(this.activity.getApplicationContext(), "当前主程序已是最新版本！");
                }
                break;
            case 3:
                // Code 3 stores the offered version code on the activity first, so that
                // MainCancelUpdateListener can record it as skipped. For example, with 12 skipped,
                // an offer of 12 shows nothing unless the check was manual, while an offer of 13
                // shows the dialog.
                PrefsStore prefs = new PrefsStore(this.activity.getApplicationContext());
                int skipVersion = prefs.getSkipVersion();
                this.activity.latestVersionCode = intent.getIntExtra("vercode", 0);
                if(this.activity.manualCheck || skipVersion != this.activity.latestVersionCode) {
                    String description = intent.getStringExtra("description");
                    this.activity.showUpdateDialog(description);
                }
                break;
            case 4:
                this.activity.setDownloadProgress(intent.getIntExtra("progress", 0));
                break;
            case 5:
                // Codes 5 and 6 close the download popup before showing the success or failure
                // toast.
                this.activity.downloadPopup.dismiss();
                PromptUtils.showShortToast(this.activity.getApplicationContext(), "文件下载成功！");
                break;
            case 6:
                this.activity.downloadPopup.dismiss();
                PromptUtils.showShortToast(this.activity.getApplicationContext(), "文件下载失败！");
        }

    }
}
