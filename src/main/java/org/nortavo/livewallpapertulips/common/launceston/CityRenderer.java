/*
 * Renders the city wallpaper frame by frame. The constructor sets up the timers and picks a first
 * random camera flight. loadGLData loads every tile model, a texture format chosen from the GLES
 * level, and the car assets. Each onDrawFrame advances the timers, then clears the screen, places
 * the camera, sets the projection and draws tiles, skirt, cars and the optional clock. The timers
 * are the shared animation state: a wrap of timerRandomCamera starts a new flight, timerCars
 * places the cars on their splines, and timerDropCamera drives the tap-driven camera height
 * change.
 */
package org.nortavo.livewallpapertulips.common.launceston;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.content.pm.PackageManager;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.nortavo.livewallpapertulips.common.AppBuildVariant;
import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.DateTimeOverlay;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.FullscreenOverlay;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.MathUtils;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.Spline3D;
import org.nortavo.livewallpapertulips.common.bonsai.CameraMode;
import org.nortavo.livewallpapertulips.common.launceston.shaders.CarShader;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;
import org.nortavo.livewallpapertulips.common.shaders.VertexVignetteShader;
import org.nortavo.livewallpapertulips.common.utils.BoundingBoxVisibility;
import org.nortavo.livewallpapertulips.common.utils.ValueRange;

/**
 * Renders a live-wallpaper city scene: 16 terrain tiles with mirrored skirt copies around them,
 * cars moving along four splines, and an optional clock overlay. The camera is either orbiting
 * (Rotating) or flying between two random points (RandomPositions), and a tap can temporarily lower it.
 */
public class CityRenderer extends BaseRenderer implements RendererWithExposedMethods {

	/**
	 * Tile model and texture file names are built from indices 0 to 15 of this count, and
	 * drawTerrainSkirt uses fixed indices up to 15, so changing it needs matching assets and skirt
	 * indices.
	 */
	private static final int TILES_COUNT = 16;
	private static final float FOV_LANDSCAPE = 33f;
	private static final float FOV_PORTRAIT = 40f;
    /**
     * setCameraFOV uses these planes on every frame, so they replace the 20/11000 planes that
     * onSurfaceChanged sets.
     */
    private static final float Z_NEAR = 2000f;
    private static final float Z_FAR = 1000000;
    private static final float AREA_SIZE = 81500;
    /**
     * angleYaw grows by elapsed milliseconds / 150 / speedMultiplier; a 15 ms frame at speed 1
     * adds 0.1.
     */
    private static final float YAW_COEFF_NORMAL = 150;
    /**
     * Period of the non-looping dip timer; the false argument is passed so it stops at 1 instead
     * of wrapping.
     */
    private static final float DROP_CAMERA_SPEED = 130f;
	protected static final float FOV_NORMAL = 1f;
	protected static final long CAMERA_TIMER_PERIOD = 120000L;
    protected static final long RANDOM_CAMERA_TIMER_PERIOD = 9000L;
	protected static final long TIMER_CARS_PERIOD = 70000;
	private AppBuildVariant buildVariant;
    protected CarShader shaderCar;
    protected DiffuseShader shaderDiffuse;
    protected VertexVignetteShader shaderVertexVignette;
    protected FullModel fmVignette;
    protected FullModel fmCar;
    protected FullModel[] tiles = new FullModel[TILES_COUNT];
    protected Boolean bCleanUpCache = false;
    protected float speedMultiplier = 1f;
	private float autoRotationSpeed = 1;
	/**
	 * changeSpeed stores plus or minus ten times autoRotationSpeed here.
	 */
	private float rotationImpulse;
	private Boolean bRotationImpulse = true;
    /**
     * Consumed once by loadGLData; setResetScene sets it together with bReloadScene.
     */
    private boolean bResetScene = false;
    private Boolean bReloadScene = false;
    /**
     * Offset added to the eye height (and a third of it to the look-at height) when the dip is
     * fully applied.
     */
    private float cameraDipHeight = 1300;
    /**
     * 1 while the offset ramps up, -1 while it ramps back down, 0 when idle.
     */
    private float cameraDipDirection = 0f;
    /**
     * Remembers a tap release that arrived while the offset was still ramping up, so getHeightDiff
     * can reverse once the ramp ends.
     */
    private boolean isTapUp = false;
	
	private boolean isInteractiveTouch = false;
	/**
	 * Takes bRotationImpulse's value at construction, so the vignette starts enabled.
	 */
	private Boolean bDrawVignette = bRotationImpulse;
    private Boolean bClock = false;
	
