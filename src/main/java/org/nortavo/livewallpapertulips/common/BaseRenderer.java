package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base of the scene renderers: the GL level and extensions, the matrices, texture loading and the
 * draw helpers. A scene creates its shaders, loads its data and draws its frames through the hooks.
 */
public abstract class BaseRenderer implements GLSurfaceView.Renderer {
	protected static final String TAG = "BaseRenderer";
	protected static final int GL_HALF_FLOAT_OES = 0x8D61;
	// syncFPS holds frames to at most this rate.
	private static final long FRAME_MILLIS = 1000 / 30;

	protected IWallpaper mWallpaper;
	protected boolean bDebug;
	protected boolean bVertexHalfFloat;
	protected float angleYaw;
	protected long lastFrameTime;
	protected long startTimeMillis;
	protected long framesCount;
	protected long fps;
	protected int screenWidth;
	protected int screenHeight;

	protected float[] mMMatrix = new float[16];
	protected float[] mVMatrix = new float[16];
	protected float[] mProjMatrix = new float[16];
	protected float[] mMVPMatrix = new float[16];
	protected float[] mOrthoMatrix = new float[16];

	private GLLoader glLoader;
	private int glVersionMajor;
	private int glVersionMinor;

	public BaseRenderer(Context context, IWallpaper wallpaper) {
		mWallpaper = wallpaper;
		// The loader reads assets through the wallpaper's context, not through the context
		// argument.
		glLoader = new GLLoader(wallpaper.getContext());
	}

	protected abstract void createShaders();

	protected abstract void loadModels();

	protected abstract void loadTextures();

	protected abstract void loadGLData();

	public abstract void freeGLResources();

	protected abstract void drawObjects();

	public abstract void setXOffset(float xOffset);

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Read here, where the GL context is current, and before the hooks, so isES3, isES32 and
		// bVertexHalfFloat already hold within them.
		glVersionMajor = OpenGLHelper.getOpenGLVersionMajor();
		glVersionMinor = OpenGLHelper.getOpenGLVersionMinor();
		String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
		bVertexHalfFloat = extensions != null && extensions.contains("GL_OES_vertex_half_float");

		// This runs on every new GL context, so the hooks must rebuild every GL object rather than
		// reuse names from an earlier context.
		createShaders();
		loadModels();
		loadTextures();
		loadGLData();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The ortho matrix below ignores these sizes, so overlays stretch with the aspect ratio.
		// With near -1 and far 1, orthoM gives the identity with z negated, so quads at z 0 pass
		// straight through.
		screenWidth = width;
		screenHeight = height;
		GLES20.glViewport(0, 0, width, height);
		// Screen-space overlays cover -1..1 on both axes.
		Matrix.orthoM(mOrthoMatrix, 0, -1, 1, -1, 1, -1, 1);
	}

	protected void positionCamera() {
		// The identity view puts the camera at the origin looking down -z; scenes override this to
		// move it.
		Matrix.setIdentityM(mVMatrix, 0);
	}

	/**
	 * Drops the file bytes the loader keeps.
	 */
	protected void clearCache() {
		glLoader.clearCache();
	}

	protected long getSystemTime() {
		return System.currentTimeMillis();
	}

	protected GLLoader getGLLoader() {
		return glLoader;
	}

	/**
	 * These hold only after onSurfaceCreated; before it the version fields are 0 and all return
	 * false. For isES32, 3.1 gives false, and 3.2 or 4.0 give true.
	 */
	protected boolean isES3() {
		return glVersionMajor >= 3;
	}

	protected boolean isES30() {
		return glVersionMajor >= 3;
	}

	protected boolean isES32() {
		return glVersionMajor > 3 || (glVersionMajor == 3 && glVersionMinor >= 2);
	}

	/**
	 * Sleeps for what is left of the frame that started at lastFrameTime.
	 */
	protected void syncFPS() {
		// FRAME_MILLIS is 1000 / 30 in integer arithmetic, 33 ms, so the cap is about 30.3 frames
		// a second. Example: a frame that started at 1000 ms, checked at 1010 ms, sleeps 23 ms. A
		// frame already late does not sleep.
		long rest = lastFrameTime + FRAME_MILLIS - getSystemTime();
		if (rest > 0) {
			try {
				Thread.sleep(rest);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the caller can still see it.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * The arguments widen to double. If min exceeds max, the result is always min.
	 */
	protected double clamp(double value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Model matrix: translate, then scale, then rotate X, Y, Z (degrees); then view and projection.
	 */
	public void calculateMVPMatrix(float translateX, float translateY, float translateZ, float rotateX, float rotateY,
			float rotateZ, float scaleX, float scaleY, float scaleZ) {
		// Android Matrix calls post-multiply, so a vertex is rotated about Z, then Y, then X, then
		// scaled, then translated.
		Matrix.setIdentityM(mMMatrix, 0);
		Matrix.translateM(mMMatrix, 0, translateX, translateY, translateZ);
		Matrix.scaleM(mMMatrix, 0, scaleX, scaleY, scaleZ);
		rotateMatrix(mMMatrix, 0, rotateX, 1.0f, 0.0f, 0.0f);
		rotateMatrix(mMMatrix, 0, rotateY, 0.0f, 1.0f, 0.0f);
		rotateMatrix(mMMatrix, 0, rotateZ, 0.0f, 0.0f, 1.0f);
		// mMVPMatrix ends as projection times view times model, so the view and projection
		// matrices must be set before this call.
		Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
	}

	protected void rotateMatrix(float[] m, int offset, float angle, float x, float y, float z) {
		Matrix.rotateM(m, offset, angle, x, y, z);
	}

	/**
	 * A perspective projection; fov is the vertical field of view in degrees.
	 */
	protected void setFOV(float[] matrix, float fov, float aspect, float zNear, float zFar) {
		// aspect is width over height, and zNear must be above 0 for a valid perspective.
		Matrix.perspectiveM(matrix, 0, fov, aspect, zNear, zFar);
	}

	protected void bindBuffers(FullModel model) {
		model.bindBuffers();
	}

	/**
	 * Binds the texture to the unit and points the sampler uniform at that unit.
	 */
	public void setTexture2D(int unit, int textureId, int uniformLocation) {
		// unit is a 0-based index added to GL_TEXTURE0. glUniform1i writes to the program in use,
		// so call this after the shader's use().
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glUniform1i(uniformLocation, unit);
	}

	protected void unloadTexture(int textureId) {
		// glDeleteTextures ignores the name 0, so unloading a texture that loaded as 0 does
		// nothing.
		int[] textures = { textureId };
		GLES20.glDeleteTextures(1, textures, 0);
	}

	public void checkGlError(String op) {
		FullModel.checkGlError(op);
	}

	/**
	 * These return the renderer's own arrays, not copies. Writing to one changes the renderer's
	 * state, and the next calculateMVPMatrix overwrites the MVP matrix.
	 */
	public float[] getMVPMatrix() {
		return mMVPMatrix;
	}

	public float[] getViewMatrix() {
		return mVMatrix;
	}

	public float[] getProjectionMatrix() {
		return mProjMatrix;
	}

	public float[] getOrthoMatrix() {
		return mOrthoMatrix;
	}
}
