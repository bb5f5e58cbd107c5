/*
 * Phase counter in [0, 1], advanced by elapsed time divided by the cycle length; it either wraps
 * around or stops at 1.
 */
package org.nortavo.livewallpapertulips.common;

public class RotatingTimer {

	private double timer; // 0..1
	private boolean isLooping = false;
	private float interval;
	
	/**
	 * Creates Rotating timer with timings ranged in [0, 1] -> [start, end]
	 * @param interval - length of one full cycle
	 */
	public RotatingTimer(float interval)
	{
		this.interval = interval;
		timer = 0;
		isLooping = true;
	}
	
	public RotatingTimer(float interval, boolean cycled)
	{
		this.interval = interval;
		timer = 0;
		isLooping = cycled;
	}
	
	public float getTimer()
	{
		return (float) timer;
	}
	
	public float iterate(long currentTime, long lastTime)
	{
		double deltaTime = (double)currentTime - lastTime;
		
		timer += deltaTime / interval;
		
		// cycling
		if (isLooping)
		{
			// Keeps only the fractional part: with interval 1000, a timer of 0.9 and a 300 step
			// give 1.2, stored as 0.2.
			timer = timer % 1f;
		}
		else if (timer > 1.)
		{
			timer = 1.f;
		}

		return (float)timer;
	}
	
	public void reset()
	{
		timer = 0.f;
	}
	
	public void setTimer(double timer)
	{
		// Out-of-range values are ignored and the old phase stays.
		if (timer <= 1. && timer >= 0.)
		{
			this.timer = timer;
		}
	}
	
}
