package org.nortavo.livewallpapertulips.common;

/**
 * What a renderer lends the helpers that draw for it: its matrices, texture binding and GL error
 * checks.
 */
public interface RendererWithExposedMethods {
	void calculateMVPMatrix(float translateX, float translateY, float translateZ, float rotateX, float rotateY,
			float rotateZ, float scaleX, float scaleY, float scaleZ);

	float[] getMVPMatrix();

	float[] getViewMatrix();

	float[] getProjectionMatrix();

	/**
	 * DateTimeOverlay places its screen-space quad with this matrix.
	 */
	float[] getOrthoMatrix();

	/**
	 * DateTimeOverlay calls this after its shader's use(), with unit 0.
	 */
	void setTexture2D(int unit, int textureId, int uniformLocation);

	void checkGlError(String op);
}
