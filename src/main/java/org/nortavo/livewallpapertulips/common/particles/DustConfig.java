/*
 * Particle settings plus the speeds of Dust's rotation and flicker timers.
 */
package org.nortavo.livewallpapertulips.common.particles;

public class DustConfig extends ParticlesConfig
{
	public float dustSpeed;

	public float dustFlickerSpeed;
}
