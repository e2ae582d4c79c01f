/*
 * Continue button of GuideManual. It starts MainActivity and then finishes the guide, so pressing
 * back from the main screen does not return to it.
 */
package me.obsadex.oks;

import android.content.Intent;
import android.view.View;

final class GuideManualContinueListener implements View.OnClickListener {
    final GuideManual guide;

    GuideManualContinueListener(GuideManual guide) {
        this.guide = guide;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(this.guide, MainActivity.class);
        this.guide.startActivity(intent);
        this.guide.finish();
    }
}
