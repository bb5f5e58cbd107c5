/*
 * Loads a mesh's vertex and index data from asset files into OpenGL ES 2.0 buffer objects and
 * keeps the GL buffer and texture names needed to draw it. The constructor uploads at once, either
 * straight from the assets or through the cached path, which keeps the bytes in direct ByteBuffers
 * so a later loadModel call can upload them again without reading the assets. Every loader shares
 * an int[2] out array: each upload writes the new buffer name into out[0] and the byte size into
 * out[1], and the index upload runs last, so it sets numIndeces. All GL calls need a current GL
 * context on the calling thread. bindBuffers makes the buffers current for drawing, and
 * freeGLResources deletes them along with the textures and resets their names to -1.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FullModel {
	protected static final String TAG = "Model Loader";
	
	private ModelContainer model;
	private AnimationContainer shadow; 
    /**
     * Texture names; -1 means no texture, and unloadTextures deletes a texture only when its name
     * is not -1.
     */
    private int diffuseID;
    private int alphaID;
    private int lightMapID;
    private int normalMapID;
    private int specularMapID;
    
    private int shadowID;
    
    /**
     * GL buffer object names, written from out[0] by the loaders and set to -1 by freeGLResources.
     */
    private int bufferCoordsID;
    private int bufferIndecesID;
    /**
     * Holds the index byte count divided by 2 and then by 3; IntersectionsUtil reads it as the
     * number of triangles.
     */
    private int numIndeces;
    
    private int strideSize;
    
    /**
     * CPU copies kept by the cached loader and passed back into loadResourceToBuffer, so a
     * non-null buffer skips the asset read.
     */
    private ByteBuffer bufferCoords;
	private ByteBuffer bufferIndices;
    
    private Point3D pointBoundingMin;
    private Point3D pointBoundingMax;
    private Point3D pointCenter;
    /**
     * Set only by loadModelToVBOOptimizedCached; loadModel and loadDataBoundingBox build their
     * asset names from it.
     */
    private String fileName;
    
    /**
     * Assigned in init only after the first upload, so that upload uses the halfFloats parameter
     * and not this field.
     */
    private boolean halfFloats = false;
    
    public FullModel(Context context, String fileName) {
    	init(context, fileName, false, false);
    }
    
    public FullModel(Context context, String fileName, Boolean cached, boolean halfFloats) {
    	init(context, fileName, cached, halfFloats);
    }
    
   
	public void setModel(ModelContainer model) {
		this.model = model;
	}

	public ModelContainer getModel() {
		return model;
	}
	
	
	public void setShadow(AnimationContainer shadow) {
		this.shadow = shadow;
	}

	public AnimationContainer getShadow() {
		return shadow;
	}


	public void setDiffuseID(int diffuseID) {
		this.diffuseID = diffuseID;
	}

	public int getDiffuseID() {
		return diffuseID;
	}


	public void setAlphaID(int alphaID) {
		this.alphaID = alphaID;
	}

	public int getAlphaID() {
		return alphaID;
	}


	public void setLightMapID(int lightMapID) {
		this.lightMapID = lightMapID;
	}


	public int getLightMapID() {
		return lightMapID;
	}


	public void setShadowID(int shadowID) {
		this.shadowID = shadowID;
	}


	public int getShadowID() {
		return shadowID;
	}


	public void setBufferCoordsID(int bufferCoordsID) {
		this.bufferCoordsID = bufferCoordsID;
	}


	public int getBufferCoordsID() {
		return bufferCoordsID;
	}


	public void setBufferIndecesID(int bufferIndecesID) {
		this.bufferIndecesID = bufferIndecesID;
	}


	public int getBufferIndecesID() {
		return bufferIndecesID;
	}


	public void setNumIndeces(int numIndeces) {
		this.numIndeces = numIndeces;
	}


	public int getNumIndeces() {
		return numIndeces;
	}
    
	public static FullModel loadModel(FullModel model, Context context, String fileName) {
		return loadModel(model, context, fileName, false);
	}
	
	/**
	 * With a null model this builds a new cached model; otherwise it uploads again under the name
	 * stored from the last cached load, and the fileName argument is not used.
	 */
	public static FullModel loadModel(FullModel model, Context context, String fileName, boolean halfFloats) {
		if (model == null) {
			model = new FullModel(context, fileName, true, halfFloats);
		} else {
			model.loadModelToVBOOptimizedCached(model.getFileName(), 0, context, halfFloats);
		}
		return model;
	}
	
	
	/**
	 * The load comes first, so the texture names are reset to -1 only afterwards and the buffer
	 * names come from the upload.
	 */
	private void init(Context context, String fileName, boolean useBufferCache, boolean halfFloats) {
        if (useBufferCache)
        	loadModelToVBOOptimizedCached(fileName, 0, context, halfFloats);
        else
        	loadModelToVBOOptimized(fileName, 0, context);
        
        diffuseID = -1;
        alphaID = -1;
        lightMapID = -1;
        shadowID = -1;

        
        strideSize = 0;
        
        this.halfFloats = halfFloats;

	}
	
	
	
	/**
	 * Uploads without keeping any bytes and without recording fileName, so loadModel and
	 * loadDataBoundingBox cannot use a model loaded this way.
	 */
	public void loadModelToVBOOptimized(String fileName, int glProgram, Context context) {
		// Turns "dir/m.bin" into "dir/m", which gives the asset names "dir/m-strides.bin" and
		// "dir/m-indices.bin".
		String bufferFile = fileName.replace(".bin", "");
		
		// send the data to GPU;
		int out[] = new int[2];
		
		loadResourceToBuffer(context, GLES20.GL_ARRAY_BUFFER, bufferFile + "-strides.bin", out);
		bufferCoordsID = out[0];
		
		loadResourceToBuffer(context, GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferFile + "-indices.bin" , out);
		bufferIndecesID = out[0];
		
		// Example: a 600-byte index file gives 600/2/3 = 100.
		numIndeces = out[1]/2/3;
	}
	
	/**
	 * Both buffers get fresh GL names on every call, while the bytes come from the cached
	 * ByteBuffers whenever they are non-null.
	 */
	public void loadModelToVBOOptimizedCached(String fileName, int glProgram, Context context, boolean halfFloats) {
		String bufferFile = fileName.replace(".bin", "");
		
		// send the data to GPU;
		int out[] = new int[2];
		
		// Cached bytes are dropped only when the name differs from the last cached load; on the
		// first call this.fileName is null, so nothing is cleared.
		if(this.fileName != null)
			if(!this.fileName.equals(fileName)) {
				//free the buffers and force reload
				bufferCoords = null;
				bufferIndices = null;
			}
		
		// The halfFloats flag only picks the "-strides-halves.bin" asset over "-strides.bin", and
		// only when bufferCoords is null.
		if(halfFloats) {
			bufferCoords = this.loadResourceToBuffer(context, GLES20.GL_ARRAY_BUFFER, bufferFile + "-strides-halves.bin", out, bufferCoords);
		} else {
			bufferCoords = this.loadResourceToBuffer(context, GLES20.GL_ARRAY_BUFFER, bufferFile + "-strides.bin", out, bufferCoords);
		}
		bufferCoordsID = out[0];
		
		// Runs after the vertex upload so that out[1] holds the index byte count for numIndeces.
		bufferIndices = this.loadResourceToBuffer(context, GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferFile + "-indices.bin", out, bufferIndices);
		bufferIndecesID = out[0];
		
		numIndeces = out[1]/2/3;
		
		// Recorded last, so the check above compares against the previous successful call.
		this.fileName = fileName;
	}
	
	private String insertSubstring(String source, String sub, int index) {
		return source.substring(0, index) + sub + source.substring(index);
	}
	
	
	/**
	 * Runs only once per model, because pointBoundingMin is non-null after the first read, and it
	 * needs fileName set by the cached loader.
	 */
	public void loadDataBoundingBox(Context context) {
		if(this.pointBoundingMin == null) {
			String bufferFile = fileName.replace(".bin", "");
			// Example: "dir/m" gives index 3 and then the name "dir/data/m-bb.bin"; the name must
			// contain a '/', because an index of -1 would make substring throw.
			int index = bufferFile.lastIndexOf("/");
			// bounding box data lives in a "data" subfolder next to the model
			String bufferFileBB = insertSubstring(bufferFile, "/data", index) +  "-bb.bin"; 
	    	
	    	// 24 bytes hold six floats, read as max x, y, z followed by min x, y, z.
	    	ByteBuffer b = ByteBuffer.allocateDirect(24);
	    	b.order(ByteOrder.nativeOrder());
	    	FloatBuffer buff = b.asFloatBuffer();
	    	
	    	try{
	    		AssetManager assetManager = context.getAssets();
	    		InputStream stream = assetManager.open(bufferFileBB);
	    		
	    		byte[] buffer = this.readFile(stream);
	    		b.put(buffer);
	        	b.position(0);
	        	// The float view keeps its own position apart from the byte buffer's, so both are
	        	// rewound to read from the first float.
	        	buff.position(0);
	        	
	        	pointBoundingMax = new Point3D();
	        	pointBoundingMin = new Point3D();
	        		
	        	pointBoundingMax.x = buff.get();
	    		pointBoundingMax.y = buff.get();
	    		pointBoundingMax.z = buff.get();
	    		
	    		pointBoundingMin.x = buff.get();
	    		pointBoundingMin.y = buff.get();
	    		pointBoundingMin.z = buff.get();
	    		
	    	} catch (IOException e) {
	    		Log.d(TAG, e.getMessage());
	    		e.printStackTrace();
	    	}
			
	    	// The center is the midpoint on each axis; for example, max x 4 and min x -2 give 1.
	    	pointCenter = new Point3D();
	    	pointCenter.x = (pointBoundingMax.x + pointBoundingMin.x)/2;
			pointCenter.y = (pointBoundingMax.y + pointBoundingMin.y)/2;
			pointCenter.z = (pointBoundingMax.z + pointBoundingMin.z)/2;
	
			
		}
	}
	
	
	
	
	/**
	 * Same as the Context version, except that the bytes come from the stream the loader returns
	 * for each name.
	 */
	public void loadModelToVBOOptimized(String fileName, int glProgram, GLLoader loader) {
		String bufferFile = fileName.replace(".bin", "");
		
		// send the data to GPU;
		int out[] = new int[2];
		
		loadResourceToBuffer(loader, GLES20.GL_ARRAY_BUFFER, bufferFile + "-strides.bin", out);
		bufferCoordsID = out[0];
		
		loadResourceToBuffer(loader, GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferFile + "-indices.bin" , out);
		bufferIndecesID = out[0];
		
		numIndeces = out[1]/2/3;
	}
	
	
	public void freeGLResources() {
		
		// Both buffers are deleted in a single call only when neither name is -1; the names are
		// then reset so a second call skips this step.
		if (bufferCoordsID!=-1&&bufferIndecesID!=-1) {
			int []tmp = {bufferCoordsID, bufferIndecesID};
	    	GLES20.glDeleteBuffers(tmp.length, tmp, 0);
	    	bufferCoordsID = -1;
	    	bufferIndecesID = -1;
	    }
    	unloadTextures();
	}
	
	
	/**
	 * Deletes the diffuse, alpha, light map and shadow textures and sets each name to -1, so
	 * calling it again does nothing.
	 */
	public void unloadTextures() {
    	if (diffuseID!=-1) {
	    	unloadTexture(diffuseID);
	    	diffuseID = -1;
	    }
	    if (alphaID!=-1) {
	    	unloadTexture(alphaID);
	    	alphaID = -1;
	    }
    	if (lightMapID!=-1) {
	    	unloadTexture(lightMapID);
	    	lightMapID = -1;
	    }
    	if (shadowID!=-1) {
	    	unloadTexture(shadowID);
	    	shadowID = -1;
	    }
	}
	
	
	/**
	 * Binds the vertex and index buffers, so attribute pointers and draws read this model.
	 */
	public void bindBuffers() {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferCoordsID);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferIndecesID);
	}

	public void reloadGLBuffers() {
		
	}
	
	/**
	 * Wraps the name in a one-element array, as glDeleteTextures expects.
	 */
	protected void unloadTexture (int textureID) {
		int[] textures = {textureID};
        GLES20.glDeleteTextures(1, textures, 0);
	}
	
	protected void loadResourceToBuffer(GLLoader loader, int buffType, String fileName, int[] out) {
	      byte[] buffer = this.readFile(loader.getCachedStreamForFile(fileName));
	      
	      // A direct buffer is used so GL can read the bytes from native memory, and rewinding it
	      // to position 0 makes glBufferData start at the first byte.
	      ByteBuffer b = ByteBuffer.allocateDirect(buffer.length);
	      b.order(ByteOrder.LITTLE_ENDIAN);
	      b.put(buffer);
	      b.position(0);
	      
	      out[1] = buffer.length; //number of bytes size
	      
	      int bufferID[] = {0};
	      GLES20.glGenBuffers(1, bufferID, 0);
	      checkGlError("loadResourceToBuffer " + fileName + " -- glGenBuffers");
	      
	      out[0] = bufferID[0];
	      
	      // Leaves the new buffer bound to buffType after the call returns.
	      GLES20.glBindBuffer(buffType, bufferID[0]);
	      checkGlError("loadResourceToBuffer " +  fileName + " -- glBindBuffer");

	      GLES20.glBufferData(buffType, out[1], b, GLES20.GL_STATIC_DRAW);
	      checkGlError("loadResourceToBuffer " +  fileName + " -- glBufferData");
	}
	
	/**
	 * If opening the asset throws an IOException, the error is logged and out keeps its earlier
	 * values.
	 */
	protected void loadResourceToBuffer(Context context, int buffType, String fileName, int[] out) {
		InputStream is = null;
        try
        {
            //Read the model's data from the .bin file
        	AssetManager assetManager = context.getAssets();
            is = assetManager.open(fileName);
            byte[] buffer = this.readFile(is);
            
            ByteBuffer b = ByteBuffer.allocateDirect(buffer.length);
            b.order(ByteOrder.LITTLE_ENDIAN);
            b.put(buffer);
            b.position(0);
            
            out[1] = buffer.length; //number of bytes size
            
            int bufferID[] = {0};
            GLES20.glGenBuffers(1, bufferID, 0);
            checkGlError("loadResourceToBuffer " + fileName + " -- glGenBuffers");
            
            out[0] = bufferID[0];
                                                 
            GLES20.glBindBuffer(buffType, bufferID[0]);
            checkGlError("loadResourceToBuffer " +  fileName + " -- glBindBuffer");
            
                  
            GLES20.glBufferData(buffType, out[1], b, GLES20.GL_STATIC_DRAW);
            checkGlError("loadResourceToBuffer " +  fileName + " -- glBufferData");
        }
        catch (IOException e)
        {
            Log.e(TAG, "" + e);
        }
		
	}
	
	/**
	 * Returns the buffer it uploaded, either the one passed in or a newly read one, so the caller
	 * can cache it; it returns null on an IOException.
	 */
	protected ByteBuffer loadResourceToBuffer(Context context, int buffType, String fileName, int[] out, ByteBuffer buffer) {
		InputStream is = null;
        try
        {
        	// Only a null buffer causes an asset read; a non-null one is uploaded as it is.
        	if(buffer == null) {
        		//Read the model's data from the .bin file
        		AssetManager assetManager = context.getAssets();
        		is = assetManager.open(fileName);
            
            
	            byte[] data = this.readFile(is);
            
	            buffer = ByteBuffer.allocateDirect(data.length);
	            buffer.order(ByteOrder.LITTLE_ENDIAN);
	            buffer.put(data);
	            buffer.position(0);
	            is.close();
        	}
            
            // The byte size comes from the buffer's capacity, since no array length is at hand
            // when the buffer is reused.
            out[1] = buffer.capacity(); //number of bytes size
            
            int bufferID[] = {0};
            GLES20.glGenBuffers(1, bufferID, 0);
            checkGlError("loadResourceToBuffer " + fileName + " -- glGenBuffers");
            
            out[0] = bufferID[0];
                                                 
            GLES20.glBindBuffer(buffType, bufferID[0]);
            checkGlError("loadResourceToBuffer " +  fileName + " -- glBindBuffer");
            
                  
            GLES20.glBufferData(buffType, out[1], buffer, GLES20.GL_STATIC_DRAW);
            checkGlError("loadResourceToBuffer " +  fileName + " -- glBufferData");
            
            return buffer;
        }
        catch (IOException e)
        {
            Log.e(TAG, "" + e);
        }
        return null;
		
	}
	
	/**
	 * Reads in 1024-byte chunks until read returns -1 and closes the stream; on an IOException it
	 * returns the bytes read up to that point.
	 */
	static byte[] readFile(InputStream inputStream){
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		byte[] buffer=new byte[1024];
		try {
		    int len=0;

		    while( ( len = inputStream.read(buffer)) != -1 )
		    byteBuffer.write(buffer, 0, len);
		    
		    byteBuffer.close();		    
		    inputStream.close();
		     
		} catch (IOException e) {}
		
		return byteBuffer.toByteArray();
	}
	
	/**
	 * Drains the GL error queue: each error is logged, GL_INVALID_FRAMEBUFFER_OPERATION is
	 * skipped, and any other error throws a RuntimeException at once.
	 */
	static void checkGlError(String op){
	    int error;
	    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR){
	        Log.e(TAG, op + ": glError " + error);
	        if (error == GLES20.GL_INVALID_FRAMEBUFFER_OPERATION){
	            continue;
	        }
	        throw new RuntimeException(op + ": glError " + error);
	    }
	}


	/**
	 * Set to 0 by init and otherwise changed only through setStrideSize.
	 */
	public int getStrideSize() {
		return strideSize;
	}


	public void setStrideSize(int strideSize) {
		this.strideSize = strideSize;
	}


	public int getNormalMapID() {
		return normalMapID;
	}


	public void setNormalMapID(int normalMapID) {
		this.normalMapID = normalMapID;
	}


	public int getSpecularMapID() {
		return specularMapID;
	}


	public void setSpecularMapID(int specularMapID) {
		this.specularMapID = specularMapID;
	}


	public Point3D getPointBoundingMin() {
		return pointBoundingMin;
	}


	public void setPointBoundingMin(Point3D pointBoundingMin) {
		this.pointBoundingMin = pointBoundingMin;
	}


	public Point3D getPointBoundingMax() {
		return pointBoundingMax;
	}


	public void setPointBoundingMax(Point3D pointBoundingMax) {
		this.pointBoundingMax = pointBoundingMax;
	}


	public Point3D getPointCenter() {
		return pointCenter;
	}


	public void setPointCenter(Point3D pointCenter) {
		this.pointCenter = pointCenter;
	}


	public String getFileName() {
		return fileName;
	}
	
	public boolean hasHalfFloats() {
		return halfFloats;
	}
	
	public void setHalfFloats(boolean halfFloats) {
		this.halfFloats = halfFloats;
	}
	
}
