/*
 * Renders a live-wallpaper scene of a statue on a table under a sky dome, with light shafts,
 * drifting dust sprites and a darkening vignette, seen from a camera that orbits the statue. The
 * constructor scatters the dust positions and creates the timers. loadGLData loads every model and
 * texture, picking the texture format by GL version, and rebuilds the scene when a setter has
 * flagged a reset. onSurfaceChanged sets the projection, the sprite size and the frame clock. Each
 * onDrawFrame call updates the yaw from a decaying rotation impulse and advances the timers. It
 * then goes through drawObjects and performDrawObjects to positionCamera, setFOV and
 * drawSceneObjects, which fixes the draw order and the blend and depth state. The view, model and
 * MVP matrices are shared inherited fields: positionCamera writes the view, calculateMVPMatrix
 * writes the model and MVP, and every draw helper reads them right after.
 */
package org.nortavo.livewallpapertulips.common.buddha;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES32;
import android.opengl.Matrix;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.GLColor;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.DiffuseShader;
import org.nortavo.livewallpapertulips.common.buddha.shaders.LMTableShader;
import org.nortavo.livewallpapertulips.common.buddha.shaders.LightShaftShader;
import org.nortavo.livewallpapertulips.common.buddha.shaders.PointSpriteScaledColoredShader;
import org.nortavo.livewallpapertulips.common.buddha.shaders.PointSpriteShader;
import org.nortavo.livewallpapertulips.common.buddha.shaders.SphericalMapLMShader;
import org.nortavo.livewallpapertulips.common.buddha.shaders.VertexVignetteShader;

/**
 * Scene renderer whose draw steps are protected hooks, so subclasses can override single objects
 * or the whole pass.
 */
public class BuddhaBaseRenderer extends BaseRenderer{

    /**
     * Number of dust patches; drawDust splits them at the half, so 4 turn one way and 4 the other.
     */
    private static final int DUST_COUNT = 8;
    /**
     * Box the dust is scattered in: each coordinate is (0.5 - random) times the extent, so x lies
     * in (-175, 175].
     */
    private static final Point3D SCENE_SIZE = new Point3D(350f, 350f, 200f);
    protected static final float DUST_SCALE = 0.75f;
    /**
     * Lifts the dust box upward, so z lands in (100, 300] instead of (-100, 100].
     */
    private static final float DUST_OFFSET_Z = 200f;
    /**
     * Fraction of the shorter screen side used as sprite thickness: a 1080 x 1920 surface gives
     * 1080 * 0.18 = 194.4.
     */
    public static final float DUST_SPRITE_SIZE = 0.18f;
    /**
     * The three timer values below share the x1000 scale of CAMERA_TIMER_PERIOD: 10000, 350000 and
     * 77000.
     */
    private static final float DUST_FLICKER_SPEED = 10f * 1000;
    private static final float DUST_SPEED = 350f * 1000;
    private static final float ADDITIONAL_CAMERA_SPEED = 77f * 1000;
    /**
     * Base field-of-view values: landscape is chosen when width >= height, so a square surface
     * counts as landscape.
     */
    private static final float FOV_LANDSCAPE = 25f;
    private static final float FOV_PORTRAIT = 40f;
    private static final GLColor DUST_COLOR = new GLColor(20, 18, 15);
    /**
     * 2 * 60 * 1000 = 120000, scaled by speedMultiplier when the camera timer is built.
     */
    protected static final long CAMERA_TIMER_PERIOD = 2 * 60 * 1000;
    /**
     * Signed yaw rate applied each frame; changeSpeed kicks it, and onDrawFrame decays it back to
     * the auto-rotation speed and clamps it to 30.
     */
    private float rotationImpulse;
    protected float speedMultiplier = 1f;
    /**
     * Multiplier passed to setCameraFOV for the unzoomed view, leaving the base landscape and
     * portrait angles unchanged.
     */
    final static protected float FOV_NORMAL = 1;

    /**
     * bDebug turns on the fps log that onDrawFrame writes every 100 frames.
     */
    public BuddhaBaseRenderer(Context context, IWallpaper wall) {
        super(context, wall);
        bDebug = true;
        fillParticles();
        // Field initializers run before this body, so speedMultiplier is still 1 here and the
        // camera timer gets 120000; a later change to speedMultiplier does not touch this timer.
        timerCamera = new RotatingTimer(speedMultiplier *  CAMERA_TIMER_PERIOD);
        timerDustRotation = new RotatingTimer(DUST_SPEED);
        timerDustFlicker = new RotatingTimer(DUST_FLICKER_SPEED);
        timerAdditionalCamera = new RotatingTimer(ADDITIONAL_CAMERA_SPEED);
    }

