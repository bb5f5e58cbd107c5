package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.launceston.CityRenderer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: plays a wallpaper app's part once. The app's engine gives the renderer its context,
 * and the renderer is driven as GLSurfaceView drives it. Run: mvn -q test -Dtest=SceneExample
 */
@RunWith(RobolectricTestRunner.class)
public class SceneExample {

	@Test
	public void run() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		IWallpaper wallpaper = () -> context;
		CityRenderer renderer = new CityRenderer(context, wallpaper);
		// The clock is on, so the frames also draw the time overlay.
		renderer.setClock(true);

		renderer.onSurfaceCreated(null, null);
		// A portrait 1080x1920 surface.
		renderer.onSurfaceChanged(null, 1080, 1920);
		float[] eye = new float[16];
		for (int frame = 1; frame <= 5; frame++) {
			renderer.onDrawFrame(null);
			float[] view = renderer.getViewMatrix();
			// The view matrix maps world to eye space, so entries 12 to 14 of its inverse are the
			// eye's world position.
			Matrix.invertM(eye, 0, view, 0);
			System.out.printf("frame %d: eye (%.0f, %.0f, %.0f), view matrix row 1 [%.3f %.3f %.3f %.0f]%n",
					frame, eye[12], eye[13], eye[14], view[0], view[4], view[8], view[12]);
			// 200 ms between frames, so timers driven by the real clock move between lines.
			Thread.sleep(200);
		}
	}
}
