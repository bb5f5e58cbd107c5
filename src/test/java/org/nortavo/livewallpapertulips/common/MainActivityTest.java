/*
 * Runs MainActivity as an app would, through a subclass that names its own WallpaperService. In
 * the normal path, setup starts the live-wallpaper picker for that service for a result. The
 * activity then finishes once any result comes back. The second test has Robolectric refuse
 * intents that nothing resolves. There the activity shows a toast naming the app and stays open.
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The app's part: its launcher activity names its wallpaper service. */
	public static class AppActivity extends MainActivity {
		@Override
		protected Class<?> getWallpaperClass() {
			// The only hook the activity needs. The component it starts the picker with is built
			// from this class and the package name.
			return AppWallpaper.class;
		}
	}

	public static class AppWallpaper extends WallpaperService {
		@Override
		public Engine onCreateEngine() {
			return new Engine();
		}
	}

	@Test
	public void opensThePreviewOfTheAppsWallpaperAndClosesOnItsResult() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.getAction());
		ComponentName component = started.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		assertEquals(new ComponentName(activity.getPackageName(), AppWallpaper.class.getCanonicalName()), component);
		assertFalse(activity.isFinishing());

		// A cancel is enough to close the activity once the picker returns.
		shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withNothingToTakeTheIntentItTellsWhatToPickAndStays() {
		// With checking on, Robolectric throws ActivityNotFoundException for an intent nothing
		// handles, which sends the activity down its toast path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

		String appName = activity.getString(R.string.app_name);
		// select_wallpaper is a format string filled in with the app name.
		assertEquals(String.format(activity.getString(R.string.select_wallpaper), appName),
				ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(appName));
		assertFalse(activity.isFinishing());
	}
}
