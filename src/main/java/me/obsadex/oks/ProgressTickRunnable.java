/*
 * Worker loop that, while SignIn.running stays true, sends message 10 to SignIn's handler about
 * every 200 ms to step the progress animation.
 */
package me.obsadex.oks;

import android.os.Message;

final class ProgressTickRunnable implements Runnable {
    final SignIn signIn;

    ProgressTickRunnable(SignIn signIn) {
        this.signIn = signIn;
    }

    public final void run() {
        while(this.signIn.running) {
            try {
                Message message = new Message();
                message.what = 10;
                this.signIn.handler.sendMessage(message);
                // The sleep sets the animation pace, and setting running to false ends the loop
                // once the current sleep is over.
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