    /**
     * Horizontal orbit radius range for Rotating mode, blended with the same factor as
     * cameraHeights.
     */
    private ValueRange<Float> cameraDistances = new ValueRange<Float>(){{
	    min=3000f;
	    max=6000f;
    }};
    
    private ValueRange<Float> cameraHeights = new ValueRange<Float>(){{
    	min = 25000f;
    	max = 29000f;
    }};
    
    private Point3D cameraTarget = new Point3D(0,0,0);
	private Point3D cameraPos = new Point3D();

	/**
	 * Subtracted from tile and car positions so the city is drawn around the world origin.
	 */
	private Point3D tilesCenter = new Point3D(808.463f, -54725.406f, 0.f);
	private CameraMode cameraMode = CameraMode.RandomPositions;

	private Point3D randomCameraLookat = new Point3D(0, 0, 0);
	private Point3D randomCameraEye = new Point3D(0, 0, 0);
	/**
	 * Start and end of the current random flight; randomCameraEye holds the interpolated eye
	 * between them.
	 */
	private Point3D randomCameraEye1 = new Point3D(0, 0, 0);
	private Point3D randomCameraEye2 = new Point3D(0, 0, 0);
	private boolean bCars = true;

	protected RotatingTimer timerCamera;
    private RotatingTimer timerDropCamera;
	private RotatingTimer timerRandomCamera;
    private RotatingTimer timerCars;

	private DateTimeOverlay dateTimeOverlay;
	private FullscreenOverlay fullscreenOverlay;
	private BoundingBoxVisibility bboxVisibility;
	
	/**
	 * Timer periods are fixed here with the speedMultiplier of that moment (1), so later setSpeed
	 * calls do not change them.
	 */
	public CityRenderer(Context context, IWallpaper wallpaper) {
	    super(context, wallpaper);
	    fillBuildVersion();
	    bDebug = false;
	    timerCamera = new RotatingTimer(speedMultiplier * CAMERA_TIMER_PERIOD);
        timerDropCamera = new RotatingTimer(DROP_CAMERA_SPEED, false);
		// The dip timer starts at 1, the finished state that tapDown and tapUp require before
		// starting a new movement.
		timerDropCamera.setTimer(1);
	    timerRandomCamera = new RotatingTimer(speedMultiplier * RANDOM_CAMERA_TIMER_PERIOD);
	    timerCars = new RotatingTimer(TIMER_CARS_PERIOD);
		
	    dateTimeOverlay = new DateTimeOverlay(this);
		fullscreenOverlay = new FullscreenOverlay(this);
		bboxVisibility = new BoundingBoxVisibility(this);
		
	    // Picks the endpoints now so the first frame already has a valid flight.
	    randomizeCamera();
    }
	
	@Override
	protected void createShaders() {
	    shaderDiffuse = new DiffuseShader();
	    shaderCar = new CarShader();
	    shaderVertexVignette = new VertexVignetteShader();
	}
	
	@Override
	protected void clearCache() {
	    super.clearCache();
	    System.gc();
	}
	
	@Override
	public void freeGLResources() {
	}
	
	@Override
	protected void loadModels() {
	}
	
	@Override
	protected void loadTextures() {
	}

	@Override
	protected void loadGLData() {
        if (bResetScene) {
        	clearCache();
            System.gc();
            bResetScene = false;
        }
        
	    for (int i=0;i<TILES_COUNT;i++) {
	        // Selects the es3 or es20 model folder for tile i, for example models/es3/tile_4.
	        final String name = "models/"+(isES3()?"es3":"es20")+"/tile_"+i;
	        // Passes the current array entry, which is null on the first load.
	        tiles[i] = FullModel.loadModel(tiles[i], mWallpaper.getContext(), name);
	        tiles[i].loadDataBoundingBox(mWallpaper.getContext());
	    }

	    // ASTC on ES 3.2, ETC2 RGB8 on ES 3.0, ETC1 otherwise; each branch expects its own folder
	    // and file extension.
	    if (isES32()) {
		    for (int i=0;i<TILES_COUNT;i++) {
		        tiles[i].setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/astc/tile_"+i+".astc"));
		    }
	    }
	    else if (isES30()) {
		    for (int i=0;i<TILES_COUNT;i++) {
		        tiles[i].setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/tile_"+i+".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
		    }
	    }
	    else {
		    for (int i=0;i<TILES_COUNT;i++) {
		        tiles[i].setDiffuseID(getGLLoader().loadETC1Texture("textures/etc1/tile_"+i+".pkm"));
		    }
	    }
	
	    fmVignette = new FullModel(mWallpaper.getContext(), "models/vignette-bottom-vntao");
	    
	    fmCar = new FullModel(mWallpaper.getContext(), "models/car");
	    // The car textures are always ETC1; the light map holds the shadow texture that
	    // drawCarShadow binds.
	    fmCar.setDiffuseID(getGLLoader().loadETC1Texture("textures/etc1/car.pkm"));
	    fmCar.setLightMapID(getGLLoader().loadETC1Texture("textures/etc1/shadow.pkm"));
	    
	    dateTimeOverlay.initialize();
	}

