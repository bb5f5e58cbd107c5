/*
 * Reports the device's OpenGL ES support: the packed version from the activity manager's
 * configuration info and whether the Android Extension Pack feature is present. Two helpers split
 * the packed int into its major part (upper 16 bits) and minor part (lower 16 bits).
 */
package org.nortavo.livewallpapertulips.common.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;

public class OpenGlVersions {

    public static int getVersionFromActivityManager(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo ci = am.getDeviceConfigurationInfo();
        if (ci.reqGlEsVersion != ConfigurationInfo.GL_ES_VERSION_UNDEFINED){
            return ci.reqGlEsVersion;
        }

        // An undefined version falls back to 0x00010000, which the helpers below read as major 1,
        // minor 0.
        return 0x00010000;
    }

    public static boolean hasAEP(Context context){
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_OPENGLES_EXTENSION_PACK);
    }

    public static int getMajorVersion(int version) {
        // Example: 0x00030002 masks to 0x00030000, and the shift gives major 3.
        return (version & 0xFFFF0000) >> 16;
    }

    public static int getMinorVersion(int version) {
        return version & 0x0000FFFF;
    }
}
