/*
 * Looks up the device's last known position from the location providers the system reports as
 * enabled, and returns it as a two-element array of latitude then longitude.
 */
package org.nortavo.livewallpapertulips.common.sun;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;

public class LocationHelper {

    public static double[] getCoordinates(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);

        /* Loop over the providers backwards and stop at the first known location */
        Location l = null;

        Log.d("LocationHelper","providers "+providers.size());

        // Providers are tried from the end of the list toward the start; the first one holding a
        // cached fix wins, and the rest are not queried.
        for (int i = providers.size()-1; i>=0; i--) {
            l = lm.getLastKnownLocation(providers.get(i));
            if (l != null) break;
        }

        // Both entries stay -1.0 when no enabled provider has a cached fix, including when the
        // provider list is empty.
        double[] gps = new double[] {-1.0, -1.0};
        if (l != null) {
            gps[0] = l.getLatitude();
            gps[1] = l.getLongitude();
        }

        return gps;
    }
}
