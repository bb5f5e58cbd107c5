/*
 * Decides whether a model can be skipped when drawing by testing its axis-aligned bounding box
 * against the view frustum. transform() sets a model matrix. prepareCullingMatrix combines that
 * matrix with the renderer's current view and projection matrices. isModelCulled then projects the
 * box's eight corners into clip space with the result. A box counts as culled only when all of its
 * corners lie outside the same clip plane. Calls on one instance share the model matrix and the
 * scratch arrays.
 */
package org.nortavo.livewallpapertulips.common.utils;

import android.opengl.Matrix;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;

public class BoundingBoxVisibility {

    private RendererWithExposedMethods renderer;
    /**
     * The eight homogeneous box corners (w = 1), overwritten in place with their clip-space
     * coordinates during each culling test.
     */
    private float[][] pointsBB = new float[8][4];
    private float[] mMVPMatrix = new float[16];
    private float[] mMVMatrix = new float[16];
    private float[] pointClip = new float[4];
    /**
     * Model transform applied before view and projection, replaced by each call to transform().
     */
    private float [] houseMatrix = new float[16];

    public BoundingBoxVisibility(final RendererWithExposedMethods renderer){

        this.renderer = renderer;

        // Every step below uses a zero angle, a zero offset or a unit scale, so the matrix stays
        // the identity; it matches transform() called with neutral arguments.
        Matrix.setIdentityM(houseMatrix, 0);
        Matrix.setRotateM(houseMatrix, 0, 0, 1, 0, 0);
        Matrix.rotateM(houseMatrix, 0, 0, 0, 1, 0);
        Matrix.translateM(houseMatrix, 0, 0, 0, 0);
        Matrix.scaleM(houseMatrix, 0, 1, 1, 1);
        Matrix.rotateM(houseMatrix, 0, 0, 1, 0, 0);
        Matrix.rotateM(houseMatrix, 0, 0, 0, 1, 0);
        Matrix.rotateM(houseMatrix, 0, 0, 0, 0, 1);
    }

