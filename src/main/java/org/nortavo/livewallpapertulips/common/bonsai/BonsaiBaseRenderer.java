/*
 * Renders a potted bonsai tree scene as an OpenGL ES 2.0 wallpaper. loadGLData fills the model and
 * texture fields from asset paths, most of them keyed by currentTreeName. Each onDrawFrame decays
 * or holds a yaw impulse, advances angleYaw and the camera timer, then runs drawObjects, which
 * calls prepareDrawObjects and then performDrawObjects. That pass clears the screen, sets the view
 * and projection matrices and calls drawSceneObjects. Every model is drawn by one of four helpers
 * that map its interleaved half- or full-float vertex layout to shader attributes, build
 * mMVPMatrix through calculateMVPMatrix and issue an indexed draw. changeSpeed starts a spin, and
 * onSurfaceChanged resets the frame timing the spin depends on.
 */
package org.nortavo.livewallpapertulips.common.bonsai;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.DiffuseShader;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.LightmapGroundShader;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.LightmapShader;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.LightmapVertexAlphaShader;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.VertexLitLeavesShader;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.VertexLitShader;

/**
 * Bonsai tree live wallpaper renderer.
 */
public class BonsaiBaseRenderer extends BaseRenderer {
	
	/**
	 * Period given to the camera RotatingTimer, multiplied by speedMultiplier in the constructor,
	 * so it stays 120000 while the multiplier is 1.
	 */
	protected static final long CAMERA_TIMER_PERIOD = 120000;
	
	/**
	 * Multiplier on the base field-of-view angles in setCameraFOV (50 landscape, 60 portrait), so
	 * 1.0 leaves them unchanged.
	 */
	protected static final float FOV_NORMAL = 1.0f;
	
	// Model data
	//
	protected FullModel fmTrunk1;
	protected FullModel fmTrunk2;
	protected FullModel fmLeaves;
	protected FullModel fmSky;
	protected FullModel fmGroundOpaque;
	protected FullModel fmPlantGround;
	protected FullModel fmPot;
	protected FullModel fmGroundTransparent;

	// GL Textures handlers
	//
	protected int trunk1Texture;
	protected int trunk2Texture;
	protected int leavesDiffuse;
	protected int leavesAlpha;
	protected int groundDiffuse;
	protected int groundLM;
	protected int plantLM;
	protected int potDiffuse;
	protected int plantGroundDiffuse;

	// Shader globals
	//
	protected DiffuseShader shaderDiffuse;
	protected LightmapShader shaderLightmap;
	protected LightmapVertexAlphaShader shaderLightmapVertexAlpha;
	protected LightmapGroundShader shaderLightmapGround;
	protected VertexLitShader shaderVertexLit;
	protected VertexLitLeavesShader shaderVertexLitLeaves;

	// Animation parameters
	//
	protected float speedMultiplier = 1;
	/**
	 * When true, the next onSurfaceCreated or loadGLData calls clearCache and then sets this back
	 * to false, so each request clears the cache once.
	 */
	protected Boolean bCleanUpCache = false;

	/**
	 * Prefix for the tree-specific assets, e.g. "models/plant1_trunk1" and
	 * "textures/etc1/plant1_pot1_lm.pkm"; the sky and flat ground models are shared by all trees.
	 */
	protected String currentTreeName = "plant1";
	
	// Camera animation
	//
	protected RotatingTimer timerCamera;
	
	// Rotation state variables
	//
	private boolean bAutoRotate = false;
	/**
	 * Impulse magnitudes are divided by this: at 1.0 the sustained auto-rotation impulse is ±1 and
	 * changeSpeed sets ±10.
	 */
	private float autoRotationSpeed = 1.0f;
	/**
	 * Gates changeSpeed; while false, speed changes leave rotationImpulse untouched.
	 */
	private Boolean bRotationImpulse = true;
	
	/**
	 * Signed yaw speed factor read by onDrawFrame: exactly ±1 is held, any other value decays each
	 * frame and is clamped to ±30.
	 */
	private float rotationImpulse;
	
