/*
 * Runs device helpers under Robolectric against framework shadows. It covers the TV screensaver
 * settings fallback, GL version reading from the device configuration and from the GL_VERSION
 * string, the rotation-vector sensor helper, the last known location and the order of twilight
 * times. GLES20 calls go to the RecordingGLES20 shadow named in Config.
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.sun.LocationHelper;
import org.nortavo.livewallpapertulips.common.sun.SunPositions;
import org.nortavo.livewallpapertulips.common.ui.OpenGlVersions;
import org.nortavo.livewallpapertulips.common.ui.TvScreensaverSettingsOnClickListener;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class DeviceHelpersTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Static fields such as RecordingGLES20.version, which a test may set, outlive that test, so
	 * reset is called before each test.
	 */
	@Before
	public void setUp() {
		RecordingGLES20.reset();
	}

	/**
	 * Each step registers one more resolvable target and the listener is expected to prefer it.
	 * With nothing resolvable, general settings open; then the TV activity opens; then dream
	 * settings win over the TV activity. getNextStartedActivity takes the started intents off the
	 * queue in order.
	 */
	@Test
	public void tvSettingsFallBackFromDreamSettingsToTheTvActivityToGeneralSettings() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TvScreensaverSettingsOnClickListener listener = new TvScreensaverSettingsOnClickListener(activity);

		assertTrue(listener.onPreferenceClick(null));
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		ComponentName tv = new ComponentName("com.android.tv.settings",
				"com.android.tv.settings.device.display.daydream.DaydreamActivity");
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).setComponent(tv), new ResolveInfo());
		listener.onPreferenceClick(null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertEquals(tv, started.getComponent());

		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Settings.ACTION_DREAM_SETTINGS), new ResolveInfo());
		listener.onPreferenceClick(null);
		assertEquals(Settings.ACTION_DREAM_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void glVersionsComeFromTheDeviceAndTheVersionString() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Robolectric's default configuration reports GLES 1.0. The version packs the major number
		// in the upper 16 bits and the minor in the lower, so 0x00030002 reads as 3.2.
		assertEquals(0x00010000, OpenGlVersions.getVersionFromActivityManager(context));
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = 0x00030002;
		shadowOf(am).setDeviceConfigurationInfo(info);
		int version = OpenGlVersions.getVersionFromActivityManager(context);
		assertEquals(3, OpenGlVersions.getMajorVersion(version));
		assertEquals(2, OpenGlVersions.getMinorVersion(version));
		assertFalse(OpenGlVersions.hasAEP(context));
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_OPENGLES_EXTENSION_PACK, true);
		assertTrue(OpenGlVersions.hasAEP(context));

		assertEquals(2, OpenGLHelper.getOpenGLVersionMajor()); // no GL_VERSION: 2.0
		assertEquals(0, OpenGLHelper.getOpenGLVersionMinor());
		// Setting the shadow's version string changes what OpenGLHelper parses: "OpenGL ES 3.1
		// v1.r26p0" yields major 3 and minor 1.
		RecordingGLES20.version = "OpenGL ES 3.1 v1.r26p0";
		assertEquals(3, OpenGLHelper.getOpenGLVersionMajor());
		assertEquals(1, OpenGLHelper.getOpenGLVersionMinor());
	}

	@Test
	public void sensorsHelperTurnsARotationVectorIntoAnglesForTheDisplaysRotation() {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensors).addSensor(sensor);
		SensorsHelper helper = new SensorsHelper(context, true);
		// 30 degrees about the device's z axis.
		float half = (float) Math.toRadians(15);
		// A rotation vector holds the axis scaled by sin(angle/2), then cos(angle/2), so a 15
		// degree half angle gives the full turn.
		float[] values = { 0, 0, (float) Math.sin(half), (float) Math.cos(half) };

		helper.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
		assertEquals(Math.toRadians(30), helper.getRotZ(), 1e-4);
		assertEquals(0, helper.getRotX(), 1e-4);

		// With the display turned 90 degrees, the expected z angle drops by 90, from 30 to -60
		// degrees.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		helper.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
		assertEquals(Math.toRadians(30 - 90), helper.getRotZ(), 1e-4);
	}

	@Test
	public void locationIsTheLastKnownFixOrMinusOne() {
		// With no provider enabled and no fix, the helper returns -1 for both coordinates; once
		// GPS is enabled with a fix, it returns latitude then longitude.
		assertArrayEquals(new double[] { -1, -1 }, LocationHelper.getCoordinates(context), 0);
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.9);
		fix.setLongitude(12.5);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		assertArrayEquals(new double[] { 41.9, 12.5 }, LocationHelper.getCoordinates(context), 1e-9);
	}

	@Test
	public void nauticalTwilightFramesTheOfficialSunriseAndSunset() {
		// Only the order of the four times is checked, not their values.
		SunPositions sun = new SunPositions(41.9, 12.5);
		assertTrue(sun.getSunriseStart().before(sun.getSunriseEnd()));
		assertTrue(sun.getSunriseEnd().before(sun.getSunsetStart()));
		assertTrue(sun.getSunsetStart().before(sun.getSunsetEnd()));
	}
}
