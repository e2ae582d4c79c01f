package me.obsadex.oks;

import android.content.DialogInterface;

import me.obsadex.oks.tools.PromptUtils;

/**
 * Only turns auto sign-in back off when neither time check box is ticked; with at least one time
 * set, confirming leaves it on.
 */
final class AutoSignConfirmListener implements DialogInterface.OnClickListener {
    final WarningDialogCheckListener panel;

    AutoSignConfirmListener(WarningDialogCheckListener panel) {
        this.panel = panel;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if(!this.panel.owner.firstTimeCheck.isChecked() && !this.panel.owner.secondTimeCheck.isChecked()) {
            this.panel.owner.autoSignCheckBox.setChecked(false);
            PromptUtils.showShortToast(this.panel.owner, "请先设置自动签到的时间");
        }
    }
}