	public BonsaiBaseRenderer(Context context, IWallpaper wallpaper) {
		super(context, wallpaper);
		
		// The period is fixed here from speedMultiplier's initial value, so later changes to the
		// field do not reach this timer.
		timerCamera = new RotatingTimer(speedMultiplier * CAMERA_TIMER_PERIOD);
	}

	@Override
	protected void createShaders() {
		shaderDiffuse = new DiffuseShader();
		shaderLightmap = new LightmapShader();
		shaderLightmapVertexAlpha = new LightmapVertexAlphaShader();
		shaderLightmapGround = new LightmapGroundShader();
		shaderVertexLit = new VertexLitShader();
		shaderVertexLitLeaves = new VertexLitLeavesShader();
	}
	
	@Override
	protected void clearCache() {
		super.clearCache();

		// Asks the VM to collect objects released by the base cache clear; the request is only a
		// hint.
		System.gc();
	}
	
	/**
	 * Intentionally empty: models and textures are loaded together in loadGLData instead.
	 */
	@Override
	protected void loadModels() {
	}
	
	@Override
	protected void loadTextures() {		

	}

	@Override
	protected void loadGLData() {
		long start = getSystemTime();

		// Clearing runs before any reload so the old cached data is released before new buffers
		// are created.
		if (bCleanUpCache) {
			clearCache();

			bCleanUpCache = false;

			// Try to trigger VM cleanup
			System.gc();
			
		}
		
		// The half-float overloads yield models whose hasHalfFloats() is true, and the draw
		// helpers use that flag to pick the smaller strides.
		if(bVertexHalfFloat) {
			// Load models with half float vertex data
			fmTrunk1 = FullModel.loadModel(fmTrunk1, mWallpaper.getContext(), "models/"+currentTreeName+"_trunk1", true);
			fmTrunk2 = FullModel.loadModel(fmTrunk2, mWallpaper.getContext(), "models/"+currentTreeName+"_trunk2", true);
			fmLeaves = FullModel.loadModel(fmLeaves, mWallpaper.getContext(), "models/"+currentTreeName+"_leaves", true);
			fmSky = FullModel.loadModel(fmSky, mWallpaper.getContext(), "models/sky", true);
			fmGroundOpaque = FullModel.loadModel(fmGroundOpaque, mWallpaper.getContext(), "models/ground_flat_opaque_diffuse", true);
			fmPlantGround = FullModel.loadModel(fmPlantGround, mWallpaper.getContext(), "models/"+currentTreeName+"_ground_diffuse", true);
			fmPot = FullModel.loadModel(fmPot, mWallpaper.getContext(), "models/"+currentTreeName+"_pot_diffuse", true);
			fmGroundTransparent = FullModel.loadModel(fmGroundTransparent, mWallpaper.getContext(), "models/ground_flat_transparent-vttr", true);
		} else {
			// Load models with full float vertex data
			fmTrunk1 = FullModel.loadModel(fmTrunk1, mWallpaper.getContext(), "models/"+currentTreeName+"_trunk1");
			fmTrunk2 = FullModel.loadModel(fmTrunk2, mWallpaper.getContext(), "models/"+currentTreeName+"_trunk2");
			fmLeaves = FullModel.loadModel(fmLeaves, mWallpaper.getContext(), "models/"+currentTreeName+"_leaves");
			fmSky = FullModel.loadModel(fmSky, mWallpaper.getContext(), "models/sky");
			fmGroundOpaque = FullModel.loadModel(fmGroundOpaque, mWallpaper.getContext(), "models/ground_flat_opaque_diffuse");
			fmPlantGround = FullModel.loadModel(fmPlantGround, mWallpaper.getContext(), "models/"+currentTreeName+"_ground_diffuse");
			fmPot = FullModel.loadModel(fmPot, mWallpaper.getContext(), "models/"+currentTreeName+"_pot_diffuse");
			fmGroundTransparent = FullModel.loadModel(fmGroundTransparent, mWallpaper.getContext(), "models/ground_flat_transparent-vttr");
		}
		
		// Load textures
		//
		trunk1Texture = getGLLoader().loadETC1Texture("textures/etc1/bark01.pkm");
		trunk2Texture = getGLLoader().loadETC1Texture("textures/etc1/wood_dead01.pkm");
		leavesDiffuse = getGLLoader().loadETC1Texture("textures/etc1/needle-leaves-diffuse.pkm");
		// ETC1 has no alpha channel, so leaf transparency comes from a separate PNG bound to
		// texture unit 1 in drawSceneObjects.
		leavesAlpha = getGLLoader().loadTextureNonPremultiplied("textures/needle-leaves-alpha.png", false, false, false);
		groundDiffuse = getGLLoader().loadETC1Texture("textures/etc1/sand5.pkm");
		groundLM = getGLLoader().loadETC1Texture("textures/etc1/lm_ground_flat_pot1.pkm");
		plantLM = getGLLoader().loadETC1Texture("textures/etc1/"+currentTreeName+"_pot1_lm.pkm");
		potDiffuse = getGLLoader().loadETC1Texture("textures/etc1/005_pot.pkm");
		plantGroundDiffuse = getGLLoader().loadETC1Texture("textures/etc1/005_ground.pkm");

		// Logs how long the whole model and texture load took.
		if(bDebug) Log.d(TAG, ":" + (getSystemTime() - start) + " ms.");
		
		// Reports any GL error left by the uploads above under this tag.
		checkGlError("loadGLData");
	}

