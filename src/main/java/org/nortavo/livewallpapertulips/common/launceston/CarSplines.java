/*
 * Holds four fixed car routes as shared static fields, each built from three arrays of four
 * control coordinates, with the third array all zero.
 */
package org.nortavo.livewallpapertulips.common.launceston;

import org.nortavo.livewallpapertulips.common.Spline3D;

/**
 * The four car routes, in the tiles' coordinates (the city's centre is at 808, -54725), on the
 * ground.
 */
public class CarSplines {
	/**
	 * The first coordinate climbs from -29000 to 31000 in steps of 20000, while the second stays
	 * between -51000 and -50000.
	 */
	public static Spline3D splineCar0 = new Spline3D(
			new double[] { -29000, -9000, 11000, 31000 },
			new double[] { -50000, -51000, -50500, -50000 },
			new double[] { 0, 0, 0, 0 });
	public static Spline3D splineCar1 = new Spline3D(
			new double[] { 4000, 3000, 5000, 4000 },
			new double[] { -85000, -65000, -45000, -25000 },
			new double[] { 0, 0, 0, 0 });
	public static Spline3D splineCar2 = new Spline3D(
			new double[] { -25000, -10000, 5000, 25000 },
			new double[] { -80000, -65000, -50000, -30000 },
			new double[] { 0, 0, 0, 0 });
	public static Spline3D splineCar3 = new Spline3D(
			new double[] { 20000, 10000, -5000, -20000 },
			new double[] { -75000, -62000, -58000, -40000 },
			new double[] { 0, 0, 0, 0 });
}
