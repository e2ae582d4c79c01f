/*
 * Continue button of GuidePage. It starts MainActivity and then finishes the page, so pressing
 * back from the main screen does not return to it.
 */
package me.obsadex.oks;

import android.content.Intent;
import android.view.View;

final class GuidePageContinueListener implements View.OnClickListener {
    final GuidePage page;

    GuidePageContinueListener(GuidePage page) {
        this.page = page;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(this.page, MainActivity.class);
        this.page.startActivity(intent);
        this.page.finish();
    }
}