	/**
	 * The version name suffix selects the variant: "x.y.5" gives GLES32, "x.y.4" gives GLES30,
	 * anything else, including the empty name from a failed lookup, gives Generic.
	 */
	private void fillBuildVersion() {
		String versionName = getVersionName();
		if (versionName.endsWith(".5"))
			buildVariant = AppBuildVariant.GLES32;
		else if (versionName.endsWith(".4"))
			buildVariant = AppBuildVariant.GLES30;
		else
			buildVariant = AppBuildVariant.Generic;
	}

	@Override
    public void onDrawFrame(GL10 glUnused) {
		// Sampled once, so updateTimers measures the delta from lastFrameTime with a single value.
		long time = getSystemTime();
		
		// update timers & animation angles
        updateTimers(time, lastFrameTime);

        // draw scene and overlays
		drawObjects();
		
		framesCount++;

		if (bDebug && framesCount % 100==0) {
			// Average over the whole run since startTimeMillis; for example 300 frames in 5000 ms
			// gives 60.
			fps = (framesCount*1000)/(getSystemTime()-startTimeMillis);
			Log.d(TAG, "fps: "+fps);
		}
		
		// Stored after drawing, so the next frame's delta covers this frame's drawing time.
		lastFrameTime = time;
		
		syncFPS();
    }

	protected void updateTimers(long time, long pastTime) {
    	angleYaw += (time-pastTime)/YAW_COEFF_NORMAL/ speedMultiplier;

    	timerCamera.iterate(time, pastTime);
    	timerDropCamera.iterate(time, pastTime);
		timerCars.iterate(time, pastTime);
		
		// Reading the timer before and after iterate detects a wrap: if it drops, for example from
		// 0.98 to 0.03, a new flight begins. At speed 1 that happens every 9 seconds.
		float timer = timerRandomCamera.getTimer();
		timerRandomCamera.iterate(time, pastTime);
		
		if (timerRandomCamera.getTimer()<timer) {
			randomizeCamera();
		}
	}
	
	protected void prepareDrawObjects(long time) {
    }
	
	protected void performDrawObjects(long time) {
		// clear Screen and Depth Buffer
        glClearColor(0.55f, 0.54f, 0.53f, 1f);
		glBindFramebuffer(GL_FRAMEBUFFER, 0);
		glViewport(0, 0, screenWidth, screenHeight);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        
        // The view must be set before setFOV and drawing, because calculateMVPMatrix combines both
        // matrices for every draw.
        positionCamera(time);

        setFOV();

        drawSceneObjects(time);
	}

	protected void positionCamera(double time) {
    	if (cameraMode == CameraMode.Rotating) {
			positionCameraRotating(time);
        }
    	else if (cameraMode == CameraMode.RandomPositions) {
			positionCameraRandom(time);
        }
	}
    
	/**
	 * Linear interpolation by the timer fraction: with eye1.x 1000, eye2.x 5000 and the timer at
	 * 0.5, the eye x is 3000. The look-at point stays fixed during a flight. The height offset is
	 * added fully to the eye but only a third to the target, so the view tilts.
	 */
	private void positionCameraRandom(double time) {
		randomCameraEye.x = randomCameraEye1.x + (timerRandomCamera.getTimer()) * (randomCameraEye2.x - randomCameraEye1.x);
		randomCameraEye.y = randomCameraEye1.y + (timerRandomCamera.getTimer()) * (randomCameraEye2.y - randomCameraEye1.y);
		randomCameraEye.z = randomCameraEye1.z + (timerRandomCamera.getTimer()) * (randomCameraEye2.z - randomCameraEye1.z);

		float heightDiff = getHeightDiff();
		Matrix.setLookAtM(mVMatrix, 0, randomCameraEye.x, randomCameraEye.y, randomCameraEye.z + heightDiff,
										randomCameraLookat.x, randomCameraLookat.y, randomCameraLookat.z + heightDiff/3f, 0, 0, 1f);

	}