    /**
     * Picks DUST_COUNT random positions once per renderer; they stay fixed, and the dust only
     * moves through the rotations applied in drawDust.
     */
    private void fillParticles() {
        dustCoordinates = new Point3D[DUST_COUNT];
        for (int i = 0; i < DUST_COUNT; i++) {
            dustCoordinates[i] = new Point3D(
                    (float)((0.5 - Math.random()) * SCENE_SIZE.x),
                    (float)((0.5 - Math.random()) * SCENE_SIZE.y),
                    (float)((0.5 - Math.random()) * SCENE_SIZE.z));
            // Applied after the random spread so the whole cloud sits above the table rather than
            // around z = 0.
            dustCoordinates[i].z += DUST_OFFSET_Z;
            Log.d(TAG, dustCoordinates[i].x + " " + dustCoordinates[i].y  + " " + dustCoordinates[i].z);
        }
    }

    /**
     * Advanced every frame in updateTimers; protected so subclasses can read its phase.
     */
    protected RotatingTimer timerCamera;
    private RotatingTimer timerDustRotation;
    private RotatingTimer timerDustFlicker;
    private RotatingTimer timerAdditionalCamera;
    /**
     * When true, onSurfaceCreated clears the cache once and then resets the flag.
     */
    protected Boolean bCleanUpCache = false;

    protected FullModel fmTable;
    protected FullModel fmSky;
    protected FullModel fmBuddha;
    protected FullModel fmShafts;
    protected FullModel fmDustPatch;
    protected FullModel fmVignette;

    protected LightShaftShader shaderShaft;
    protected SphericalMapLMShader shaderSphericalMapLM;
    protected DiffuseShader shaderDiffuse;
    protected LMTableShader shaderLMTable;
    protected PointSpriteScaledColoredShader shaderPointSpriteScaledColored;
    protected VertexVignetteShader shaderVertexVignette;
    
    /**
     * GL name of the sphere-map texture chosen by m_buddhaMaterial; it is unloaded and reloaded
     * whenever the scene is reset.
     */
    protected int textureSphericalMap;
    protected float dustSpriteSize;
    private Point3D[] dustCoordinates;
    /**
     * With auto-rotation off, a decayed impulse drops to 0 instead of settling at
     * autoRotationSpeed.
     */
    private boolean bAutoRotate = true;
    private float autoRotationSpeed = 1f;
    /**
     * Gate for changeSpeed; while false, kicks are ignored.
     */
    private Boolean bRotationImpulse = true;
    /**
     * Set by the material and statue setters and consumed by the next loadGLData, which frees the
     * old resources first.
     */
    private boolean bResetScene = false;
    private Boolean bReloadScene = false;
    /**
     * The four strings below are spliced into asset paths in loadGLData, so each value must match
     * an asset file name.
     */
    private String m_buddhaStatue = "";
    private String m_buddhaMaterial = "";
    private String m_tableMaterial = "";
    private String m_skyMaterial = "";
    private Boolean bDrawVignette = true;
    private Boolean bDrawDust = true;
    /**
     * Factor on the orbit radius and height in positionCamera; 1 gives a radius of 460.
     */
    private float distanceToCamera = 1;

    /**
     * Builds one program per shader kind; each draw method uses its own program before binding
     * textures and attributes.
     */
    @Override
    protected void createShaders() {
        shaderDiffuse = new DiffuseShader();
        shaderLMTable = new LMTableShader();
        shaderSphericalMapLM = new SphericalMapLMShader();
        shaderShaft = new LightShaftShader();
        shaderPointSpriteScaledColored  = new PointSpriteScaledColoredShader();
        shaderVertexVignette = new VertexVignetteShader();
    }

    @Override
    protected void loadTextures() {
    }

    /**
     * Adds a garbage-collection request after the base cache clear, to reclaim memory from
     * released assets.
     */
    protected void clearCache(){
        super.clearCache();
        System.gc();
    }

    @Override
    protected void loadModels() {
    }

