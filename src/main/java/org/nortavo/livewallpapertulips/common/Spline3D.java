/*
 * Moves along a 3D curve made of three per-axis splines that share the parameter t, and estimates
 * heading angles from a tiny step ahead. Both getters fill and return one reused Point3D each, so
 * callers see the values change on the next call.
 */
package org.nortavo.livewallpapertulips.common;

public class Spline3D
{
	private Spline splineX;
	private Spline splineY;
	private Spline splineZ;
	
	private Point3D currentPoint;
	private Point3D currentRotation;
	
	public Spline3D(double[] xp, double[] yp, double[] zp)
	{
		splineX = new Spline(xp);
		splineY = new Spline(yp);
		splineZ = new Spline(zp);
		currentPoint = new Point3D();
		currentRotation = new Point3D();
	}
	
	public Spline3D(boolean isLooping, double[] xp, double[] yp, double[] zp)
	{
		splineX = new Spline(xp, isLooping);
		splineY = new Spline(yp, isLooping);
		splineZ = new Spline(zp, isLooping);
		currentPoint = new Point3D();
		currentRotation = new Point3D();
	}
	
	public Point3D getCurrentPoint(double t)
	{
		currentPoint.x = (float)splineX.getCurrentPoint(t);
		currentPoint.y = (float)splineY.getCurrentPoint(t);
		currentPoint.z = (float)splineZ.getCurrentPoint(t);
		
		return currentPoint;
	}
	
	public Point3D getRotation(double t)
	{
		double deltaT = 0.0001;
		// Refreshes currentPoint, which the angle formulas below read.
		getCurrentPoint(t);
		
		double nextT = t + deltaT;
		if (nextT > 1.)
		{
			// Past the end t wraps to near 0, for example 1.00005 gives 0.00005.
			nextT -= 1.;
		}
		
		double cx = splineX.getCurrentPoint(nextT);
		double cy = splineY.getCurrentPoint(nextT);
		double cz = splineZ.getCurrentPoint(nextT);

		// Angles are in degrees, taken from the vector between the current point and the point
		// 0.0001 further on, with one atan2 per coordinate plane.
		currentRotation.x = (float)(Math.atan2(currentPoint.z - cz, currentPoint.y - cy) * 180. / Math.PI);
		currentRotation.y = (float)(Math.atan2(currentPoint.z - cz, currentPoint.x - cx) * 180. / Math.PI);
		currentRotation.z = (float)(Math.atan2(currentPoint.y - cy, currentPoint.x - cx) * 180. / Math.PI);
		

		return currentRotation;
	}
	
}
