/*
 * Broadcast receiver that drives the SignIn screen from a cmd code in each intent.
 */
package me.obsadex.oks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SignInCommandReceiver extends BroadcastReceiver {
    final SignIn signIn;

    SignInCommandReceiver(SignIn signIn) {
        this.signIn = signIn;
    }

    public final void onReceive(Context context, Intent intent) {
        // A missing cmd defaults to 3, so such a broadcast is treated as a progress update with
        // its extras.
        switch(intent.getIntExtra("cmd", 3)) {
            case -2:
                // Code -2 reports whether signing is already running: when runningFlag is true a
                // message says so, otherwise a sign command is sent.
                if(intent.getBooleanExtra("runningFlag", false)) {
                    this.signIn.showAlreadySignedMessage();
                } else {
                    this.signIn.sendSignCommand();
                }
                break;
            case -1:
                // Code -1 opens the main screen and closes SignIn; codes 1 and 2 call
                // showProgressView with false and true.
                this.signIn.openMainActivity();
                this.signIn.finish();
            default:
                break;
            case 1:
                this.signIn.showProgressView(false);
                break;
            case 2:
                this.signIn.showProgressView(true);
                break;
            case 3:
                this.signIn.updateProgress(intent.getExtras());
        }

    }
}
