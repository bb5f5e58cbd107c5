/*
 * Checks the engine's math helpers under Robolectric, from timers and splines to neighbour links,
 * tap picking and bounding-box culling. Each test builds its own objects and shares no state with
 * the others. The picking and culling cases fill every matrix they read by hand, so each result
 * follows from the numbers given and from no scene state.
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.launceston.CityRenderer;
import org.nortavo.livewallpapertulips.common.utils.BoundingBoxVisibility;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void rotatingTimerWrapsWhenLoopingAndStopsAtOneWhenNot() {
		RotatingTimer looping = new RotatingTimer(1000);
		// With a 1000 ms period, 250 ms gives 0.25. The next step adds 1250 ms more, 0.25 + 1.25 =
		// 1.5, which wraps to 0.5.
		assertEquals(0.25f, looping.iterate(250, 0), 1e-6);
		assertEquals(0.5f, looping.iterate(1500, 250), 1e-6);

		RotatingTimer once = new RotatingTimer(1000, false);
		assertEquals(0.75f, once.iterate(750, 0), 1e-6);
		// Without looping, 0.75 + 0.75 would be 1.5, but the timer is held at 1 instead of
		// wrapping.
		assertEquals(1f, once.iterate(1500, 750), 0);
		once.setTimer(2); // out of range: kept at 1
		assertEquals(1f, once.getTimer(), 0);
	}

	@Test
	public void splinesPassThroughTheirPointsAndTheRotationTurnsWithThePath() {
		// East along y = 0, then north along x = 20.
		Spline3D path = new Spline3D(new double[] { 0, 10, 20, 20, 20 }, new double[] { 0, 0, 0, 10, 20 },
				new double[] { 5, 5, 5, 5, 5 });
		for (int i = 0; i < 5; i++) {
			// Five points make four segments, so point i sits at parameter i / 4, and the curve
			// must pass through each one.
			Point3D p = path.getCurrentPoint(i / 4.0);
			assertEquals(new double[] { 0, 10, 20, 20, 20 }[i], p.x, 1e-4);
			assertEquals(new double[] { 0, 0, 0, 10, 20 }[i], p.y, 1e-4);
			assertEquals(5, p.z, 1e-4);
		}
		// The angle faces back along the path: 180 degrees going east, -90 going north.
		assertEquals(180, Math.abs(path.getRotation(0.125).z), 0.1);
		// 0.875 lies in the last segment, heading +y, so the sign is checked here. At 0.125 only
		// the size is checked, because 180 and -180 are the same heading.
		assertEquals(-90, path.getRotation(0.875).z, 0.1);
		// A closed path faces at its end, where a timer reaches 1, the way it faces at its start.
		Spline3D closed = new Spline3D(true, new double[] { 0, 10, 10, 0 }, new double[] { 0, 0, 10, 10 },
				new double[] { 0, 0, 0, 0 });
		assertEquals(closed.getRotation(0).z, closed.getRotation(1).z, 0.1);

		Spline loop = new Spline(new double[] { 0, 10, 5 }, true);
		// Three looped values sit at thirds, so 1/3 lands on 10. The wrap makes 1 equal 0 and 1.1
		// equal 0.1.
		assertEquals(10, loop.getCurrentPoint(1 / 3.0), 1e-9);
		assertEquals(loop.getCurrentPoint(0), loop.getCurrentPoint(1), 1e-9);
		assertEquals(loop.getCurrentPoint(0.1), loop.getCurrentPoint(1.1), 1e-9);
	}

	@Test
	public void navigationPointKeepsOneLinkPerNeighbour() {
		NavigationPoint a = new NavigationPoint(0, 0, 0);
		NavigationPoint b = new NavigationPoint(new Point3D(1, 2, 3));
		a.addConnection(b);
		// Adding the same neighbour twice keeps one link, and a link goes one way only, so b gains
		// none.
		a.addConnection(b);
		assertEquals(1, a.getConnections().size());
		assertTrue(b.getConnections().isEmpty());
		assertEquals(2, a.getConnections().get(0).getPosition().y, 0);
	}

	@Test
	public void aTapHitsTheModelsTriangleAndMissesBesideIt() {
		FullModel model = new FullModel(context, "models/car");
		// The same two triangles as its quad, here a square from -0.5 to 0.5.
		model.setModel(new ModelContainer(FloatBuffer.wrap(new float[] {
				-0.5f, -0.5f, 0, 0.5f, -0.5f, 0, 0.5f, 0.5f, 0,
				-0.5f, -0.5f, 0, 0.5f, 0.5f, 0, -0.5f, 0.5f, 0 })));
		float[] identity = new float[16];
		Matrix.setIdentityM(identity, 0);
		IntersectionsUtil picking = new IntersectionsUtil();
		picking.setScreenWidth(1000);
		picking.setScreenHeight(2000);
		// Identity model, projection and MVP matrices make normalized screen coordinates land
		// directly on the model's plane.
		picking.setmMMatrix(identity);
		picking.setmProjMatrix(identity);
		picking.setmMVPMatrix(identity);

		// On a 1000 by 2000 screen, x 600 maps to 600 / 500 - 1 = 0.2 and y 900 maps to 1 - 900 /
		// 1000 = 0.1, inside the square.
		assertTrue(picking.checkIntersection(model, 600, 900));
		assertEquals(0.2f, picking.getIntersectionCoords()[0], 1e-4);
		assertEquals(0.1f, picking.getIntersectionCoords()[1], 1e-4);
		// x 900 maps to 0.8, past the square's edge at 0.5, so the ray misses both triangles.
		assertFalse(picking.checkIntersection(model, 900, 1000));
	}

	@Test
	public void boxesBehindTheCameraOrBesideTheViewAreCulled() {
		CityRenderer renderer = new CityRenderer(context, () -> context);
		// The eye sits at z 10 looking at the origin, with a 60 degree square frustum from 1 to
		// 100 units ahead.
		Matrix.setLookAtM(renderer.getViewMatrix(), 0, 0, 0, 10, 0, 0, 0, 0, 1, 0);
		Matrix.perspectiveM(renderer.getProjectionMatrix(), 0, 60, 1, 1, 100);
		BoundingBoxVisibility visibility = new BoundingBoxVisibility(renderer);

		assertFalse(visibility.isModelCulled(box(-1, -1, -1, 1, 1, 1)));
		// z 20 to 22 lies behind an eye at z 10 that looks toward -z.
		assertTrue(visibility.isModelCulled(box(-1, -1, 20, 1, 1, 22)));
		// At 10 units away the view's half-width is about tan 30 degrees times 10, roughly 5.8, so
		// x 50 is far outside.
		assertTrue(visibility.isModelCulled(box(50, -1, -1, 52, 1, 1)));
		assertTrue(visibility.isModelCulled(box(-1, -52, -1, 1, -50, 1)));
		// Just past the near plane, where clip z is still below zero.
		assertFalse(visibility.isModelCulled(box(-0.1f, -0.1f, 8.5f, 0.1f, 0.1f, 8.9f)));
		// Moved by the transform into view.
		visibility.transform(0, 51, 0, 0, 0, 0, 1, 1, 1);
		assertFalse(visibility.isModelCulled(box(-1, -52, -1, 1, -50, 1)));
	}

	/**
	 * The culling cases read only the two bounding corners set here; the model file just gives
	 * FullModel something to load.
	 */
	private FullModel box(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
		FullModel model = new FullModel(context, "models/car");
		model.setPointBoundingMin(new Point3D(minX, minY, minZ));
		model.setPointBoundingMax(new Point3D(maxX, maxY, maxZ));
		return model;
	}
}