	/**
	 * One endpoint lies 3000–6000 from the look-at point and the other 15000–27000; the two are
	 * swapped half the time, so a flight moves either inward or outward. Both endpoints are
	 * 30000–45000 high.
	 */
	private void randomizeCamera() {
		final double angle1 = Math.random() * 2 * Math.PI;
		// Keeps the second endpoint within one radian either side of the first one's direction.
		double angle2 = angle1 + (Math.random()-0.5f)*2;
		double dist1 = Math.random() * 3000 + 3000;
		double dist2 = Math.random() * 12000 + 15000;
		if (Math.random() > 0.5f) {
			double t = dist1;
			dist1 = dist2;
			dist2 = t;
		}
		
		randomCameraEye1.x = (float) (Math.sin(angle1) * dist1);
		randomCameraEye1.y = (float) (Math.cos(angle1) * dist1);
		randomCameraEye1.z = (float) (Math.random() * 15000 + 30000);
		
		randomCameraEye2.x = (float) (Math.sin(angle2) * dist2);
		randomCameraEye2.y = (float) (Math.cos(angle2) * dist2);
		randomCameraEye2.z = (float) (Math.random() * 15000 + 30000);
		
		// The look-at point moves up to 11000 in x and y, and both endpoints shift by the same
		// amount, so the flight stays centred on it.
		float dx = (float)(Math.random()-0.5f) * 22000f;
		float dy = (float)(Math.random()-0.5f) * 22000f;
		
		randomCameraLookat.x = dx;
		randomCameraLookat.y = dy;
		randomCameraLookat.z = 0;
		
		randomCameraEye1.x += dx;
		randomCameraEye1.y += dy;

		randomCameraEye2.x += dx;
		randomCameraEye2.y += dy;
	}

	/**
	 * coeff swings between 0 and 1 with sin(angleYaw*0.0515), and the distance and height move
	 * together with it; coeff 0.5 gives distance 4500 and height 27000. The camera circles the
	 * origin at angle angleYaw*0.01.
	 */
	private void positionCameraRotating(double time) {
		float coeff = (float) Math.sin(angleYaw*0.0515f) * 0.5f + 0.5f;
		float dist = cameraDistances.min + (cameraDistances.max-cameraDistances.min)*coeff;
		float height = cameraHeights.min + (cameraHeights.max-cameraHeights.min)*coeff;
		
		float heightDiff = getHeightDiff();

		// The target distance swings around 22000 by plus or minus 3000, in a direction half a
		// turn from angleYaw*0.015.
		float n = (float) Math.sin(angleYaw*0.025f) * 3000f + 22000f;
		cameraTarget.x = (float) Math.sin(angleYaw*0.015 + Math.PI) * n;
		cameraTarget.y = (float) Math.cos(angleYaw*0.015 + Math.PI) * n;
		cameraTarget.z = 0;
		
		cameraPos.x = (float) (dist * Math.sin(angleYaw*0.01));
		cameraPos.y = (float) (dist * Math.cos(angleYaw*0.01));
		cameraPos.z = height;
		
		// The target offset is relative to the camera, so the camera looks outward across the city
		// rather than at the origin.
		cameraTarget.x += cameraPos.x;
		cameraTarget.y += cameraPos.y;
		
		cameraPos.z += heightDiff;
		cameraTarget.z += heightDiff/3f;
		
		Matrix.setLookAtM(mVMatrix, 0, cameraPos.x, cameraPos.y, cameraPos.z,
				cameraTarget.x, cameraTarget.y, cameraTarget.z, 0, 0, 1f);
	}

	/**
	 * Also advances the dip state machine, so it must be called once per frame. While ramping up,
	 * the offset rises from 0 to cameraDipHeight along smootherstep and stays there until a
	 * release is pending. While ramping down, it falls back to 0 and then goes idle.
	 */
	private float getHeightDiff() {
		float heightDiff = 0f;
		if (cameraDipDirection==1) {
			heightDiff = cameraDipHeight * MathUtils.smootherstep(0, 1, timerDropCamera.getTimer());
			// The exact comparison with 1 relies on the non-looping timer stopping exactly at 1.
			if (timerDropCamera.getTimer()==1 && isTapUp) {
				isTapUp = false;
				cameraDipDirection = -1;
				timerDropCamera.reset();
			}
		}
		else if (cameraDipDirection==-1) {
			heightDiff = cameraDipHeight * (1-MathUtils.smootherstep(0, 1, timerDropCamera.getTimer()));
			if (timerDropCamera.getTimer()==1) {
				cameraDipDirection = 0;
			}
		}
		return heightDiff;
	}
	
