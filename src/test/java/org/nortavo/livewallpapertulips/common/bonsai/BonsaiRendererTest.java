/*
 * Runs BonsaiFullRenderer through the calls a GLSurfaceView would make. A subclass fakes frame
 * timing by backdating lastFrameTime and exposes angleYaw. One test checks the models and textures
 * the first tree loads. The other checks that changeSpeed starts a yaw turn that shrinks frame by
 * frame and then stops.
 */
package org.nortavo.livewallpapertulips.common.bonsai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BonsaiRendererTest {

	/** The app's renderer, with a frame clock the test moves. */
	static class AppRenderer extends BonsaiFullRenderer {
		AppRenderer(Context context) {
			super(context, () -> context);
		}

		/** A frame 300 ms after the one before it. */
		void frameAfter300ms() {
			// Backdating the previous frame's time makes the next onDrawFrame see 300 ms elapsed,
			// whatever the real clock did.
			lastFrameTime = System.currentTimeMillis() - 300;
			onDrawFrame(null);
		}

		float yaw() {
			return angleYaw;
		}
	}

	private AppRenderer startedRenderer() {
		AppRenderer renderer = new AppRenderer(RuntimeEnvironment.getApplication());
		// Created before changed, the order GLSurfaceView calls them in.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		return renderer;
	}

	@Test
	public void loadsTheCurrentTreesModelsAndTextures() {
		AppRenderer renderer = startedRenderer();
		assertEquals("models/plant1_trunk1", renderer.fmTrunk1.getFileName());
		assertEquals("models/plant1_leaves", renderer.fmLeaves.getFileName());
		assertEquals("models/plant1_pot_diffuse", renderer.fmPot.getFileName());
		// Each placeholder model is one quad: two triangles read from its index file.
		assertEquals(2, renderer.fmLeaves.getNumIndeces());
		assertEquals(2, renderer.fmGroundTransparent.getNumIndeces());
		int[] textures = { renderer.trunk1Texture, renderer.trunk2Texture, renderer.leavesDiffuse,
				renderer.leavesAlpha, renderer.groundDiffuse, renderer.groundLM, renderer.plantLM,
				renderer.potDiffuse, renderer.plantGroundDiffuse };
		for (int texture : textures) {
			assertNotEquals(0, texture);
		}
	}

	@Test
	public void aSwipeTurnsTheCameraAndTheTurnDecays() {
		AppRenderer renderer = startedRenderer();
		// Two frames with no input leave the yaw at 0, so any later turn comes from changeSpeed.
		renderer.frameAfter300ms();
		renderer.frameAfter300ms();
		assertEquals(0, renderer.yaw(), 0);

		renderer.changeSpeed(1);
		float[] yaw = new float[6];
		for (int i = 0; i < yaw.length; i++) {
			renderer.frameAfter300ms();
			yaw[i] = renderer.yaw();
		}
		// Impulse 10 halves each 300 ms frame: 5, 2.5, 1.25, then below 1 it stops.
		assertEquals(300 / 350f * 5, yaw[0], 0.1);
		assertTrue(yaw[1] - yaw[0] < yaw[0]);
		assertTrue(yaw[2] - yaw[1] < yaw[1] - yaw[0]);
		// Once the impulse falls below 1 no yaw is added, so the last two readings match.
		assertEquals(yaw[4], yaw[5], 0);
		assertTrue(yaw[5] > yaw[0]);
	}
}
