/*
 * Plain settings read by every particle system: the particle count, the box they fill (sceneSize
 * centered on the offsets), sprite size as a fraction of the screen, model scale and RGBA color.
 */
package org.nortavo.livewallpapertulips.common.particles;

import org.nortavo.livewallpapertulips.common.GLColor;
import org.nortavo.livewallpapertulips.common.Point3D;

public class ParticlesConfig {

	//==========================================================
	// Fields
	//==========================================================
	public int particlesCount;

	public float offsetX = 0.0f;
	public float offsetY = 0.0f;
	public float offsetZ = 0.0f;

	public Point3D sceneSize;
	public float spriteSize;
	public float modelScale;

	public GLColor color;
}
