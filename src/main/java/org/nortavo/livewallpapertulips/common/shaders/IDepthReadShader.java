/*
 * Locations of the depth texture and range uniforms used for depth-based fading.
 */
package org.nortavo.livewallpapertulips.common.shaders;

public interface IDepthReadShader {
	int getsDepth();
	int getInvViewportSize();
	int getCameraRange();
	int getTransitionSize();
}