    /**
     * Returns true if the model is not visible
     */
    public boolean isModelCulled(FullModel model){

        boolean inside = true;
        // Without both bounds there is nothing to test, so the method falls through to return
        // false and the model is treated as visible.
        if(model.getPointBoundingMin() != null && model.getPointBoundingMax() != null) {
            // Corners 0-3 use min x and corners 4-7 use max x; within each group, y and z cover
            // all four min/max combinations.
            pointsBB[0][0] = model.getPointBoundingMin().x;
            pointsBB[0][1] = model.getPointBoundingMin().y;
            pointsBB[0][2] = model.getPointBoundingMin().z;
            pointsBB[0][3] = 1;
            pointsBB[1][0] = model.getPointBoundingMin().x;
            pointsBB[1][1] = model.getPointBoundingMax().y;
            pointsBB[1][2] = model.getPointBoundingMin().z;
            pointsBB[1][3] = 1;
            pointsBB[2][0] = model.getPointBoundingMin().x;
            pointsBB[2][1] = model.getPointBoundingMax().y;
            pointsBB[2][2] = model.getPointBoundingMax().z;
            pointsBB[2][3] = 1;
            pointsBB[3][0] = model.getPointBoundingMin().x;
            pointsBB[3][1] = model.getPointBoundingMin().y;
            pointsBB[3][2] = model.getPointBoundingMax().z;
            pointsBB[3][3] = 1;
            pointsBB[4][0] = model.getPointBoundingMax().x;
            pointsBB[4][1] = model.getPointBoundingMin().y;
            pointsBB[4][2] = model.getPointBoundingMin().z;
            pointsBB[4][3] = 1;
            pointsBB[5][0] = model.getPointBoundingMax().x;
            pointsBB[5][1] = model.getPointBoundingMax().y;
            pointsBB[5][2] = model.getPointBoundingMin().z;
            pointsBB[5][3] = 1;
            pointsBB[6][0] = model.getPointBoundingMax().x;
            pointsBB[6][1] = model.getPointBoundingMax().y;
            pointsBB[6][2] = model.getPointBoundingMax().z;
            pointsBB[6][3] = 1;
            pointsBB[7][0] = model.getPointBoundingMax().x;
            pointsBB[7][1] = model.getPointBoundingMin().y;
            pointsBB[7][2] = model.getPointBoundingMax().z;
            pointsBB[7][3] = 1;

            // The combined matrix is rebuilt on every call, so any change to the renderer's view
            // or projection since the last call is picked up.
            prepareCullingMatrix();

            for (int i = 0; i < 8; i++) {
                // multiplyMV's result must not overlap its input, so it goes through pointClip.
                Matrix.multiplyMV(pointClip, 0, mMVPMatrix, 0, pointsBB[i], 0);
                // Copying back leaves pointsBB holding clip coordinates for all of the plane tests
                // below.
                System.arraycopy(pointClip, 0, pointsBB[i], 0, 4);
            }

            //check behind
            for (int i = 0; i < 8; i++) {
                // Clip-space z below -w for every corner counts as behind the near plane.
                inside = inside && pointsBB[i][2] < -pointsBB[i][3];
                if (!inside) {
                    break;
                }
            }

            // Each plane test requires all eight corners to be outside that one plane; a box whose
            // corners fall outside different planes is kept.
            if (inside)
                return inside;

            //check left side
            inside = true;
            for (int i = 0; i < 8; i++) {
                // Example: a corner with clip x = -3 and w = 2 is left of the plane because -3 <
                // -2, while x = -1 would end this test.
                inside = inside && pointsBB[i][0] < -pointsBB[i][3];
                if (!inside) {
                    break;
                }
            }

            if (inside)
                return inside;

            //check right side
            inside = true;
            for (int i = 0; i < 8; i++) {
                // Right-side mirror of the left test: x must exceed w for every corner.
                inside = inside && pointsBB[i][0] > pointsBB[i][3];
                if (!inside) {
                    break;
                }
            }

            if (inside)
                return inside;

            //check bottom side
            inside = true;
            for (int i = 0; i < 8; i++) {
                inside = inside && pointsBB[i][1] < -pointsBB[i][3];
                if (!inside) {
                    break;
                }
            }

            if (inside)
                return inside;

            //check top side
            inside = true;
            for (int i = 0; i < 8; i++) {
                inside = inside && pointsBB[i][1] > pointsBB[i][3];
                if (!inside) {
                    break;
                }
            }

            // No test compares z against +w, so a box lying entirely beyond that side is never
            // culled.
            return inside;
        }

        return false;
    }

    private void prepareCullingMatrix(){
        // Матрица проекции и камеры
        Matrix.multiplyMM(mMVMatrix, 0, renderer.getViewMatrix(), 0, houseMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix , 0, renderer.getProjectionMatrix(), 0, mMVMatrix, 0);
    }

    /**
     * Rebuilds the model matrix from a position, rotation angles in degrees and a scale. Applied
     * to a point, the rotations act first (z, then y, then x), then the scale, and the translation
     * last.
     */
    public void transform(float px, float py, float pz, float rx, float ry, float rz, float sx, float sy, float sz) {
        Matrix.setIdentityM(houseMatrix, 0);
        // These two zero-angle rotations leave the identity unchanged.
        Matrix.setRotateM(houseMatrix, 0, 0, 1, 0, 0);
        Matrix.rotateM(houseMatrix, 0, 0, 0, 1, 0);
        Matrix.translateM(houseMatrix, 0, px, py, pz);
        Matrix.scaleM(houseMatrix, 0, sx, sy, sz);
        Matrix.rotateM(houseMatrix, 0, rx, 1, 0, 0);
        Matrix.rotateM(houseMatrix, 0, ry, 0, 1, 0);
        Matrix.rotateM(houseMatrix, 0, rz, 0, 0, 1);
    }
}
