/*
 * Tests whether a screen tap hits a model by building a ray from the screen size, the tap point
 * and the model and projection matrices, then checking that ray against each triangle in turn.
 * Every vertex is moved by the MVP matrix and divided by w, and the first triangle hit ends the
 * search with its coordinates left in getIntersectionCoords. All five setters must be called
 * before checkIntersection, because the ray and the transform read those fields.
 */
package org.nortavo.livewallpapertulips.common;

import android.opengl.Matrix;

public class IntersectionsUtil {
	
	/**
	 * Built on the first call and then reset with init on every later call; the vectors and
	 * triangle below are scratch space shared by all calls, so calls must not overlap.
	 */
	private Ray tap_ray;
	private float []tap_resultVector = new float[4];
	private float []tap_inputVector = new float[4];
	private float []tap_intersect_coords = new float[4];
	private Triangle tap_tri = new Triangle();
	
	private int screenWidth;
	private int screenHeight;
	private float[] mMMatrix;
	private float[] mProjMatrix;
	private float[] mMVPMatrix;

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setmMMatrix(float[] mMMatrix) {
		this.mMMatrix = mMMatrix;
	}

	public void setmProjMatrix(float[] mProjMatrix) {
		this.mProjMatrix = mProjMatrix;
	}

	public void setmMVPMatrix(float[] mMVPMatrix) {
		this.mMVPMatrix = mMVPMatrix;
	}

	/**
	 * Returns the same array on every call, and it holds what the triangle test last wrote.
	 */
	public float[] getIntersectionCoords() {
		return tap_intersect_coords;
	}
	
	public Boolean checkIntersection(FullModel model, float touch_x, float touch_y) {
		if(tap_ray==null)
			tap_ray = new Ray(screenWidth, screenHeight, touch_x, touch_y, mMMatrix, mProjMatrix);
		tap_ray.init(screenWidth, screenHeight, touch_x, touch_y, mMMatrix, mProjMatrix);
		
		// getNumIndeces serves as the triangle count here; triangle i reads floats 9*i to 9*i+8,
		// so for i = 2 the vertices start at 18, 21 and 24.
		for(int i = 0; i < model.getNumIndeces(); i++)
		{
			// 3 vertices of 3 floats per triangle
			int data_index = 9*i;
			for (int j = 0; j <3; j++) {
				int j_ind = j*3+data_index;
				
				tap_inputVector[0] = model.getModel().getBuffer().get(j_ind); 
				tap_inputVector[1] = model.getModel().getBuffer().get(j_ind+1);
				tap_inputVector[2] = model.getModel().getBuffer().get(j_ind+2);
				tap_inputVector[3] = 1.0f;
				
				// The w component is 1, so the vertex is transformed as a point and the model's
				// translation applies.
				Matrix.multiplyMV(tap_resultVector, 0, this.mMVPMatrix, 0, tap_inputVector, 0);
				
				// Dividing by w turns clip coordinates into normalized device coordinates, the
				// space the ray is compared in.
				float tx = tap_resultVector[0]/tap_resultVector[3]; 
				float ty = tap_resultVector[1]/tap_resultVector[3];
				float tz = tap_resultVector[2]/tap_resultVector[3];
			     
				if (j==0) {
					tap_tri.V0[0] = tx; tap_tri.V0[1] = ty; tap_tri.V0[2] = tz; 
				}
				if (j==1) {
					tap_tri.V1[0] = tx; tap_tri.V1[1] = ty; tap_tri.V1[2] = tz; 
				}
				if (j==2) {
					tap_tri.V2[0] = tx; tap_tri.V2[1] = ty; tap_tri.V2[2] = tz; 
				}
			}
		     
			// Only a result of 1 counts as a hit; any other value moves on to the next triangle.
			int result = tap_tri.intersectRayAndTriangleMemorySaving(tap_ray, tap_tri, tap_intersect_coords);
			if(result == 1) {
			   return true;
			}
			
	    }
		
		return false;
	}

}
