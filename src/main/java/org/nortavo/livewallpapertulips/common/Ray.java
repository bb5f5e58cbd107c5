/*
 * Builds a picking ray from a window position. The point is unprojected at depth 1 and at depth 0
 * with the view and projection matrices. Each result is multiplied by the view matrix again and
 * divided by its w, and the two points become P1 and P0. The constructor and init run the same
 * steps, so one instance can be reused for each touch.
 */
package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.Matrix;

public class Ray {

	private int[] viewport = { 0, 0, 0, 0 };
	private float[] nearCoOrds = new float[3];
	private float[] farCoOrds = new float[3];
	private float[] temp = new float[4], temp2 = new float[4];
	/**
	 * P0 holds the depth-0 point and P1 the depth-1 point; both alias internal arrays that the
	 * next init overwrites in place.
	 */
	public float[] P0, P1;

	public Ray(int width, int height, float winX, float winY, float[] view,
			float[] projection) {
		viewport[0] = 0;
		viewport[1] = 0;
		viewport[2] = width;
		viewport[3] = height;

        // Window y is flipped to OpenGL's bottom-left origin, so with height 800 a touch at winY
        // 100 becomes 700.
        float _winy=viewport[3]-winY;

        int result = 0;
        
        /* Map x and y from window coordinates */

        result = GLU.gluUnProject(winX, _winy, 1.f,
                view, 0,
                projection, 0,
                viewport, 0,

                temp, 0);
        
        Matrix.multiplyMV(temp2, 0, view, 0, temp, 0);

        // When unprojection fails, the previous coordinates are kept, which are zeros before any
        // success.
        if(result==GLES20.GL_TRUE)
        {
			nearCoOrds[0] = temp2[0] / temp2[3];
			nearCoOrds[1] = temp2[1] / temp2[3];
			nearCoOrds[2] = temp2[2] / temp2[3];
        }
        
        result = GLU.gluUnProject(winX, _winy, 0.f,
                view, 0,
                projection, 0,
                viewport, 0,

                temp, 0);
        
		Matrix.multiplyMV(temp2, 0, view, 0, temp, 0);

        if(result==GLES20.GL_TRUE)
        {

			farCoOrds[0] = temp2[0] / temp2[3];
			farCoOrds[1] = temp2[1] / temp2[3];
			farCoOrds[2] = temp2[2] / temp2[3];
        }
        
        P0 = farCoOrds;
        P1 = nearCoOrds;
	}

	public void init(int width, int height, float winX, float winY, float[] view,
			float[] projection) {
		viewport[0] = 0;
		viewport[1] = 0;
		viewport[2] = width;
		viewport[3] = height;

        float _winy=viewport[3]-winY;

        int result = 0;
        
        /* Map x and y from window coordinates */

        result = GLU.gluUnProject(winX, _winy, 1.f,
                view, 0,
                projection, 0,
                viewport, 0,

                temp, 0);
        
        Matrix.multiplyMV(temp2, 0, view, 0, temp, 0);

        if(result==GLES20.GL_TRUE)
        {
			nearCoOrds[0] = temp2[0] / temp2[3];
			nearCoOrds[1] = temp2[1] / temp2[3];
			nearCoOrds[2] = temp2[2] / temp2[3];
        }
        
        result = GLU.gluUnProject(winX, _winy, 0.f,
                view, 0,
                projection, 0,
                viewport, 0,

                temp, 0);
        
		Matrix.multiplyMV(temp2, 0, view, 0, temp, 0);

        if(result==GLES20.GL_TRUE)
        {

			farCoOrds[0] = temp2[0] / temp2[3];
			farCoOrds[1] = temp2[1] / temp2[3];
			farCoOrds[2] = temp2[2] / temp2[3];
        }
        
        P0 = farCoOrds;
        P1 = nearCoOrds;
	}
}
