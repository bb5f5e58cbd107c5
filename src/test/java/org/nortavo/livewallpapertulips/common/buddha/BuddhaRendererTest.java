/*
 * Tests BuddhaBaseRenderer with a GLLoader subclass, handed in through getGLLoader, that records
 * each texture path before loading it as usual. startedRenderer picks a statue, materials and a
 * sky, then runs onSurfaceCreated and onSurfaceChanged. One test checks that changed settings take
 * effect on the next loadGLData. Another checks that RecordingGLES20's version string picks the
 * texture folder and format. The last checks that setDistanceToCamera scales the eye's orbit
 * radius.
 */
package org.nortavo.livewallpapertulips.common.buddha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.GLLoader;
import org.nortavo.livewallpapertulips.common.RecordingGLES20;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class BuddhaRendererTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new test instance per test, so this list starts empty in each one.
	 */
	private final List<String> loaded = new ArrayList<>();
	/**
	 * Each override records the path and then calls the real loader, so RecordingGLES20 still sees
	 * the uploads.
	 */
	private final GLLoader loader = new GLLoader(context) {
		@Override
		public int loadETC1Texture(String fileName, boolean clamp) {
			loaded.add(fileName);
			return super.loadETC1Texture(fileName, clamp);
		}

		@Override
		public int loadETC2Texture(String fileName, int glFormat) {
			loaded.add(fileName);
			return super.loadETC2Texture(fileName, glFormat);
		}

		@Override
		public int loadASTCTexture(String fileName, int glFormat, int width, int height, boolean clamp, boolean highQuality) {
			loaded.add(fileName);
			return super.loadASTCTexture(fileName, glFormat, width, height, clamp, highQuality);
		}

		@Override
		public int loadTextureNonPremultiplied(String fileName, Boolean clamp, boolean highQuality, boolean mipmaps) {
			loaded.add(fileName);
			return super.loadTextureNonPremultiplied(fileName, clamp, highQuality, mipmaps);
		}
	};

	@Before
	public void setUp() {
		RecordingGLES20.reset();
	}

	private BuddhaBaseRenderer startedRenderer() {
		BuddhaBaseRenderer renderer = new BuddhaBaseRenderer(context, () -> context) {
			@Override
			protected GLLoader getGLLoader() {
				// Every renderer built in a test shares this one recording loader.
				return loader;
			}
		};
		// The settings are made before onSurfaceCreated so the first load uses them.
		renderer.setBuddha("1");
		renderer.setBuddhaMaterial("gold");
		renderer.setTableMaterial("marble");
		renderer.setSkyMaterial("1");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		return renderer;
	}

	@Test
	public void newStatueTableAndSkyAreLoadedOnTheNextLoad() {
		BuddhaBaseRenderer renderer = startedRenderer();
		assertEquals("models/buddha1", renderer.fmBuddha.getFileName());
		assertTrue(loaded.contains("textures/table/marble.pkm"));

		renderer.setBuddha("2");
		renderer.setTableMaterial("granite");
		renderer.setSkyMaterial("2");
		// Cleared after the setters, so only paths from the reload below remain.
		loaded.clear();
		// The new statue, table and sky are checked only after this explicit reload.
		renderer.loadGLData();

		assertEquals("models/buddha2", renderer.fmBuddha.getFileName());
		assertTrue(loaded.toString(), loaded.contains("textures/buddha/buddha2_lm.pkm"));
		assertTrue(loaded.contains("textures/buddha/buddha2_normal.png"));
		// The table's lightmap name follows the statue: statue 2 gives table_lm_buddha2.
		assertTrue(loaded.contains("textures/table/table_lm_buddha2.pkm"));
		assertTrue(loaded.contains("textures/table/granite.pkm"));
		assertTrue(loaded.contains("textures/sky/sky2.pkm"));
		assertTrue(renderer.fmSky.getDiffuseID() > 0 && renderer.fmTable.getDiffuseID() > 0);
	}

	@Test
	public void textureFormatsFollowTheGlVersion() {
		// Version 3.0 picks the ETC2 .pkm files under etc2 and none of the ASTC ones.
		RecordingGLES20.version = "OpenGL ES 3.0";
		startedRenderer();
		assertTrue(loaded.contains("textures/sky/etc2/sky1.pkm"));
		assertFalse(loaded.contains("textures/sky/astc/sky1.astc"));

		loaded.clear();
		// Text after "3.2" still picks ASTC for both the sky and the statue's normal map.
		RecordingGLES20.version = "OpenGL ES 3.2 build 1";
		startedRenderer();
		assertTrue(loaded.contains("textures/sky/astc/sky1.astc"));
		assertTrue(loaded.contains("textures/buddha/astc/buddha1_normal.astc"));
		assertFalse(loaded.contains("textures/sky/etc2/sky1.pkm"));
	}

	@Test
	public void distanceToCameraSetsTheOrbitsRadius() {
		BuddhaBaseRenderer renderer = startedRenderer();
		renderer.onDrawFrame(null);
		// The default distance puts the eye 460 units from the z axis; a distance of 2 doubles it
		// to 920.
		assertEquals(460, eyeRadius(renderer), 0.5);

		renderer.setDistanceToCamera(2);
		renderer.onDrawFrame(null);
		assertEquals(920, eyeRadius(renderer), 0.5);
	}

	/** The eye's distance from the statue's axis, read from the view matrix. */
	private static double eyeRadius(BuddhaBaseRenderer renderer) {
		float[] inverse = new float[16];
		Matrix.invertM(inverse, 0, renderer.getViewMatrix(), 0);
		// Elements 12 and 13 of the inverted view are the eye's x and y, so their hypot ignores
		// the eye's height.
		return Math.hypot(inverse[12], inverse[13]);
	}
}