	/**
	 * do not override this method. use prepareDrawObjects and performDrawObjects instead
	 */
	@Override
    protected void drawObjects() {
		long time = getSystemTime();
		
		prepareDrawObjects(time);
		
		performDrawObjects(time);
    }

    protected void drawSceneObjects(long time) {
		// GL state is reset each frame because the clock pass leaves blending enabled.
		glEnable(GL_CULL_FACE);
		glCullFace(GL_BACK);
		glDepthMask(true);
		glDisable(GL_BLEND);
		
		// draw terrain tiles
		shaderDiffuse.use();
		drawTiles();
		drawTerrainSkirt();
		
		if (bCars) {
			drawCars(CarSplines.splineCar0);
			drawCars(CarSplines.splineCar1);
			drawCars(CarSplines.splineCar2);
			drawCars(CarSplines.splineCar3);
		}

		if (bClock) {
			glEnable(GL_BLEND);
			// Multiplies the framebuffer by the source colour, so the vignette's black-to-white
			// colours only darken the scene.
			glBlendFunc(GL_ZERO, GL_SRC_COLOR); //for RGB
			
			shaderVertexVignette.use();
			glUniform4f(shaderVertexVignette.getColor0(), 0f, 0f, 0f, 1f);
			glUniform4f(shaderVertexVignette.getColor1(), 1f, 1f, 1f, 1f);
			shaderVertexVignette.drawVignette(this, fmVignette, false);
			
			dateTimeOverlay.drawDateOverlay(shaderDiffuse);
		}
	}

