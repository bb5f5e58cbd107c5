/*
 * Preference click handler that takes the user to a screensaver settings screen. It tries the
 * system dream settings action first, then an explicit daydream activity in the TV settings
 * package, and finally the general settings screen. Before falling back, it checks each of the
 * first two candidates by asking the package manager whether any activity resolves it.
 */
package org.nortavo.livewallpapertulips.common.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.provider.Settings;

import java.util.List;

public class TvScreensaverSettingsOnClickListener implements Preference.OnPreferenceClickListener {

    private Context context;

    public TvScreensaverSettingsOnClickListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Try to open system dream settings, then TV daydream settings, then general settings
        Intent intent = new Intent(Settings.ACTION_DREAM_SETTINGS);
        // Starting an intent that no activity resolves would throw, so an unresolved intent moves
        // on to the next fallback.
        if (!intentAvailable(intent)) {
            intent = new Intent(Intent.ACTION_MAIN)
                    .setClassName("com.android.tv.settings", "com.android.tv.settings.device.display.daydream.DaydreamActivity");
            if (!intentAvailable(intent)) {
                // The general settings intent is started without its own resolution check.
                intent = new Intent(Settings.ACTION_SETTINGS);
            }
        }

        context.startActivity(intent);

        // Returning true marks the click as consumed.
        return true;
    }

    private boolean intentAvailable(Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        // An empty match list means no installed activity handles the intent.
        return !infos.isEmpty();
    }
}
