/*
 * Static arithmetic on 3-element float arrays used as vectors, indexed through X, Y and Z, with no
 * shared state. Most operations come in two forms: one returns a new array, the other writes into
 * a caller-supplied result array to avoid allocation.
 */
package org.nortavo.livewallpapertulips.common;

/**
 * Defines methods for calculations with 3-dimensional vectors.
 */
public class Vector {
    /**
     * Index constants for every component access, so elements past index Z are ignored.
     */
    public static final int X = 0;
    public static final int Y = 1;
    public static final int Z = 2;

    public static float dot(float[] A, float[] B) {
        return (A[X] * B[X] + A[Y] * B[Y] + A[Z] * B[Z]);
    }

    public static float[] minus(float[] A, float[] B) {
        float[] result = new float[3];
        result[X] = A[X] - B[X];
        result[Y] = A[Y] - B[Y];
        result[Z] = A[Z] - B[Z];
        return result;
    }

    /**
     * Each component reads only its own index, so result may be the same array as A or B.
     */
    public static void minus(float[] A, float[] B, float[] result) {
        result[X] = A[X] - B[X];
        result[Y] = A[Y] - B[Y];
        result[Z] = A[Z] - B[Z];
    }

    public static float[] addition(float[] A, float[] B) {
        float[] result = new float[3];
        result[X] = A[X] + B[X];
        result[Y] = A[Y] + B[Y];
        result[Z] = A[Z] + B[Z];
        return result;
    }

    public static void addition(float[] A, float[] B, float[] result) {
        result[X] = A[X] + B[X];
        result[Y] = A[Y] + B[Y];
        result[Z] = A[Z] + B[Z];
    }

    public static float[] scalarProduct(float factor, float[] A) {
        float[] result = new float[3];
        result[X] = A[X] * factor;
        result[Y] = A[Y] * factor;
        result[Z] = A[Z] * factor;
        return result;
    }

    public static void scalarProduct(float factor, float[] A, float[] result) {
        result[X] = A[X] * factor;
        result[Y] = A[Y] * factor;
        result[Z] = A[Z] * factor;
    }

    /**
     * Example: {1,0,0} × {0,1,0} gives {0,0,1}.
     */
    public static float[] crossProduct(float[] A, float[] B) {
        float[] result = new float[3];
        result[X] = A[Y] * B[Z] - A[Z] * B[Y];
        result[Y] = A[Z] * B[X] - A[X] * B[Z];
        result[Z] = A[X] * B[Y] - A[Y] * B[X];
        return result;
    }

    /**
     * result must not be A or B, because result[X] is written before it is read for the Y and Z
     * components.
     */
    public static void crossProduct(float[] A, float[] B, float[] result) {
        result[X] = A[Y] * B[Z] - A[Z] * B[Y];
        result[Y] = A[Z] * B[X] - A[X] * B[Z];
        result[Z] = A[X] * B[Y] - A[Y] * B[X];
    }

    /**
     * Squares are summed in float and the root taken in double, so {3,4,0} gives 5.
     */
    public static float length(float[] A) {
        return (float) Math.abs(
                Math.sqrt(A[X] * A[X] + A[Y] * A[Y] + A[Z] * A[Z]));
    }
}