	protected void drawTiles() {
		for (int i = 0; i < tiles.length; i++) {
			// Gets the same translation as the draw call, so the visibility test checks the tile's
			// bounding box where it is actually drawn; culled tiles skip both the texture bind and
			// the draw.
			bboxVisibility.transform(-tilesCenter.x, -tilesCenter.y, tilesCenter.z, 0, 0, 0, 1, 1, 1);
			if (!bboxVisibility.isModelCulled(tiles[i])) {
				setTexture2D(0, tiles[i].getDiffuseID(), shaderDiffuse.getSTexture());
				drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse,
	                    tiles[i], -tilesCenter.x, -tilesCenter.y, tilesCenter.z, 0, 0, 0, 1, 1, 1);
			}
	    }
	}
	
    /**
     * Draws six cars per spline at phase offsets 0, .32, .4, .5, .6 and .7, wrapped with %1 and
     * clamped to 0.05–0.95. For example, timer 0.8 + 0.32 gives 0.12. All shadows are drawn first,
     * then all cars with CarShader, each car with its own uOffset value.
     */
    protected void drawCars(Spline3D spline) {
    	// draw cars shadows
    	shaderDiffuse.use();
        
    	// The negative polygon offset pulls the flattened shadows toward the camera over the
    	// terrain. Turning depth writes off keeps the shadows from hiding the cars drawn
    	// afterwards.
    	glEnable(GL_POLYGON_OFFSET_FILL);
		glPolygonOffset(-18, -5000);
		glDepthMask(false);
        
        setTexture2D(0, fmCar.getLightMapID(), shaderDiffuse.getSTexture());
        drawCarShadow(spline, clamp(timerCars.getTimer(), 0.05f, 0.95f), 1f);
        drawCarShadow(spline, clamp((timerCars.getTimer() + 0.32)%1, 0.05f, 0.95f), 1f);
        drawCarShadow(spline, clamp((timerCars.getTimer() + 0.4)%1, 0.05f, 0.95f), 1f);
        drawCarShadow(spline, clamp((timerCars.getTimer() + 0.5)%1, 0.05f, 0.95f), 1f);
        drawCarShadow(spline, clamp((timerCars.getTimer() + 0.6)%1, 0.05f, 0.95f), 1f);
        drawCarShadow(spline, clamp((timerCars.getTimer() + 0.7)%1, 0.05f, 0.95f), 1f);
		
		glDisable(GL_POLYGON_OFFSET_FILL);
		// Depth writes must be back on before the cars so the cars occlude each other correctly.
		glDepthMask(true);

		// draw cars
		shaderCar.use();
        
        setTexture2D(0, fmCar.getDiffuseID(), shaderCar.getSTexture());
        drawCar(spline, clamp(timerCars.getTimer(), 0.05f, 0.95f), 1f, 0f);
        drawCar(spline, clamp((timerCars.getTimer() + 0.32)%1, 0.05f, 0.95f), 1f, 0.25f);
        drawCar(spline, clamp((timerCars.getTimer() + 0.4)%1, 0.05f, 0.95f), 1f, 0.5f);
        drawCar(spline, clamp((timerCars.getTimer() + 0.5)%1, 0.05f, 0.95f), 1f, 0.75f);
        drawCar(spline, clamp((timerCars.getTimer() + 0.6)%1, 0.05f, 0.95f), 1f, 0.25f);
        drawCar(spline, clamp((timerCars.getTimer() + 0.7)%1, 0.05f, 0.95f), 1f, 0.75f);
    }

	/**
	 * Uses the spline position minus tilesCenter, only the z rotation, and a uniform scale of 0.6.
	 * The false flag selects the 20-byte float vertex layout.
	 */
	protected void drawCar(Spline3D spline, double t, float zFloat, float uOffset) {
        Point3D eye = spline.getCurrentPoint(t);
        Point3D rot = spline.getRotation(t);
        glUniform1f(shaderCar.getuOffset(), uOffset);
		drawDiffuseVBOTranslatedRotatedScaled(shaderCar,
				fmCar, eye.x-tilesCenter.x, eye.y-tilesCenter.y, eye.z - tilesCenter.z, 0, 0, rot.z, 0.6f, 0.6f, 0.6f, false);
    }
    
	/**
	 * A z scale of 0 flattens the car onto its base height. Two copies are offset by (-40,-140)
	 * and (-20,-80), and the second also takes the spline's x and y rotation.
	 */
	protected void drawCarShadow(Spline3D spline, double t, float zFloat) {
        Point3D eye = spline.getCurrentPoint(t);
        Point3D rot = spline.getRotation(t);

		// car model flattened to zero height, drawn twice with offsets as shadow
		drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse,
				fmCar, eye.x-tilesCenter.x-40, eye.y-tilesCenter.y-140, eye.z - tilesCenter.z, 0, 0, rot.z, 0.6f, 0.6f, 0f, false);

		drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse,
				fmCar, eye.x-tilesCenter.x-20, eye.y-tilesCenter.y-80, eye.z - tilesCenter.z, rot.x, rot.y, rot.z, 0.6f, 0.6f, 0f, false);
    }
    
	/**
	 * Each side reuses four tiles, mirrored by a -1.5 scale on one axis and tilted 10 degrees. The
	 * mirroring reverses triangle winding, so front faces are culled while these are drawn.
	 */
	protected void drawTerrainSkirt() {
        glCullFace(GL_FRONT);

//		draw terrain skirt west tiles
		int[] tileIds = new int[] {4, 7, 8, 15};
		for (int i=0; i<4;i++) {
			int tileId = tileIds[i];
	        setTexture2D(0, tiles[tileId].getDiffuseID(), shaderDiffuse.getSTexture());
	        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse,
	                tiles[tileId], -tilesCenter.x + 101990.2f, -tilesCenter.y, 0, 0, deg2rad(10), 0, -1.5f, 1, 1);
		}
        
        //draw terrain skirt east tiles
		tileIds = new int[] {9, 10, 11, 12};
		for (int i=0; i<4; i++) {
			final int tileId = tileIds[i];
	        setTexture2D(0, tiles[tileId].getDiffuseID(), shaderDiffuse.getSTexture());
	        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse,
	                tiles[tileId], -tilesCenter.x + -96779.2f, -tilesCenter.y, 0, 0, deg2rad(-10), 0, -1.5f, 1, 1);
		}
        
        //draw terrain skirt south tiles
		tileIds = new int[] {7, 6, 1, 9};
		for (int i=0; i<4; i++) {
			int tileId = tileIds[i];
			setTexture2D(0, tiles[tileId].getDiffuseID(), shaderDiffuse.getSTexture());
			drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse,
	                tiles[tileId], -tilesCenter.x, -tilesCenter.y + -46700.69f*5, 0, deg2rad(10), 0, 0, 1, -1.5f, 1);
        }
        
        //draw terrain skirt north tiles
		tileIds = new int[] {12, 13, 14, 15};
		for (int i=0; i<4; i++) {
			int tileId = tileIds[i];
			setTexture2D(0, tiles[tileId].getDiffuseID(), shaderDiffuse.getSTexture());
			drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse,
	                tiles[tileId], -tilesCenter.x, -tilesCenter.y + -6970.1665f*5, 0, deg2rad(-10), 0, 0, 1, -1.5f, 1);
	        
		}

		// The corner tiles are mirrored on both axes, which restores the normal winding, so
		// back-face culling returns first.
		glCullFace(GL_BACK);
		//draw terrain skirt corners
		final int tileId0 = 7;
        setTexture2D(0, tiles[tileId0].getDiffuseID(), shaderDiffuse.getSTexture());
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse,
                tiles[tileId0], -tilesCenter.x + 100256.664f, -tilesCenter.y + -230564.67f, 0, deg2rad(10), deg2rad(10), 0, -1.5f, -1.5f, 1);
        
		final int tileId1 = 9;
        setTexture2D(0, tiles[tileId1].getDiffuseID(), shaderDiffuse.getSTexture());
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse,
                tiles[tileId1], -tilesCenter.x + -95588.53f, -tilesCenter.y + -230564.67f, 0, deg2rad(10), deg2rad(-10), 0, -1.5f, -1.5f, 1);
        
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse,
                tiles[tileId1], -tilesCenter.x + -95588.53f, -tilesCenter.y + -230564.67f, 0, deg2rad(10), deg2rad(-10), 0, -1.5f, -1.5f, 1);
        
		final int tileId2 = 12;
        setTexture2D(0, tiles[tileId2].getDiffuseID(), shaderDiffuse.getSTexture());
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse,
                tiles[tileId2], -tilesCenter.x + -95588.53f, -tilesCenter.y + -35952.586f, 0, deg2rad(-10), deg2rad(-10), 0, -1.5f, -1.5f, 1);
        
		final int tileId3 = 15;
        setTexture2D(0, tiles[tileId3].getDiffuseID(), shaderDiffuse.getSTexture());
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse,
                tiles[tileId3], -tilesCenter.x + 102720.12f, -tilesCenter.y + -35952.586f, 0, deg2rad(-10), deg2rad(10), 0, -1.5f, -1.5f, 1);
	}

	/**
	 * Draws the full-screen vignette in screen space only when enabled, darkening from grey 0.4 to
	 * white through multiplicative blending.
	 */
	protected void drawVignetteObject() {
		if (bDrawVignette) {
			glEnable(GL_BLEND);
			glBlendFunc(GL_ZERO, GL_SRC_COLOR); //for RGB
			shaderVertexVignette.use();
			glUniform4f(shaderVertexVignette.getColor0(), 0.4f, 0.4f, 0.4f, 1.0f);
			glUniform4f(shaderVertexVignette.getColor1(), 1f, 1f, 1f, 1f);
			drawVertexColorVignette(fmVignette);
		}
	}
    
	/**
	 * Reads a 36-byte vertex with the position at offset 0 and a single AO float at offset 32. It
	 * draws with mOrthoMatrix, so the result does not depend on the camera.
	 */
	protected void drawVertexColorVignette(FullModel model) {
		bindBuffers(model);
        
        glEnableVertexAttribArray(shaderVertexVignette.getRm_Vertex());
        glEnableVertexAttribArray(shaderVertexVignette.getRM_AO());
        
        glVertexAttribPointer(shaderVertexVignette.getRm_Vertex(), 3, GL_FLOAT, false, 36, 0);
        glVertexAttribPointer(shaderVertexVignette.getRM_AO(), 1, GL_FLOAT, false, 36, 32);
        
        glUniformMatrix4fv(shaderVertexVignette.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);
        // The index count is getNumIndeces() times three.
        glDrawElements(GL_TRIANGLES, model.getNumIndeces() * 3, GL_UNSIGNED_SHORT, 0);        
        checkGlError("glDrawElements");
    }
	
	protected void drawDiffuseVBOTranslatedRotatedScaled(DiffuseShader shader, FullModel model, float tx, float ty, float tz,
			float rx, float ry, float rz, float sx, float sy, float sz) {
		drawDiffuseVBOTranslatedRotatedScaled(shader, model, tx, ty, tz, rx, ry, rz, sx, sy, sz, true);
	}

	/**
	 * With compressedVertices on ES3, vertices are 16 bytes with half-float UVs at offset 12;
	 * otherwise they are 20 bytes with float UVs. The 11-argument overload passes true.
	 */
	protected void drawDiffuseVBOTranslatedRotatedScaled(DiffuseShader shader, FullModel model, float tx, float ty, float tz,
			float rx, float ry, float rz, float sx, float sy, float sz, boolean compressedVertices) {
		bindBuffers(model);
        
        glEnableVertexAttribArray(shader.getRm_Vertex());
        glEnableVertexAttribArray(shader.getRm_TexCoord0());
        if (compressedVertices && isES3()) {
            glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 16, 0);
            glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES30.GL_HALF_FLOAT, false, 16, 12);
        }
        else {
            glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 20, 0);
            glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 20, 12);
        }
        
        // Combines the transform with the current view and projection, so it must follow
        // positionCamera and setFOV in the frame.
        calculateMVPMatrix(tx, ty, tz, rx, ry, rz, sx, sy, sz);
        
        glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
        glDrawElements(GL_TRIANGLES, model.getNumIndeces() * 3, GL_UNSIGNED_SHORT, 0);        
        checkGlError("glDrawElements");
	}
	
	@Override
	public void setXOffset(float offset) {
	}
	
	@Override
    public void onSurfaceChanged(GL10 glUnused, int w, int h) {
	    super.onSurfaceChanged(glUnused, w, h);
	    
	    clearCache();
	    
	    startTimeMillis = getSystemTime();
	    framesCount = 0;
	    // A zero height falls back to an aspect of 1 instead of dividing by zero.
	    float aspect = (h>0?(float)w/h:1.f);
		if (w>=h)
		    setFOV(mProjMatrix, FOV_LANDSCAPE, aspect, 20f, 11000);
		else
		    setFOV(mProjMatrix, FOV_PORTRAIT, aspect, 20f, 11000);
		screenWidth = w;
		screenHeight = h;
		// Resetting this keeps the first delta after a surface change from spanning the whole
		// pause.
		lastFrameTime = getSystemTime();
    }

	
	protected void setFOV() {
		setFOV(screenWidth, screenHeight);
	}
	
	protected void setFOV(int w, int h) {
		setCameraFOV(FOV_NORMAL, w, h);
	}

	/**
	 * Picks 33 degrees for landscape (w >= h) or 40 degrees for portrait, scaled by
	 * fov_multiplier.
	 */
	protected void setCameraFOV(float fov_multiplier, int w, int h) {
		float aspect = (screenHeight>0?(float)w/h:1.f);

		if (w>=h) {
			setFOV(mProjMatrix, fov_multiplier * FOV_LANDSCAPE, aspect, Z_NEAR, Z_FAR);
		}
		else {
			setFOV(mProjMatrix, fov_multiplier * FOV_PORTRAIT, aspect, Z_NEAR, Z_FAR);
		}
	}
	
	@Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
	    super.onSurfaceCreated(gl10, eglConfig);
	    if (bCleanUpCache) {
	    	clearCache();
	    	bCleanUpCache = false;
	    }
	}
	
	/**
	 * Only the sign of speed matters: -3 gives -10 times autoRotationSpeed and 0.5 gives +10
	 * times. Nothing changes while bRotationImpulse is false.
	 */
	public void changeSpeed(float speed) {
		if (bRotationImpulse) {
			if (speed<0)
				rotationImpulse = autoRotationSpeed * -10;
			else
				rotationImpulse = autoRotationSpeed * 10;
		}
	}
	
	public void setResetScene(boolean reset) {
	    bResetScene = bReloadScene = reset;
	}

	/**
	 * Only angleYaw's rate uses this: a value of 2 halves the orbit speed. The timer periods keep
	 * their constructor values.
	 */
	public void setSpeed(float speed) {
		speedMultiplier = speed;
	}
	
	public void setDrawVignette(Boolean bDrawVignette) {
		this.bDrawVignette = bDrawVignette;
	}
	
	/**
	 * Falls back to an empty name when the package lookup fails, which fillBuildVersion maps to
	 * Generic.
	 */
	protected String getVersionName() {
		String versionName;
		try {
			versionName = mWallpaper.getContext().getPackageManager()
					.getPackageInfo(mWallpaper.getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "";
		}
		return versionName;
	}

	public void setClock(Boolean bClock) {
		this.bClock = bClock;
	}

	/**
	 * Starts the upward ramp only when the previous movement has finished; a press during a ramp
	 * is ignored.
	 */
	public void tapDown() {
		if (!isInteractiveTouch)
			return;

		if (timerDropCamera.getTimer()==1) {
			cameraDipDirection = 1;
			timerDropCamera.reset();
		}
	}

	/**
	 * If the ramp up is still running, the release is stored in isTapUp and getHeightDiff reverses
	 * once the ramp completes.
	 */
	public void tapUp() {
		if (!isInteractiveTouch)
			return;

		if (timerDropCamera.getTimer()==1) {
			cameraDipDirection = -1;
			timerDropCamera.reset();
		}
		else 
			isTapUp = true;
	}
	
	public void setInteractiveTouch(boolean bInteractiveTouch) {
		isInteractiveTouch = bInteractiveTouch;
	}

	public void setCameraMode(CameraMode cameraMode) {
		this.cameraMode = cameraMode;
	}

	public void setCars(boolean bCars) {
		this.bCars = bCars;
	}

	/**
	 * For example, 10 degrees gives about 0.1745 radians.
	 */
	private float deg2rad(float deg) {
		return deg*(float)Math.PI/180f;
	}
}
