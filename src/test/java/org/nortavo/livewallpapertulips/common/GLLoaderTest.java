/*
 * Drives GLLoader under Robolectric with RecordingGLES20 as the GLES20 shadow, so each compressed
 * upload is kept as its format, width, height and byte count. One test reads a PKM texture and
 * checks both the upload and the stream the loader caches for that path. The other asks for paths
 * with no asset behind them and expects 0 or null plus an error log. It then checks that the
 * bonsai scene, given a tree without its own lightmap, still uploads the rest of its textures.
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.ETC1;
import android.util.Log;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.bonsai.BonsaiFullRenderer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class GLLoaderTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The recording lists are static and shared by every test, so they are emptied first or
		// uploads from an earlier test would be counted here.
		RecordingGLES20.reset();
	}

	@Test
	public void pkmSizeComesFromItsHeaderAndTheDataFollowsIt() throws Exception {
		GLLoader loader = new GLLoader(context);
		int texture = loader.loadETC1Texture("textures/etc1/car.pkm");
		assertTrue(texture > 0);
		// 4x4 texels: one 8-byte ETC1 block after the 16-byte header.
		assertArrayEquals(new int[] { ETC1.ETC1_RGB8_OES, 4, 4, 8 }, RecordingGLES20.compressedTextures.get(0));

		InputStream cached = loader.getCachedStreamForFile("textures/etc1/car.pkm");
		assertNotNull(cached);
		// 24 bytes is the 16-byte header plus the single 8-byte block, so the cached stream holds
		// the whole file and not just the texel data.
		assertEquals(24, cached.available());
	}

	@Test
	public void aMissingFileIsLoggedAndTheSceneStillLoads() {
		GLLoader loader = new GLLoader(context);
		assertEquals(0, loader.loadETC1Texture("textures/etc1/none.pkm"));
		assertEquals(null, loader.getCachedStreamForFile("models/none-strides.bin"));
		assertTrue(ShadowLog.getLogsForTag("GLLoader").stream()
				.anyMatch(log -> log.type == Log.ERROR && log.msg.contains("textures/etc1/none.pkm")));

		// The bonsai scene with a tree that has no files of its own still loads the rest.
		BonsaiFullRenderer renderer = new BonsaiFullRenderer(context, () -> context) {
			{
				// Set in an instance initializer so the tree name is in place before
				// onSurfaceCreated loads the scene's files.
				currentTreeName = "plant2";
			}
		};
		renderer.onSurfaceCreated(null, null);
		assertTrue(ShadowLog.getLogsForTag("GLLoader").stream()
				.anyMatch(log -> log.msg.contains("plant2_pot1_lm.pkm")));
		// The other seven ETC1 textures were uploaded.
		assertEquals(7, RecordingGLES20.compressedTextures.size());
	}
}
