/*
 * Checks the dust and snow particle systems under Robolectric, with a shadow that records GLES20
 * calls. Each test builds a config through fill and creates the system on a renderer that logs
 * every translation into placed. It then advances the timers, draws, and compares the logged
 * positions and uniforms with hand-worked numbers.
 */
package org.nortavo.livewallpapertulips.common.particles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.GLColor;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RecordingGLES20;
import org.nortavo.livewallpapertulips.common.launceston.CityRenderer;
import org.nortavo.livewallpapertulips.common.particles.shaders.PointSpriteScaledColoredOffsetShader;
import org.nortavo.livewallpapertulips.common.particles.shaders.PointSpriteScaledColoredShader;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class ParticlesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * One tx, ty, tz entry per calculateMVPMatrix call, in call order, so index i lines up with
	 * particle i when each particle is placed once.
	 */
	private final List<float[]> placed = new ArrayList<>();
	/** The scene the particles are drawn through, recording where each one goes. */
	private final CityRenderer renderer = new CityRenderer(context, () -> context) {
		@Override
		public void calculateMVPMatrix(float tx, float ty, float tz, float rx, float ry, float rz, float sx, float sy, float sz) {
			// Logged before delegating, so the real matrix is still built and drawing carries on
			// as normal.
			placed.add(new float[] { tx, ty, tz });
			super.calculateMVPMatrix(tx, ty, tz, rx, ry, rz, sx, sy, sz);
		}
	};

	@Before
	public void setUp() {
		// Clears the recorded GL calls so that uniform indices in each test count from zero, not
		// from the previous test.
		RecordingGLES20.reset();
	}

	/**
	 * Sets the fields both tests share; spriteSize 0.1 against a screen size of 1000 gives the 100
	 * px sprites the snow test expects.
	 */
	private static void fill(ParticlesConfig config, int count, Point3D size) {
		config.particlesCount = count;
		config.sceneSize = size;
		config.spriteSize = 0.1f;
		config.modelScale = 1;
		config.color = new GLColor(20, 18, 15);
	}

	@Test
	public void dustStaysInsideItsBoxAndIsDrawnWhereItIs() {
		DustConfig config = new DustConfig();
		fill(config, 10, new Point3D(100, 50, 20));
		config.offsetX = 5;
		config.offsetY = -5;
		config.offsetZ = 30;
		config.dustSpeed = 1000;
		config.dustFlickerSpeed = 500;
		Dust dust = new Dust(renderer, config);
		for (Point3D p : dust.particlesCoordinates) {
			// The box is the scene size centred on the offsets: x is 5±50, y is -5±25 and z is
			// 30±10.
			assertTrue(p.x >= -45 && p.x <= 55 && p.y >= -30 && p.y <= 20 && p.z >= 20 && p.z <= 40);
		}
		dust.updateTimers(100, 0);
		dust.drawParticles(new PointSpriteScaledColoredShader(), new FullModel(context, "models/particles_20"));
		// One placement per particle, each at that particle's own coordinates, checked here by z.
		assertEquals(10, placed.size());
		for (int i = 0; i < 10; i++) {
			assertEquals(dust.particlesCoordinates[i].z, placed.get(i)[2], 0);
		}
	}

	@Test
	public void snowFallsWrapsBackToTheTopAndFadesAtTheEnds() {
		SnowConfig config = new SnowConfig();
		fill(config, 3, new Point3D(10, 10, 100));
		config.spritesCount = 4;
		config.snowFallSpeed = 1000;
		config.snowRotateSpeed = 1000;
		config.spriteRotateSpeed = 1000;
		Snow snow = new Snow(renderer, config);
		// Heights are set by hand inside a box spanning z -50 to 50 for a scene depth of 100.
		snow.particlesCoordinates[0].z = 45;
		snow.particlesCoordinates[1].z = 0;
		snow.particlesCoordinates[2].z = -45;
		snow.updateScreenSize(1000); // sprites of 100 px
		snow.updateTimers(100, 0); // a tenth of the fall: 10 units down

		snow.drawParticles(new PointSpriteScaledColoredOffsetShader(), new FullModel(context, "models/particles_20"));

		assertEquals(35, placed.get(0)[2], 1e-4);
		assertEquals(-10, placed.get(1)[2], 1e-4);
		// -45 minus 10 is -55, below -50, so adding the box depth of 100 gives 45.
		assertEquals(45, placed.get(2)[2], 1e-4); // fell below the box, back at the top
		// Sizes after the size and spin uniforms: shrinking near the top, full in the middle.
		List<Float> sizes = RecordingGLES20.uniform1f.subList(2, 5);
		assertEquals(84.375f, sizes.get(0), 1e-3);
		assertEquals(100f, sizes.get(1), 1e-3);
		assertEquals(15.625f, sizes.get(2), 1e-3);
	}
}
