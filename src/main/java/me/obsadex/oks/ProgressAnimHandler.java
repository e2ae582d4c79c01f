/*
 * Main-thread handler that cycles SignIn's progress bars so that one bar is visible at a time,
 * driven by message 10 from ProgressTickRunnable.
 */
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
     * Message 10 shows only the progress bar at shownBarIndex and hides the rest, then moves shownBarIndex
     * on, wrapping to 0 after the last bar.
     */
    public final void handleMessage(Message message) {
        switch(message.what) {
            case 10:
                // With three bars and shownBarIndex 1, bars 0 and 2 go GONE, bar 1 is VISIBLE and
                // the index becomes 2. The next message shows bar 2 and wraps the index to 0.
                for(int index = 0; index < this.signIn.progressBars.size(); ++index) {
                    if(index == this.signIn.shownBarIndex) {
                        ProgressBar shown = (ProgressBar)this.signIn.progressBars.get(index);
                        shown.setVisibility(View.VISIBLE);
                    } else {
                        ProgressBar hidden = (ProgressBar)this.signIn.progressBars.get(index);
                        hidden.setVisibility(View.GONE);
                    }
                }

                ++this.signIn.shownBarIndex;
                if(this.signIn.shownBarIndex >= this.signIn.progressBars.size()) {
                    this.signIn.shownBarIndex = 0;
                }
            default:
                super.handleMessage(message);
        }
    }
}