	/**
	 * Empty override: this class releases no GL objects here.
	 */
	@Override
	public void freeGLResources() {
	}
	
	@Override
	public void onDrawFrame(GL10 gl) { 
		long now = getSystemTime();

		// An impulse of exactly ±1 is a sustained auto-rotation and skips decay. Other values
		// shrink by (1 - dt/600) per frame; at dt=16 the factor is about 0.973, so an impulse of
		// 10 takes about 85 frames to fall below 1.
		if(rotationImpulse == 1 || rotationImpulse == -1) {
			// Rotation in progress
		} else {
			rotationImpulse *= (1-(System.currentTimeMillis() - lastFrameTime) / 600.0f);
		
			// Check if rotation has to be proceeded automatically
			if(Math.abs(rotationImpulse) < (1/autoRotationSpeed)) {
				if(bAutoRotate) {
					if(rotationImpulse < 0) {
						rotationImpulse = -1/autoRotationSpeed;

					} else {
						rotationImpulse = 1/autoRotationSpeed;
					}
				} else {
					rotationImpulse = 0;
				}
			}
		}
		
		// Limits the spin so yaw cannot run faster than 30 units of impulse.
		if(Math.abs(rotationImpulse) > 30) {
			if(rotationImpulse < 0) {
				rotationImpulse = - 30;
			} else {
				rotationImpulse = 30;
			}
		}
		
		// Yaw advances by dt/350 × impulse degrees. For example, dt=16 with impulse 1 gives about
		// 0.046° per frame (about 2.9°/s), and impulse 30 gives about 86°/s.
		angleYaw += (System.currentTimeMillis() - lastFrameTime) / 350.0f * rotationImpulse;
		// Keeps the angle within (-360, 360); Java's % keeps the sign, so negative spins stay
		// negative.
		angleYaw %= 360;
		
		// Timers advance before drawing so the frame renders their current state.
		updateTimers(now, lastFrameTime);
		
		drawObjects();
		
		framesCount++;
		if(bDebug) {
			if(framesCount%100 == 0) {
				// Average fps since onSurfaceChanged reset the counters: 100 frames over 2000 ms
				// gives 50.
				fps = (framesCount * 1000) / (getSystemTime() - startTimeMillis);
				Log.d(TAG, "fps: "+fps);
			}
		}
		
		// Stored last so the next frame's decay and yaw deltas measure from this frame.
		lastFrameTime = now;
	}

	/**
	 * Hook for subclasses with more timers; they should still advance timerCamera.
	 */
	protected void updateTimers(long now, long lastFrameTime) {
		timerCamera.iterate(now, lastFrameTime);
	}
	
	@Override
	protected void drawObjects() {
		// Takes its own timestamp, separate from the one onDrawFrame used for timers.
		long now = getSystemTime();
		
		prepareDrawObjects(now);
		
		performDrawObjects(now);
	}

