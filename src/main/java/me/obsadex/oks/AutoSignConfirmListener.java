/*
 * Handles the confirm button of a dialog reached through a WarningDialogCheckListener, and checks
 * the two time check boxes on that listener's owner.
 */
package me.obsadex.oks;

import android.content.DialogInterface;

import me.obsadex.oks.tools.PromptUtils;

final class AutoSignConfirmListener implements DialogInterface.OnClickListener {
    final WarningDialogCheckListener checkListener;

    AutoSignConfirmListener(WarningDialogCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // When neither time box is ticked, the auto sign-in box is unticked again and a toast asks
        // for a sign-in time first.
        if(!this.checkListener.owner.firstTimeCheck.isChecked() && !this.checkListener.owner.secondTimeCheck.isChecked()) {
            this.checkListener.owner.autoSignCheckBox.setChecked(false);
            PromptUtils.showShortToast(this.checkListener.owner, "请先设置自动签到的时间");
        }
    }
}
