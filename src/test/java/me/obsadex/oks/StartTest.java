/*
 * Launches the app twice from its launcher intent through SplashScreen and checks two things. The
 * first run lands on GuidePage. The second lands on MainActivity, with PrefsStore holding the
 * version code from the new_version_code resource.
 */
package me.obsadex.oks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;

import me.obsadex.oks.tools.PrefsStore;

public class StartTest extends AppTest {
	private Activity launch() throws Exception {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = start(SplashScreen.class, intent);
		run(2000);
		return next(splash);
	}

	@Test
	public void firstRunShowsGuideThenStoredVersionShowsMain() throws Exception {
		assertTrue(launch() instanceof GuidePage);

		// The first launch leaves the version stored, so this launch skips the guide.
		Activity main = launch();
		assertTrue(main instanceof MainActivity);
		assertEquals("一键签到", ((Button) main.findViewById(R.id.btnSignIn)).getText().toString());
		assertEquals(Integer.parseInt(context.getString(R.string.new_version_code)), new PrefsStore(context).getVersionCode());
	}
}
