package me.obsadex.oks;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

final class ProgressAnimHandler extends Handler {
    final SignIn signIn;

    ProgressAnimHandler(SignIn signIn) {
        this.signIn = signIn;
    }

    /**
     * Message 10 shows only the progress bar at taskIndex and hides the rest, then moves taskIndex
     * on, wrapping to 0 after the last bar.
     */
    public final void handleMessage(Message message) {
        switch(message.what) {
            case 10:
                for(int index = 0; index < this.signIn.taskList.size(); ++index) {
                    if(index == this.signIn.taskIndex) {
                        ProgressBar shown = (ProgressBar)this.signIn.taskList.get(index);
                        shown.setVisibility(View.VISIBLE);
                    } else {
                        ProgressBar hidden = (ProgressBar)this.signIn.taskList.get(index);
                        hidden.setVisibility(View.GONE);
                    }
                }

                ++this.signIn.taskIndex;
                if(this.signIn.taskIndex >= this.signIn.taskList.size()) {
                    this.signIn.taskIndex = 0;
                }
            // Case 10 falls through here on purpose, so every message also reaches the base
            // handler.
            default:
                super.handleMessage(message);
        }
    }
}
