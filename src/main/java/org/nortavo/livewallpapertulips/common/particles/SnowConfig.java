/*
 * Particle settings plus Snow's fall, model-rotation and sprite-spin speeds and its atlas column
 * count.
 */
package org.nortavo.livewallpapertulips.common.particles;

public class SnowConfig extends ParticlesConfig
{
	public float snowFallSpeed;
	public float snowRotateSpeed;

	public int spritesCount;
	public float spriteRotateSpeed;
}