    /**
     * Rebuilds GPU data; when a reset is pending it first releases the assets that depend on the
     * chosen statue or materials.
     */
    @Override
    protected void loadGLData(){
        if (bResetScene) {
            clearCache();

            // The statue model is freed and nulled because its mesh path depends on
            // m_buddhaStatue; sky and table keep their meshes and only drop textures, since their
            // model paths never change.
            if(fmBuddha != null){
                fmBuddha.freeGLResources();
                fmBuddha = null;
            }
            if(fmSky != null){
                fmSky.unloadTextures();
            }
            if(fmTable != null){
                fmTable.unloadTextures();
            }
            // The sphere map depends on m_buddhaMaterial, so it is dropped here and loaded again
            // below.
            unloadTexture(textureSphericalMap);
            System.gc();
            // Cleared so later calls load normally without releasing anything.
            bResetScene = false;
        }

        fmSky = FullModel.loadModel(fmSky, mWallpaper.getContext(), "models/sky");
        fmTable = FullModel.loadModel(fmTable, mWallpaper.getContext(), "models/table");
        fmShafts = FullModel.loadModel(fmShafts, mWallpaper.getContext(), "models/shafts");
        // The statue suffix picks both the mesh here and its light and normal maps below, so all
        // three must exist for a given suffix.
        fmBuddha = FullModel.loadModel(fmBuddha, mWallpaper.getContext(), "models/buddha" + m_buddhaStatue);
        fmDustPatch = FullModel.loadModel(fmDustPatch, mWallpaper.getContext(), "models/particles_20");
        fmVignette = FullModel.loadModel(fmVignette, mWallpaper.getContext(), "models/vignette-round-vntao");

        // The table light map is baked per statue, so it follows m_buddhaStatue as well as the
        // table.
        fmTable.setLightMapID(getGLLoader().loadETC1Texture("textures/table/table_lm_buddha" + m_buddhaStatue + ".pkm", true));
        fmBuddha.setLightMapID(getGLLoader().loadETC1Texture("textures/buddha/buddha" + m_buddhaStatue + "_lm.pkm"));
        fmDustPatch.setDiffuseID(getGLLoader().loadETC1Texture("textures/dust.pkm"));
        textureSphericalMap =  getGLLoader().loadTextureNonPremultiplied("textures/spheres/sphere_" + m_buddhaMaterial + ".png", false, false, false);

        // Format chain: ASTC on ES 3.2, ETC2 on ES 3.0, ETC1 otherwise; the statue normal map is
        // ASTC only on ES 3.2 and a PNG in the other two branches.
        if (isES32()){
            fmShafts.setDiffuseID(getGLLoader().loadASTCTexture("textures/astc/shafts.astc", GLES32.GL_COMPRESSED_RGBA_ASTC_6x6, 32, 256));
            fmBuddha.setNormalMapID(getGLLoader().loadASTCTexture("textures/buddha/astc/buddha" + m_buddhaStatue + "_normal.astc", GLES32.GL_COMPRESSED_RGBA_ASTC_6x6, 512, 512, false, true));
            // ASTC loading takes explicit width and height, so getSkySize and getTableSize must
            // match the sizes of the asset files.
            fmSky.setDiffuseID(getGLLoader().loadASTCTexture("textures/sky/astc/sky" + m_skyMaterial + ".astc", GLES32.GL_COMPRESSED_RGBA_ASTC_8x8, getSkySize()[0], getSkySize()[1]));
            fmTable.setDiffuseID(getGLLoader().loadASTCTexture("textures/table/astc/" + m_tableMaterial + ".astc", GLES32.GL_COMPRESSED_RGBA_ASTC_8x8, getTableSize()[0], getTableSize()[1]));
        }
        else if(isES30()) {
            fmShafts.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/shafts.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
            fmBuddha.setNormalMapID(getGLLoader().loadTextureNonPremultiplied("textures/buddha/buddha" + m_buddhaStatue + "_normal.png", false, false, false));
            fmSky.setDiffuseID(getGLLoader().loadETC2Texture("textures/sky/etc2/sky" + m_skyMaterial + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
            fmTable.setDiffuseID(getGLLoader().loadETC2Texture("textures/table/etc2/" + m_tableMaterial + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
        }
        else {
            fmShafts.setDiffuseID(getGLLoader().loadETC1Texture("textures/shafts.pkm"));
            fmBuddha.setNormalMapID(getGLLoader().loadTextureNonPremultiplied("textures/buddha/buddha" + m_buddhaStatue + "_normal.png", false, false, false));
            fmSky.setDiffuseID(getGLLoader().loadETC1Texture("textures/sky/sky" + m_skyMaterial + ".pkm"));
            fmTable.setDiffuseID(getGLLoader().loadETC1Texture("textures/table/" + m_tableMaterial + ".pkm"));
        }
    }

    /**
     * Sky material "1" is 256 x 128; any other value, including the empty default, gives 512 x
     * 256.
     */
    private int[] getSkySize() {
        if(m_skyMaterial.equals("1"))
            return new int[] {256, 128};
        else
            return new int[] {512, 256};
    }

    /**
     * Granite, marble, wood3 and unknown names give 256 x 256; planks1 and all tile materials give
     * 512 x 512.
     */
    private int[] getTableSize(){
        switch (m_tableMaterial){
            case "granite":
                return new int[] {256, 256};
            case "marble":
                return new int[] {256, 256};
            case "planks1":
                return new int[] {512, 512};
            case "tiles-2":
                return new int[] {512, 512};
            case "tiles-blue-1":
                return new int[] {512, 512};
            case "tiles-blue-2":
                return new int[] {512, 512};
            case "tiles-blue-ornament":
                return new int[] {512, 512};
            case "tiles-circles":
                return new int[] {512, 512};
            case "tiles-green":
                return new int[] {512, 512};
            case "wood3":
                return new int[] {256, 256};
            default:
                return new int[] {256, 256};
        }
    }

    @Override
    public void onDrawFrame(GL10 glunused) {
        long currentTimeMillis = getSystemTime();

        // An impulse of exactly plus or minus the auto-rotation speed is left alone, so the plain
        // auto-rotation costs nothing per frame; any other value decays toward that speed.
        if (Math.abs(rotationImpulse) != autoRotationSpeed) {
            // Decay is linear in frame time: a 60 ms frame multiplies the impulse by 1 - 60/600 =
            // 0.9. A frame of 600 ms or longer makes the factor zero.
            rotationImpulse *= Math.max(0f, 1f - (float) (System.currentTimeMillis() - lastFrameTime) / 600f);
            // Once decay drops the impulse below the auto speed, it snaps to that speed with its
            // sign kept. With speed 1, a kick of 10 and 60 ms frames, it runs 10, 9, 8.1, ... and
            // falls under 1 on the 22nd frame (0.9^22 * 10 ≈ 0.98). If the speed is 0, this test
            // never passes and the impulse just decays.
            if (Math.abs(rotationImpulse) < autoRotationSpeed){
                if(bAutoRotate) {
                    if (rotationImpulse < 0)
                        rotationImpulse = -autoRotationSpeed;
                    else
                        rotationImpulse = autoRotationSpeed;
                }
                else
                    rotationImpulse = 0f;
            }
        }
        // Clamp the impulse to [-30, 30] so a large speed setting cannot spin the camera out of
        // control.
        if(Math.abs(rotationImpulse) > 30f){
            // Keeps the sign, so a backward spin stays backward at the limit.
            if(rotationImpulse < 0)
                rotationImpulse = -30f;
            else
                rotationImpulse = 30f;
        }

        // Yaw gain in degrees is elapsed / 350 * impulse: at impulse 1, one turn takes 360 * 350 =
        // 126000 of the clock's units, and at the clamp of 30 it takes 4200.
        angleYaw += ((float) (System.currentTimeMillis() - lastFrameTime) / 350f) * rotationImpulse;
        // Java's remainder keeps the sign, so the yaw stays within (-360, 360), and negative spins
        // stay negative.
        angleYaw %= 360f;
        // Timers advance before drawing, so this frame's dust and camera phases use the current
        // time.
        updateTimers(currentTimeMillis, lastFrameTime);
        drawObjects();
        framesCount++;
        if (bDebug && framesCount % 100 == 0) {
            // Average rate since onSurfaceChanged reset startTimeMillis and framesCount: 600
            // frames over 10000 gives 60.
            fps = framesCount * 1000 / (getSystemTime() - startTimeMillis);
            Log.d(TAG, "fps: " + fps);
        }
        // Stored after drawing, so the next frame's delta covers this whole frame.
        lastFrameTime = currentTimeMillis;
    }

    /**
     * Override hook; an override must still iterate these four timers, or the dust and camera
     * motion freeze.
     */
    protected void updateTimers(long currentTimeMillis, long lastFrameTime) {
        timerCamera.iterate(currentTimeMillis, lastFrameTime);
        timerDustRotation.iterate(currentTimeMillis, lastFrameTime);
        timerDustFlicker.iterate(currentTimeMillis, lastFrameTime);
        timerAdditionalCamera.iterate(currentTimeMillis, lastFrameTime);
    }

    /**
     * Puts the eye on a circle of radius 460 * distanceToCamera around the vertical z axis, with
     * height and target bobbing on the extra timer. With distance 1 and yaw 0, the eye is at (0,
     * 460) with z between 200 and 300, and it looks at a z between 55 and 75.
     */
    protected void positionCamera(double currentTimeMillis){
        double additionalAngle = Math.sin(timerAdditionalCamera.getTimer() * (2 * Math.PI));
        double x = Math.sin(angleYaw / 360d * (2d * Math.PI)) * 460d * distanceToCamera;
        double y = Math.cos(angleYaw / 360d * (2d * Math.PI)) * 460d * distanceToCamera;
        double z = additionalAngle * 50.0d + 100d + distanceToCamera * 150f;
        float targetZ = (float) (additionalAngle + 1f) * -10.f * distanceToCamera + 75f;

        // Tilts the target up and down with the yaw, by at most 20 units at yaw 90 and 270.
        targetZ += (float) (Math.sin(angleYaw / 360d * (2d * Math.PI)) * 20d);
        Matrix.setLookAtM(mVMatrix, 0, (float) x, (float) y, (float) z, 0f, 0f, targetZ, 0f, 0f, 1.0f);
        // Rotates the world about z by the yaw as well, on top of the orbiting eye.
        rotateMatrix(mVMatrix, 0, angleYaw, 0, 0, 1);
    }

    /**
     * Both phases get the same timestamp; prepareDrawObjects is an empty hook where subclasses can
     * do work before any GL clear or draw.
     */
    protected void drawObjects() {
        long currentTimeMillis = getSystemTime();
        prepareDrawObjects(currentTimeMillis);
        performDrawObjects(currentTimeMillis);
    }

    protected void prepareDrawObjects(long currentTimeMillis) {
    }

    protected void performDrawObjects(long currentTimeMillis) {
        GLES20.glClearColor(0.f, 1.f, 0.f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_BLEND);
        // Back-face culling stays on for every object, so meshes must be wound consistently, front
        // faces counter-clockwise.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);

        //Position Camera
        positionCamera(currentTimeMillis);
        // Recomputes the projection every frame from the stored screen size, so subclasses can
        // vary the angle per frame through setCameraFOV.
        setFOV();

        drawSceneObjects(currentTimeMillis);
    }

    /**
     * The opaque statue and sky go first with depth writes on and no blending. The alpha-blended
     * table still writes depth. Shafts, dust and vignette then draw with depth writes off, so
     * these layers do not cut into one another.
     */
    protected void drawSceneObjects(long currentTimeMillis) {
        GLES20.glDepthMask(true);
        GLES20.glDisable(GLES20.GL_BLEND);
        drawBuddha();
        drawSky();
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        drawTable();
        GLES20.glDepthMask(false);
        drawShafts();
        drawDust();
        drawVignetteObject();
        GLES20.glDepthMask(true);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Binds the normal map, sphere map and light map to texture units 0, 1 and 2; the light map
     * feeds the shader's AO sampler.
     */
    protected void drawBuddha() {
        shaderSphericalMapLM.use();
        setTexture2D(0, fmBuddha.getNormalMapID(), shaderSphericalMapLM.getNormalMap());
        setTexture2D(1, textureSphericalMap, shaderSphericalMapLM.getSphereMap());
        setTexture2D(2, fmBuddha.getLightMapID(), shaderSphericalMapLM.getAoMap());
        // Zero translation and rotation with unit scale leaves the model matrix as identity, so
        // the statue sits at the origin.
        drawBuddhaVBOTranslatedRotatedScaled(shaderSphericalMapLM, fmBuddha, 0f, 0f, 0f, 0f, 0f, 0f, 1f, 1f, 1f);
    }

    protected void drawShafts() {
        shaderShaft.use();
        setTexture2D(0, fmShafts.getDiffuseID(), shaderShaft.getDiffuseMap());
        drawShaftVBOTranslatedRotatedScaled(shaderShaft, fmShafts, 0f, 0f, 0f, 0f, 0f, 0f, 1f, 1f, 1f);
    }

    protected void drawSky() {
        shaderDiffuse.use();
        setTexture2D(0, fmSky.getDiffuseID(), shaderDiffuse.getSTexture());
        // The sky mesh is stretched 7x horizontally and 3.5x vertically around the scene.
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse, fmSky, 0f, 0f, 0f, 0f, 0f, 0f, 7f, 7f, 3.5f);
    }

    protected void drawTable() {
        shaderLMTable.use();
        setTexture2D(0, fmTable.getDiffuseID(), shaderLMTable.getsTexture());
        setTexture2D(1, fmTable.getLightMapID(), shaderLMTable.getsLM());
        GLES20.glUniform1f(shaderLMTable.getDiffuseScale(), 5f);
        drawLMVBOTranslatedRotatedScaled(shaderLMTable, fmTable, 0f, 0f, 0f, 0f, 0f, 0f, 1f, 1f, 1f);
    }

    /**
     * Additive blending (ONE, ONE) with no depth writes, so overlapping dust patches brighten each
     * other and draw order among them does not matter.
     */
    protected void drawDust() {
        if(!bDrawDust) return;

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        GLES20.glDepthMask(false);

        // Two brightness factors in [0, 1], a quarter cycle apart: phase 0 gives 1 and 0.5, phase
        // 0.25 gives 0.5 and 1.
        float scale = (float) Math.cos(timerDustFlicker.getTimer() * (2 * Math.PI)) * 0.5f + 0.5f;
        float scale2 = (float) Math.sin(timerDustFlicker.getTimer() * (2 * Math.PI)) * 0.5f + 0.5f;

        shaderPointSpriteScaledColored.use();
        setTexture2D(0, fmDustPatch.getDiffuseID(), shaderPointSpriteScaledColored.getTex0());
        // Thickness comes from onSurfaceChanged, so it tracks the screen's shorter side.
        GLES20.glUniform1f(shaderPointSpriteScaledColored.getuThickness(), dustSpriteSize);
        // Only RGB is scaled by the flicker; alpha stays at DUST_COLOR's value.
        GLES20.glUniform4f(shaderPointSpriteScaledColored.getColor(), DUST_COLOR.r * scale, DUST_COLOR.g * scale, DUST_COLOR.b * scale, DUST_COLOR.a);

        // Phase 0.5 gives 180 and -180 degrees; the two signs are swapped between halves so the
        // groups counter-rotate.
        float timerAngle = timerDustRotation.getTimer() * 360;
        float timerAngleReversed = -timerDustRotation.getTimer() * 360;

        // The first half rotates by (a, -a, a) and the second half by (-a, a, -a), each around its
        // own fixed position.
        for(int i=0; i < dustCoordinates.length; i++){
            if(i < dustCoordinates.length / 2)
                drawPointSpritesVBOTranslatedRotatedScaled(shaderPointSpriteScaledColored, fmDustPatch, dustCoordinates[i].x, dustCoordinates[i].y, dustCoordinates[i].z, timerAngle, timerAngleReversed, timerAngle, DUST_SCALE, DUST_SCALE, DUST_SCALE);
            else
                drawPointSpritesVBOTranslatedRotatedScaled(shaderPointSpriteScaledColored, fmDustPatch, dustCoordinates[i].x, dustCoordinates[i].y, dustCoordinates[i].z, timerAngleReversed, timerAngle, timerAngleReversed, DUST_SCALE, DUST_SCALE, DUST_SCALE);
            // The colour switches with the rotation, so the second colour applies from index
            // length/2; with 8 patches, 4 use the first colour and 4 use the second.
            if(i == dustCoordinates.length / 2 - 1)
                GLES20.glUniform4f(shaderPointSpriteScaledColored.getColor(), DUST_COLOR.r * scale2, DUST_COLOR.g * scale2, DUST_COLOR.b * scale2, DUST_COLOR.a);
        }

        // Leaves blending off and depth writes on for whatever draws next.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDepthMask(true);
    }

    /**
     * Blend (ZERO, SRC_COLOR) multiplies the frame by the fragment colour: 0.4 keeps 40 % of the
     * pixel, and 1 leaves it unchanged.
     */
    protected void drawVignetteObject(){
        if(bDrawVignette) {
            //Vignette
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_SRC_COLOR);
            shaderVertexVignette.use();
            GLES20.glUniform4f(shaderVertexVignette.getColor0(), 0.4f, 0.4f, 0.4f, 1f);
            GLES20.glUniform4f(shaderVertexVignette.getColor1(), 1f, 1f, 1f, 1f);
            drawVertexColorVignette(fmVignette);
        }
    }

    /**
     * Vertices are 36 bytes: position at byte 0 and one float at byte 32 fed to the AO attribute.
     * The orthographic matrix keeps the overlay fixed on screen whatever the camera does.
     */
    protected void drawVertexColorVignette(FullModel model){
        bindBuffers(model);
        GLES20.glEnableVertexAttribArray(shaderVertexVignette.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shaderVertexVignette.getRM_AO());
        GLES20.glVertexAttribPointer(shaderVertexVignette.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 36, 0);
        GLES20.glVertexAttribPointer(shaderVertexVignette.getRM_AO(), 1, GLES20.GL_FLOAT, false, 36, 32);
        GLES20.glUniformMatrix4fv(shaderVertexVignette.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);
        // The draw count is getNumIndeces() * 3, so that value is treated as a triangle count;
        // every draw helper below does the same.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Half-float meshes pack 12 bytes of position plus two 4-byte UV pairs into 20 bytes; float
     * meshes use 12 + 8 + 8 = 28 bytes.
     */
    protected void drawLMVBOTranslatedRotatedScaled(LMTableShader shader, FullModel model, float tx, float ty, float tz, float angleX, float angleY, float angleZ, float scaleX, float scaleY, float scaleZ) {
        bindBuffers(model);
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord1());
        if(model.hasHalfFloats()){
            GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 20, 0);
            GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GL_HALF_FLOAT_OES, false, 20, 12);
            GLES20.glVertexAttribPointer(shader.getRm_TexCoord1(), 2, GL_HALF_FLOAT_OES, false, 20, 16);
        }
        else {
            GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 28, 0);
            GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 28, 12);
            GLES20.glVertexAttribPointer(shader.getRm_TexCoord1(), 2, GLES20.GL_FLOAT, false, 28, 20);
        }
        calculateMVPMatrix(tx, ty, tz, angleX, angleY, angleZ, scaleX, scaleY, scaleZ);
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Uses the 40-byte float layout: position 0-11, UV 12-19, normal 28-39; bytes 20-27 hold the
     * second UV that this shader skips.
     */
    protected void drawShaftVBOTranslatedRotatedScaled(LightShaftShader shader, FullModel model, float tx, float ty, float tz, float angleX, float angleY, float angleZ, float scaleX, float scaleY, float scaleZ) {
        bindBuffers(model);
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glEnableVertexAttribArray(shader.getRm_Normal());
        if(!model.hasHalfFloats()) {
            GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 40, 0);
            GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 40, 12);
            GLES20.glVertexAttribPointer(shader.getRm_Normal(), 3, GLES20.GL_FLOAT, false, 40, 28);
        }
        calculateMVPMatrix(tx, ty, tz, angleX, angleY, angleZ, scaleX, scaleY, scaleZ);
        // The view matrix is passed on its own beside the MVP, so the shader can work in view
        // space.
        GLES20.glUniformMatrix4fv(shader.getView_matrix(), 1, false, mVMatrix, 0);
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Reads only the position from 20-byte vertices and draws each vertex as a point sprite, sized
     * by the thickness uniform set in drawDust.
     */
    protected void drawPointSpritesVBOTranslatedRotatedScaled(PointSpriteShader shader, FullModel model, float tx, float ty, float tz, float angleX, float angleY, float angleZ, float scaleX, float scaleY, float scaleZ) {
        bindBuffers(model);
        GLES20.glEnableVertexAttribArray(shader.getaPosition());
        GLES20.glVertexAttribPointer(shader.getaPosition(), 3, GLES20.GL_FLOAT, false, 20, 0);
        calculateMVPMatrix(tx, ty, tz, angleX, angleY, angleZ, scaleX, scaleY, scaleZ);
        GLES20.glUniformMatrix4fv(shader.getuMvp(), 1, false, mMVPMatrix, 0);
        GLES20.glDrawElements(GLES20.GL_POINTS, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Same 40-byte layout as the shafts, but with both UV sets: UV0 at byte 12, UV1 at 20 and the
     * normal at 28.
     */
    protected void drawBuddhaVBOTranslatedRotatedScaled(SphericalMapLMShader shader, FullModel model, float tx, float ty, float tz, float angleX, float angleY, float angleZ, float scaleX, float scaleY, float scaleZ) {
        bindBuffers(model);
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord1());
        GLES20.glEnableVertexAttribArray(shader.getRm_Normal());
        if(!model.hasHalfFloats()) {
            GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 40, 0);
            GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 40, 12);
            GLES20.glVertexAttribPointer(shader.getRm_TexCoord1(), 2, GLES20.GL_FLOAT, false, 40, 20);
            GLES20.glVertexAttribPointer(shader.getRm_Normal(), 3, GLES20.GL_FLOAT, false, 40, 28);
        }
        calculateMVPMatrix(tx, ty, tz, angleX, angleY, angleZ, scaleX, scaleY, scaleZ);
        GLES20.glUniformMatrix4fv(shader.getView_matrix(), 1, false, mVMatrix, 0);
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Half-float meshes use 16-byte vertices (12 + 4); float meshes use 20 (12 + 8).
     */
    protected void drawDiffuseVBOTranslatedRotatedScaled(DiffuseShader shader, FullModel model, float tx, float ty, float tz,
                                                         float angleX, float angleY, float angleZ, float scaleX, float scaleY, float scaleZ) {
        bindBuffers(model);
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());

        if(model.hasHalfFloats()){
            GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 16, 0);
            GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GL_HALF_FLOAT_OES, false, 16, 12);
        }
        else {
            GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 20, 0);
            GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 20, 12);
        }

        calculateMVPMatrix(tx, ty, tz, angleX, angleY, angleZ, scaleX, scaleY, scaleZ);
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Builds the model matrix and then MVP = projection * view * model. Because translateM and
     * scaleM post-multiply, the scale acts in object space before the translation, so tx, ty and
     * tz are not scaled. The view matrix must be set first, since it is read here.
     */
    public void calculateMVPMatrix(float tx, float ty, float tz, float angleX, float angleY, float angleZ, float scaleX, float scaleY, float scaleZ) {
        Matrix.setIdentityM(mMMatrix, 0);
        // A rotation of 0 degrees makes this an identity matrix too, so the starting model matrix
        // is identity.
        Matrix.setRotateM(mMMatrix, 0, 0.f, 1.0f, 0.f, 0.f);
        rotateMatrix(mMMatrix, 0, 0, 0f, 1f, 0f);

        Matrix.translateM(mMMatrix, 0, tx, ty, tz);
        Matrix.scaleM(mMMatrix,0, scaleX, scaleY, scaleZ);
        rotateMatrix(mMMatrix, 0, angleX, 1f, 0f, 0f);
        rotateMatrix(mMMatrix, 0, angleY, 0f, 1f, 0f);
        rotateMatrix(mMMatrix, 0, angleZ, 0f, 0f, 1f);
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
    }

    /**
     * Resets the fps counters and rebuilds the projection for the new size, with near and far
     * planes at 20 and 11000.
     */
    @Override
    public void onSurfaceChanged(GL10 glunused, int width, int height) {
        super.onSurfaceChanged(glunused, width, height);

        startTimeMillis = getSystemTime();
        framesCount = 0;
        float ratio = 1.0f;
        // Guards against a zero height, which would divide by zero; the ratio then stays 1.
        if (height > 0) {
            ratio = (float) width / height;
        }
        if (width >= height) {
            setFOV(mProjMatrix, FOV_LANDSCAPE, ratio, 20, 11000);
        } else {
            setFOV(mProjMatrix, FOV_PORTRAIT, ratio, 20, 11000);
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1f);

        screenWidth = width;
        screenHeight = height;
        // Stored for drawDust; the shorter side keeps sprites the same size in portrait and
        // landscape.
        dustSpriteSize = Math.min(screenHeight, screenWidth) * DUST_SPRITE_SIZE;

        // Restarts the frame clock, so the first frame after a resize does not see a long gap that
        // would zero the impulse decay and jump the yaw.
        lastFrameTime = getSystemTime();
    }

    /**
     * Uses the size stored by onSurfaceChanged, so it is only meaningful after that call.
     */
    protected void setFOV(){
        setFOV(screenWidth, screenHeight);
    }

    protected void setFOV(int width, int height){
        setCameraFOV(FOV_NORMAL, width, height);
    }

    /**
     * fovMul scales the base angle: portrait with 1.5 gives 40 * 1.5 = 60 degrees.
     */
    protected void  setCameraFOV(float fovMul, int width, int height){
        float ratio = 1.0f;
        if (screenHeight > 0) {
            ratio = (float) width / height;
        }
        if (width >= height) {
            setFOV(mProjMatrix, FOV_LANDSCAPE * fovMul, ratio, 20, 11000);
        } else {
            setFOV(mProjMatrix, FOV_PORTRAIT * fovMul, ratio, 20, 11000);
        }
    }

    /**
     * After the base setup, clears the cache once if bCleanUpCache was set, then clears the flag.
     */
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        super.onSurfaceCreated(unused, config);
        if (bCleanUpCache) {
            clearCache();
            bCleanUpCache = false;
        }
    }

    @Override
    public void freeGLResources() {
    }

    /**
     * Only the sign of x matters; the impulse becomes ±10 times the auto speed (±10 at speed 1).
     * onDrawFrame then decays it back, and it is clamped to 30 when the speed exceeds 3.
     */
    public void changeSpeed(float x) {
        if(bRotationImpulse){
           if(x < 0)
               rotationImpulse = -10f * autoRotationSpeed;
           else
               rotationImpulse = 10f * autoRotationSpeed;
        }
    }

    @Override
    public void setXOffset(float xOffset) {
    }

    /**
     * Marks the scene for rebuild; the next loadGLData releases the old assets and loads the new
     * ones.
     */
    public void setResetScene(boolean resetScene) {
        bResetScene = resetScene;
        bReloadScene = resetScene;
    }

    /**
     * Statue and material setters change asset paths, so each one triggers a reset; speed,
     * vignette, dust and distance take effect on the next frame without reloading.
     */
    public void setBuddha(String value){
        m_buddhaStatue = value;
        setResetScene(true);
    }

    public void setBuddhaMaterial(String value){
        m_buddhaMaterial = value;
        setResetScene(true);
    }

    /**
     * Also the level the impulse settles at; with 0, a kick decays toward zero and is never
     * snapped.
     */
    public void setSpeed(float speed){
        autoRotationSpeed = speed;
    }

    public void setDrawVignette(Boolean drawVignette) {
        bDrawVignette = drawVignette;
    }

    public void setDrawDust(Boolean drawDust) {
        bDrawDust = drawDust;
    }

    public void setTableMaterial(String value) {
        m_tableMaterial = value;
        setResetScene(true);
    }

    public void setSkyMaterial(String value) {
        m_skyMaterial = value;
        setResetScene(true);
    }

    /**
     * Scales both the orbit radius (460x) and the eye height term (150x) in positionCamera.
     */
    public void setDistanceToCamera(float value){
        distanceToCamera = value;
    }
}
