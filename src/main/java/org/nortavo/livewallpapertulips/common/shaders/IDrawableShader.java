/*
 * Draws a FullModel in one call; the shown implementations pass the nine floats, regrouped, to the
 * renderer's calculateMVPMatrix.
 */
package org.nortavo.livewallpapertulips.common.shaders;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;

public interface IDrawableShader {
	void drawModel(RendererWithExposedMethods r, FullModel model,
			float ax, float ay, float az, float sx, float sy, float sz, float x, float y, float z);
}
