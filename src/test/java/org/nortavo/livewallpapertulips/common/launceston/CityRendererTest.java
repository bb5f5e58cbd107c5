/*
 * Exercises CityRenderer's cameras, cars, tile culling, clock overlay and build-variant choice,
 * with RecordingGLES20 capturing the uploaded matrices. AppCity overrides the diffuse draw helper
 * to log each model drawn and each car's position before the real draw. Tests start the city as a
 * GLSurfaceView would and drive time directly with updateTimers(now, last). They read the eye back
 * by calling positionCamera and inverting the view matrix. Private fields without an accessor are
 * read by reflection.
 */
package org.nortavo.livewallpapertulips.common.launceston;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.Matrix;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.AppBuildVariant;
import org.nortavo.livewallpapertulips.common.DateTimeOverlay;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RecordingGLES20;
import org.nortavo.livewallpapertulips.common.bonsai.CameraMode;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class CityRendererTest {
	/**
	 * The city's centre, which the car checks subtract from spline points to get the drawn
	 * positions.
	 */
	private static final float CENTER_X = 808.463f;
	private static final float CENTER_Y = -54725.406f;
	private final Context context = RuntimeEnvironment.getApplication();

	/** The app's city renderer, recording what it draws with the diffuse helper. */
	static class AppCity extends CityRenderer {
		final List<FullModel> drawnModels = new ArrayList<>();
		final List<float[]> carPositions = new ArrayList<>();

		AppCity(Context context) {
			super(context, () -> context);
		}

		@Override
		protected void drawDiffuseVBOTranslatedRotatedScaled(DiffuseShader shader, FullModel model, float tx, float ty,
				float tz, float rx, float ry, float rz, float sx, float sy, float sz, boolean compressedVertices) {
			drawnModels.add(model);
			// Compares by identity with the renderer's car shader to tell cars from the other
			// diffuse models.
			if (shader == shaderCar) {
				carPositions.add(new float[] { tx, ty });
			}
			super.drawDiffuseVBOTranslatedRotatedScaled(shader, model, tx, ty, tz, rx, ry, rz, sx, sy, sz, compressedVertices);
		}
	}

	@Before
	public void setUp() {
		RecordingGLES20.reset();
	}

	private AppCity startedCity() {
		AppCity city = new AppCity(context);
		city.onSurfaceCreated(null, null);
		city.onSurfaceChanged(null, 1080, 1920);
		return city;
	}

	private static float[] eye(CityRenderer city) {
		// Rebuilds the view for the current timers, so the eye reflects the last updateTimers
		// call.
		city.positionCamera(0);
		float[] inverse = new float[16];
		Matrix.invertM(inverse, 0, city.getViewMatrix(), 0);
		// Elements 12 to 14 of the inverted view are the eye's world position.
		return new float[] { inverse[12], inverse[13], inverse[14] };
	}

	@Test
	public void randomCameraFliesBetweenTwoPointsAndDrawsANewPairWhenTheTimerWraps() {
		AppCity city = startedCity();
		float[] start = eye(city);
		// The test treats 9000 ms as one flight, so 4500 ms is the halfway point.
		city.updateTimers(4500, 0);
		float[] half = eye(city);
		city.updateTimers(9000 - 1, 4500);
		float[] end = eye(city);
		for (int k = 0; k < 3; k++) {
			// Within 5 units the flight runs straight, with its midpoint halfway between the two
			// ends.
			assertEquals((start[k] + end[k]) / 2, half[k], 5);
		}
		assertTrue(Math.abs(end[2] - start[2]) > 0 || Math.hypot(end[0] - start[0], end[1] - start[1]) > 0);

		// 9090 ms passes the 9000 ms mark, so the timer wraps to about 0.01 of a new flight.
		city.updateTimers(9090, 8999);
		float[] wrapped = eye(city);
		// Without a new pair the eye would be back near the start of the old flight.
		double offLine = Math.hypot(Math.hypot(wrapped[0] - start[0], wrapped[1] - start[1]), wrapped[2] - start[2]);
		assertTrue("eye " + offLine + " from the old start", offLine > 100);
	}

	@Test
	public void rotatingCameraOrbitsAsTheYawGrows() {
		AppCity city = startedCity();
		city.setCameraMode(CameraMode.Rotating);
		float[] first = eye(city);
		assertEquals(0, first[0], 0.1);
		// At yaw 0 the eye sits 4500 along +y and 27000 up, which is orbitHeight(0).
		assertEquals(4500, first[1], 0.1);
		assertEquals(27000, first[2], 0.1);

		city.updateTimers(15000, 0); // yaw 100: the eye turns by 1 radian about the z axis
		float[] turned = eye(city);
		// atan2(x, y) measures from +y toward +x, so a 1 radian turn reads as 1.
		assertEquals(1.0, Math.atan2(turned[0], turned[1]), 1e-3);
	}

	/** Eye height of the rotating camera without a dip. */
	private static float orbitHeight(float yaw) {
		// The sine term runs from 0 to 1, so the height stays between 25000 and 29000 and is 27000
		// at yaw 0.
		return 25000 + 4000 * ((float) Math.sin(yaw * 0.0515f) * 0.5f + 0.5f);
	}

	@Test
	public void aTapDipsTheCameraAndTheReleaseLiftsItOnlyAfterTheDrop() {
		AppCity city = startedCity();
		city.setCameraMode(CameraMode.Rotating);
		city.setInteractiveTouch(true);

		city.tapDown();
		// The tap alone doesn't move the eye; the offset builds with time.
		assertEquals(0, eye(city)[2] - orbitHeight(0), 0.5);
		city.updateTimers(65, 0);
		// After 65 ms the eye is 650 above the orbit, 10 units per ms; orbitHeight takes the yaw
		// as time / 150.
		assertEquals(650, eye(city)[2] - orbitHeight(65 / 150f), 0.5);
		city.tapUp();
		// Release doesn't reverse the offset at once; it keeps growing until the drop completes.
		assertEquals(650, eye(city)[2] - orbitHeight(65 / 150f), 0.5);
		city.updateTimers(130, 65);
		// At 130 ms the offset peaks at 1300, then falls 650 every 65 ms, back to 0 at 260 ms.
		assertEquals(1300, eye(city)[2] - orbitHeight(130 / 150f), 0.5);
		city.updateTimers(195, 130);
		assertEquals(650, eye(city)[2] - orbitHeight(195 / 150f), 0.5);
		city.updateTimers(260, 195);
		assertEquals(0, eye(city)[2] - orbitHeight(260 / 150f), 0.5);

		AppCity still = startedCity();
		still.setCameraMode(CameraMode.Rotating);
		still.tapDown();
		still.updateTimers(65, 0);
		// Without setInteractiveTouch(true), a tap leaves the eye on the orbit.
		assertEquals(0, eye(still)[2] - orbitHeight(65 / 150f), 0.5);
	}

	@Test
	public void carsMoveAlongTheirSplinesWithTheCarTimer() {
		AppCity city = startedCity();
		// Since 35000 ms gives 0.5 and 42000 ms gives 0.6, one car pass takes 70000 ms.
		city.updateTimers(35000, 0); // car timer 0.5
		city.drawCars(CarSplines.splineCar0);
		Point3D at = CarSplines.splineCar0.getCurrentPoint(0.5);
		// One drawCars call on this spline logs six car positions; the first is the car at the
		// timer's own point.
		assertEquals(6, city.carPositions.size());
		// Drawn positions are spline points shifted by the city's centre.
		assertEquals(at.x - CENTER_X, city.carPositions.get(0)[0], 0.5);
		assertEquals(at.y - CENTER_Y, city.carPositions.get(0)[1], 0.5);

		city.carPositions.clear();
		city.updateTimers(42000, 35000); // car timer 0.6
		city.drawCars(CarSplines.splineCar0);
		at = CarSplines.splineCar0.getCurrentPoint(0.6);
		assertEquals(at.x - CENTER_X, city.carPositions.get(0)[0], 0.5);
		assertEquals(at.y - CENTER_Y, city.carPositions.get(0)[1], 0.5);
	}

	@Test
	public void tilesOutsideTheViewAreCulled() {
		AppCity city = startedCity();
		city.setCameraMode(CameraMode.Rotating);
		city.positionCamera(0); // eye above the centre, looking down toward -y
		// Camera and field of view are both set before the tiles are drawn and culled.
		city.setFOV();
		city.drawTiles();
		// Tiles 12 to 15 lie behind this eye and must not be drawn, while tile 5 lies ahead.
		for (int i = 12; i < 16; i++) {
			assertFalse("tile " + i + " lies behind the camera", city.drawnModels.contains(city.tiles[i]));
		}
		assertTrue(city.drawnModels.contains(city.tiles[5]));
	}

	@Test
	public void theClockDrawsTheCurrentTime() throws Exception {
		AppCity city = startedCity();
		city.setClock(true);
		// The time is read before and after drawing, so a minute that turns during the draw still
		// passes.
		String before = new SimpleDateFormat("HH:mm").format(new Date());
		city.drawSceneObjects(0);
		String after = new SimpleDateFormat("HH:mm").format(new Date());

		// The overlay and its canvas are private, so they are reached by reflection; ShadowCanvas
		// keeps the text drawn on them.
		Field overlayField = CityRenderer.class.getDeclaredField("dateTimeOverlay");
		overlayField.setAccessible(true);
		Field canvasField = DateTimeOverlay.class.getDeclaredField("canvas");
		canvasField.setAccessible(true);
		ShadowCanvas canvas = shadowOf((Canvas) canvasField.get(overlayField.get(city)));
		String time = canvas.getDrawnTextEvent(0).text;
		assertTrue(time, time.equals(before) || time.equals(after));
		// The overlay is drawn in screen space, with the ortho matrix.
		float[] last = RecordingGLES20.matrices.get(RecordingGLES20.matrices.size() - 1);
		// Entries 0 and 10 of the ortho matrix tell it apart from the perspective one, marking the
		// last upload as the overlay's.
		assertEquals(city.getOrthoMatrix()[0], last[0], 0);
		assertEquals(city.getOrthoMatrix()[10], last[10], 0);
	}

	@Test
	public void buildVariantFollowsTheVersionNamesSuffix() throws Exception {
		Field variant = CityRenderer.class.getDeclaredField("buildVariant");
		variant.setAccessible(true);
		// A third part of 5 maps to GLES32, a third part of 4 to GLES30, and no third part to
		// Generic.
		String[] names = { "2.1.5", "2.1.4", "2.1" };
		AppBuildVariant[] expected = { AppBuildVariant.GLES32, AppBuildVariant.GLES30, AppBuildVariant.Generic };
		for (int i = 0; i < names.length; i++) {
			// A new renderer is built after each version change, because buildVariant is read from
			// each new instance.
			shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = names[i];
			assertEquals(expected[i], variant.get(new CityRenderer(context, () -> context)));
		}
	}
}
