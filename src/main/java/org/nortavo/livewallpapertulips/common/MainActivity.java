/*
 * Launcher activity that sends the user to the system live wallpaper screen and closes when that
 * screen returns. From API 16 on, it preselects the wallpaper service that the subclass names in
 * getWallpaperClass. On older versions it shows a toast and opens the general chooser.
 */
package org.nortavo.livewallpapertulips.common;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public abstract class MainActivity extends Activity {
	/**
	 * Lets onActivityResult match the result to the request made in onCreate.
	 */
	private int REQUEST_CODE = 1;
	
	protected abstract Class<?> getWallpaperClass();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources r = getResources();
		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			String pkg = getPackageName();
			// The canonical name is used as the component's class name, so it must match the
			// declared wallpaper service.
			String cls = getWallpaperClass().getCanonicalName();
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkg, cls));
		} else {
			Toast.makeText(this, String.format(r.getString(R.string.select_wallpaper), r.getString(R.string.app_name)),
					Toast.LENGTH_LONG).show();
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		}
		try {
			startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, String.format(r.getString(R.string.select_wallpaper), r.getString(R.string.app_name)),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes on any result code, whether the user set the wallpaper or backed out.
		if (requestCode == REQUEST_CODE) {
			finish();
		}
	}
}