	/**
	 * Home-screen scrolling is ignored; only angleYaw turns the view.
	 */
	@Override
	public void setXOffset(float xOffset) {
		// Do nothing
	}
	
	@Override
	protected void positionCamera() {
		// The eye is at (50, 0, 25) looking toward (1, 0, 15) with Z up. The view is then rotated
		// by angleYaw about Z, so the scene spins around its vertical axis.
		Matrix.setLookAtM(mVMatrix, 0,
				50.0f, 0.0f, 25.0f,
				1.0f, 0.0f, 15.0f,
				0.0f, 0.0f, 1.0f);

		rotateMatrix(mVMatrix, 0, angleYaw, 0.0f, 0.0f, 1.0f);
	}
	
	/**
	 * Empty hook that runs before the main pass each frame.
	 */
	protected void prepareDrawObjects(long now) {

	}

	protected void performDrawObjects(long now) {
		// Targets the default framebuffer, the screen, with a full-size viewport.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

		GLES20.glViewport(0, 0, screenWidth, screenHeight);
		
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glViewport(0, 0, screenWidth, screenHeight);

		GLES20.glClearColor(0.f, 1.f, 0.f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	
		// drawSceneObjects relies on this starting state: blending off and back faces culled.
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glCullFace(GLES20.GL_BACK);
		
		// Both matrices are rebuilt every frame before drawing because every draw helper reads
		// mVMatrix and mProjMatrix.
		positionCamera();
		setFOV();
		
		drawSceneObjects(now);
	}

	protected void setFOV() {
		setFOV(screenWidth, screenHeight);
	}

	protected void setFOV(int screenWidth, int screenHeight) {
		setCameraFOV(FOV_NORMAL, screenWidth, screenHeight);
	}

	/**
	 * Uses a field of view of 50×fFOV in landscape or 60×fFOV in portrait, with near plane 30 and
	 * far plane 10000. For example, 1080×1920 gives ratio 0.5625 and 60°.
	 */
	protected void setCameraFOV(float fFOV, int screenWidth, int screenHeight) {
		float ratio;
		
		if(this.screenHeight > 0)
			ratio = (float)screenWidth / screenHeight;
		else
			ratio = 1;

		if(screenWidth >= screenHeight) {
			setFOV(mProjMatrix, fFOV * 50.f, ratio, 30, 10000);
		} else {
			setFOV(mProjMatrix, fFOV * 60.f, ratio, 30, 10000);

		}
	}

	/**
	 * Opaque geometry is drawn first and the transparent ground last, so its blend combines with
	 * what is already drawn. Leaves are drawn with culling off so both sides of each leaf show.
	 */
	protected void drawSceneObjects(long now) {
		GLES20.glDisable(GLES20.GL_CULL_FACE);

		// Tree leaves
		//
		shaderVertexLitLeaves.use();
		setTexture2D(0, leavesDiffuse, shaderVertexLitLeaves.getBaseMap());
		setTexture2D(1, leavesAlpha, shaderVertexLitLeaves.getAlphaMap());

		// The same ambient and diffuse colours are set on each shader program, since uniforms
		// belong to a program. The light direction has each component at 1/√3, a unit vector, and
		// w=0 marks it as a direction.
		GLES20.glUniform4f(shaderVertexLitLeaves.getAmbient(), 0.80784315f, 0.80784315f, 0.8039216f, 1.0f);
		GLES20.glUniform4f(shaderVertexLitLeaves.getDiffuse(), 0.4117647f, 0.49019608f, 0.59607846f, 1.0f);
		GLES20.glUniform4f(shaderVertexLitLeaves.getLightDir(), 0.57735f, -0.57735f, -0.57735f, 0.0f);

		drawVertexLitVBOTranslatedRotatedScaled(shaderVertexLitLeaves, fmLeaves, 0, 0, 0, 0, 0, 0, 1, 1, 1);

		// Culling is turned back on for the closed meshes that follow.
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glCullFace(GLES20.GL_BACK);

		shaderVertexLit.use();
		setTexture2D(0, trunk1Texture, shaderVertexLit.getBaseMap());
		GLES20.glUniform4f(shaderVertexLit.getAmbient(), 0.80784315f, 0.80784315f, 0.8039216f, 1.0f);
		GLES20.glUniform4f(shaderVertexLit.getDiffuse(), 0.4117647f, 0.49019608f, 0.59607846f, 1.0f);
		GLES20.glUniform4f(shaderVertexLit.getLightDir(), 0.57735f, -0.57735f, -0.57735f, 0.0f);
		drawVertexLitVBOTranslatedRotatedScaled(shaderVertexLit, fmTrunk1, 0, 0, 0, 0, 0, 0, 1, 1, 1);

		// Trunk
		//
		setTexture2D(0, trunk2Texture, shaderVertexLit.getBaseMap());
		// Reuses the shader and its lighting uniforms and only rebinds unit 0 to the dead-wood
		// texture.
		drawVertexLitVBOTranslatedRotatedScaled(shaderVertexLit, fmTrunk2, 0, 0, 0, 0, 0, 0, 1, 1, 1);

		shaderLightmap.use();
		GLES20.glUniform4f(shaderLightmap.getAmbient(), 0.80784315f, 0.80784315f, 0.8039216f, 1.0f);
		GLES20.glUniform4f(shaderLightmap.getDiffuse(), 0.4117647f, 0.49019608f, 0.59607846f, 1.0f);

		// PlantGround
		//
		setTexture2D(0, plantGroundDiffuse, shaderLightmap.getBaseMap());
		// The plant lightmap on unit 1 stays bound for the pot below, which only swaps its base
		// map.
		setTexture2D(1, plantLM, shaderLightmap.getLightMap());
		drawLMVBOTranslatedRotatedScaled(shaderLightmap, fmPlantGround, 0, 0, 0, 0, 0, 0, 1, 1, 1);

		// Pot
		//
		setTexture2D(0, potDiffuse, shaderLightmap.getBaseMap());
		drawLMVBOTranslatedRotatedScaled(shaderLightmap, fmPot, 0, 0, 0, 0, 0, 0, 1, 1, 1);

		// Ground
		//
		setTexture2D(0, groundDiffuse, shaderLightmap.getBaseMap());
		// The ground swaps both units, using its own diffuse texture and lightmap.
		setTexture2D(1, groundLM, shaderLightmap.getLightMap());
		drawLMVBOTranslatedRotatedScaled(shaderLightmap, fmGroundOpaque, 0, 0, 0, 0, 0, 0, 1, 1, 1);
		
		// Sky box
		//
		shaderDiffuse.use();
		
		setTexture2D(0, groundDiffuse, shaderDiffuse.getSTexture());
		drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse, fmSky, 0, 0, 0, 0, 0, 0, 1, 1, 1);
		
		// Depth testing still hides the transparent ground behind opaque objects, but it writes no
		// depth.
		GLES20.glDepthMask(false);
		
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// Transparent ground
		//
		shaderLightmapVertexAlpha.use();
		GLES20.glUniform4f(shaderLightmapVertexAlpha.getAmbient(), 0.80784315f, 0.80784315f, 0.8039216f, 1.0f);
		GLES20.glUniform4f(shaderLightmapVertexAlpha.getDiffuse(), 0.4117647f, 0.49019608f, 0.59607846f, 1.0f);

		setTexture2D(0, groundDiffuse, shaderLightmapVertexAlpha.getBaseMap());
		setTexture2D(1, groundLM, shaderLightmapVertexAlpha.getLightMap());
		drawLMAlphaVBOTranslatedRotatedScaled(shaderLightmapVertexAlpha, fmGroundTransparent, 0, 0, 0, 0, 0, 0, 1, 1, 1);

		// Depth writes must be re-enabled because glClear skips the depth buffer while the mask is
		// false, which would break the next frame.
		GLES20.glDepthMask(true);
		
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	/**
	 * Vertex layout, half floats: position as 3 floats (12 bytes), UV as 2 halves at byte 12,
	 * normal as 3 halves at byte 16, stride 22. Full floats: UV at byte 12, normal at byte 20,
	 * stride 32. This helper also uploads mVMatrix to the shader, which the other helpers do not.
	 */
	protected void drawVertexLitVBOTranslatedRotatedScaled(VertexLitShader shader, FullModel fm, float translateX, float translateY, float translateZ, float rotateX, float rotateY, float rotateZ, float scaleX, float scaleY, float scaleZ) {
		bindBuffers(fm); 
		
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
		GLES20.glEnableVertexAttribArray(shader.getRm_Normal());
		
		if(fm.hasHalfFloats()) {
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false,
					22, 0);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GL_HALF_FLOAT_OES, false,
					22, 12);
			GLES20.glVertexAttribPointer(shader.getRm_Normal(), 3, GL_HALF_FLOAT_OES, false,
					22, 16);
		} else {
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false,
					32, 0);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false,
					32, 12);
			GLES20.glVertexAttribPointer(shader.getRm_Normal(), 3, GLES20.GL_FLOAT, false,
					32, 20);
		}
		
		calculateMVPMatrix(translateX, translateY, translateZ, rotateX, rotateY, rotateZ, scaleX, scaleY, scaleZ);
		
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(shader.getView_matrix(), 1, false, mVMatrix, 0);

		// Passes three times getNumIndeces(), so that value counts triangles; the 16-bit indices
		// limit a model to 65536 addressable vertices.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		checkGlError("glDrawElements");
	}
	
	/**
	 * Half-float layout: position 12 bytes, diffuse UV at byte 12, lightmap UV at byte 16, stride
	 * 20. Full-float layout: the UVs sit at bytes 12 and 20, stride 28.
	 */
	protected void drawLMVBOTranslatedRotatedScaled(LightmapShader shader, FullModel fm, float translateX, float translateY, float translateZ, float rotateX, float rotateY, float rotateZ, float scaleX, float scaleY, float scaleZ) {
		bindBuffers(fm); 
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoordDiffuse());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoordLm());
		
		if(fm.hasHalfFloats()) {
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false,
					20, 0);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoordDiffuse(), 2, GL_HALF_FLOAT_OES, false,
					20, 12);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoordLm(), 2, GL_HALF_FLOAT_OES, false,
					20, 16);
		} else {
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false,
					28, 0);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoordDiffuse(), 2, GLES20.GL_FLOAT, false,
					28, 12);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoordLm(), 2, GLES20.GL_FLOAT, false,
					28, 20);
		}
		
		calculateMVPMatrix(translateX, translateY, translateZ, rotateX, rotateY, rotateZ, scaleX, scaleY, scaleZ);
		
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		checkGlError("glDrawElements");
	}
	
	/**
	 * Adds one AO value per vertex. In half-float models it is a normalized unsigned byte at byte
	 * 20 (stride 21), so 255 reads as 1.0 and 128 as about 0.5. In full-float models it is a float
	 * at byte 28 (stride 32).
	 */
	protected void drawLMAlphaVBOTranslatedRotatedScaled(LightmapVertexAlphaShader shader, FullModel fm, float translateX, float translateY, float translateZ, float rotateX, float rotateY, float rotateZ, float scaleX, float scaleY, float scaleZ) {
		bindBuffers(fm); 
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoordDiffuse());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoordLm());
		GLES20.glEnableVertexAttribArray(shader.getRm_AO());
		
		if(fm.hasHalfFloats()) {
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false,
					21, 0);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoordDiffuse(), 2, GL_HALF_FLOAT_OES, false,
					21, 12);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoordLm(), 2, GL_HALF_FLOAT_OES, false,
					21, 16);
			GLES20.glVertexAttribPointer(shader.getRm_AO(), 1, GLES20.GL_UNSIGNED_BYTE, true,
					21, 20);
		} else {
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false,
					32, 0);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoordDiffuse(), 2, GLES20.GL_FLOAT, false,
					32, 12);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoordLm(), 2, GLES20.GL_FLOAT, false,
					32, 20);
			GLES20.glVertexAttribPointer(shader.getRm_AO(), 1, GLES20.GL_FLOAT, false,
					32, 28);
		}
		
		calculateMVPMatrix(translateX, translateY, translateZ, rotateX, rotateY, rotateZ, scaleX, scaleY, scaleZ);
		
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		checkGlError("glDrawElements");
	}
	
	/**
	 * Half-float layout: position plus UV at byte 12, stride 16. Full-float layout: stride 20.
	 */
	protected void drawDiffuseVBOTranslatedRotatedScaled(DiffuseShader shader, FullModel fm, float translateX, float translateY, float translateZ, float rotateX, float rotateY, float rotateZ, float scaleX, float scaleY, float scaleZ) {
		bindBuffers(fm); 
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
		
		if(fm.hasHalfFloats()) {
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false,
					16, 0);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GL_HALF_FLOAT_OES, false,
					16, 12);
		} else {
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false,
					20, 0);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false,
					20, 12);
		}
		
		calculateMVPMatrix(translateX, translateY, translateZ, rotateX, rotateY, rotateZ, scaleX, scaleY, scaleZ);
		
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		checkGlError("glDrawElements");
	}

	/**
	 * The first two rotations are by 0° and leave the identity unchanged. translateM and scaleM
	 * post-multiply, so scale acts on vertices before translation. The result is MVP = projection
	 * × view × model, and with the zero offsets and unit scale used by every caller the model
	 * matrix stays identity.
	 */
	public void calculateMVPMatrix(float translateX, float translateY, float translateZ, float rotateX, float rotateY, float rotateZ, float scaleX, float scaleY, float scaleZ) {
		// Compose full transformation matrix
		//
		Matrix.setIdentityM(mMMatrix, 0);
		Matrix.setRotateM(mMMatrix, 0, 0, 1, 0, 0);

		rotateMatrix(mMMatrix, 0, 0.0f, 0.0f, 1.0f, 0.0f);
		
		Matrix.translateM(mMMatrix, 0, translateX, translateY, translateZ);
		Matrix.scaleM(mMMatrix, 0, scaleX, scaleY, scaleZ);
		
		rotateMatrix(mMMatrix, 0, rotateX, 1.0f, 0.0f, 0.0f);
		rotateMatrix(mMMatrix, 0, rotateY, 0.0f, 1.0f, 0.0f);
		rotateMatrix(mMMatrix, 0, rotateZ, 0.0f, 0.0f, 1.0f);
		
		Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Runs the base setup first, then resets the fps counters so the average restarts from
		// this surface.
		super.onSurfaceChanged(gl, width, height);
		
		startTimeMillis = getSystemTime();
		framesCount = 0;
		
		float ratio = 1;
		if(height > 0)
			ratio = (float) width / height;

		// Builds a 25° or 40° projection with near plane 20 and far plane 1000. performDrawObjects
		// replaces it every frame through setFOV.
		if(width >= height) {
			setFOV(mProjMatrix, 25.f, ratio, 20, 1000);
		} else {
			setFOV(mProjMatrix, 40.f, ratio, 20, 1000);
		}
		
		GLES20.glClearColor(0, 0, 0, 1);

		// Stored for setFOV and the viewport calls in performDrawObjects.
		screenWidth = width;
		screenHeight = height;
		
		// Resets the frame clock so the first frame's decay and yaw step use a small delta rather
		// than the time spent before the surface existed.
		lastFrameTime = getSystemTime();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		
		// Honours a pending cache clear as soon as a new GL surface exists.
		if (bCleanUpCache) {
			clearCache();
			
			bCleanUpCache = false;
		} 
	}
	
	/**
	 * Only the sign of speed is used, and 0 counts as positive. The impulse becomes
	 * ±10/autoRotationSpeed, e.g. 10 at speed 1, and onDrawFrame then decays it back toward the
	 * sustained or stopped state.
	 */
	public void changeSpeed(float speed) {
		if(bRotationImpulse) {
			if(speed < 0) {
				rotationImpulse = - 10 / autoRotationSpeed;
			} else {
				rotationImpulse = 10 / autoRotationSpeed;
			}
		}
	}

}
