package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1;
import android.opengl.GLES20;
import android.opengl.GLES32;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads files from the assets, keeping each file's bytes until clearCache, and uploads textures
 * from them. Each load returns the GL texture name, or 0 when the file is missing.
 */
public class GLLoader {
	private static final String TAG = "GLLoader";
	private static final int PKM_HEADER_SIZE = 16;
	private static final int ASTC_HEADER_SIZE = 16;
	// Block sizes of the ASTC RGBA formats, in the order of their GL enums from 0x93B0 (4x4) on.
	private static final int[][] ASTC_BLOCKS = { { 4, 4 }, { 5, 4 }, { 5, 5 }, { 6, 5 }, { 6, 6 }, { 8, 5 },
			{ 8, 6 }, { 8, 8 }, { 10, 5 }, { 10, 6 }, { 10, 8 }, { 10, 10 }, { 12, 10 }, { 12, 12 } };

	private final Context context;
	/**
	 * Unbounded: every file read stays here, keyed by its asset name, until clearCache.
	 */
	private final Map<String, byte[]> cache = new HashMap<String, byte[]>();

	public GLLoader(Context context) {
		this.context = context;
	}

	/**
	 * The file's bytes, read once and kept until clearCache; null when the file is missing.
	 */
	public InputStream getCachedStreamForFile(String fileName) {
		// Each call wraps the same array in a new stream, so readers never share a position.
		byte[] data = readAsset(fileName);
		return data == null ? null : new ByteArrayInputStream(data);
	}

	public void clearCache() {
		cache.clear();
	}

	public int loadETC1Texture(String fileName) {
		return loadETC1Texture(fileName, false);
	}

	public int loadETC1Texture(String fileName, boolean clamp) {
		return loadPKMTexture(fileName, ETC1.ETC1_RGB8_OES, clamp);
	}

	public int loadETC2Texture(String fileName, int glFormat) {
		return loadPKMTexture(fileName, glFormat, false);
	}

	public int loadASTCTexture(String fileName, int glFormat, int width, int height) {
		// Defaults to repeat wrapping and linear filtering. The width and height passed in must
		// match the file's image.
		return loadASTCTexture(fileName, glFormat, width, height, false, true);
	}

	public int loadASTCTexture(String fileName, int glFormat, int width, int height, boolean clamp, boolean highQuality) {
		GLTextureData texture = read(fileName, clamp, highQuality);
		if (texture == null) {
			return 0;
		}
		texture.setGlFormat(glFormat);
		texture.setWidth(width);
		texture.setHeight(height);
		return uploadCompressed(texture, ASTC_HEADER_SIZE);
	}

	/**
	 * Takes the block size and the image size from the .astc header.
	 */
	public int loadAstcRgbaTexture(String fileName) {
		GLTextureData texture = read(fileName, false, true);
		if (texture == null) {
			return 0;
		}
		byte[] data = texture.getData();
		// Bytes 4 and 5 hold the block width and height; 6 and 6, for example, pick index 4,
		// GL_COMPRESSED_RGBA_ASTC_6x6.
		for (int i = 0; i < ASTC_BLOCKS.length; i++) {
			if (ASTC_BLOCKS[i][0] == data[4] && ASTC_BLOCKS[i][1] == data[5]) {
				texture.setGlFormat(GLES32.GL_COMPRESSED_RGBA_ASTC_4x4 + i);
			}
		}
		// The sizes are 24-bit little-endian, masked so bytes above 127 stay positive: 00 04 00 at
		// bytes 7 to 9 gives 1024.
		texture.setWidth((data[7] & 0xFF) | (data[8] & 0xFF) << 8 | (data[9] & 0xFF) << 16);
		texture.setHeight((data[10] & 0xFF) | (data[11] & 0xFF) << 8 | (data[12] & 0xFF) << 16);
		return uploadCompressed(texture, ASTC_HEADER_SIZE);
	}

	/**
	 * Decodes a PNG keeping its colours apart from its alpha (no premultiplying).
	 */
	public int loadTextureNonPremultiplied(String fileName, Boolean clamp, boolean highQuality, boolean mipmaps) {
		GLTextureData texture = read(fileName, clamp, highQuality);
		if (texture == null) {
			return 0;
		}
		texture.setType(GLTextureData.TextureType.PNGNonPremultiplied);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Without this, the colour channels would be scaled by alpha at decode time.
		options.inPremultiplied = false;
		Bitmap bitmap = BitmapFactory.decodeStream(texture.getStream(), null, options);
		texture.setWidth(bitmap.getWidth());
		texture.setHeight(bitmap.getHeight());
		int textureId = createTexture(texture);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		if (mipmaps) {
			// Mipmaps are built from level 0, so the upload must come first. The min filter then
			// replaces the one createTexture chose.
			GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		}
		// GL keeps its own copy after texImage2D, so the bitmap can be freed at once.
		bitmap.recycle();
		FullModel.checkGlError("loadTextureNonPremultiplied " + fileName);
		return textureId;
	}

	/**
	 * A PKM file (ETC1 or ETC2) has a 16-byte header holding, big-endian, the image width at byte 12
	 * and its height at byte 14.
	 */
	private int loadPKMTexture(String fileName, int glFormat, boolean clamp) {
		GLTextureData texture = read(fileName, clamp, true);
		if (texture == null) {
			return 0;
		}
		ByteBuffer header = ByteBuffer.wrap(texture.getData()).order(ByteOrder.BIG_ENDIAN);
		texture.setGlFormat(glFormat);
		// The mask keeps sizes above 32767 positive: 0x8000 reads as 32768, not -32768.
		texture.setWidth(header.getShort(12) & 0xFFFF);
		texture.setHeight(header.getShort(14) & 0xFFFF);
		return uploadCompressed(texture, PKM_HEADER_SIZE);
	}

	private GLTextureData read(String fileName, boolean clamp, boolean highQuality) {
		byte[] data = readAsset(fileName);
		if (data == null) {
			return null;
		}
		GLTextureData texture = new GLTextureData();
		texture.setFileName(fileName);
		texture.setData(data);
		texture.setClamp(clamp);
		texture.setHighQuality(highQuality);
		return texture;
	}

	private int uploadCompressed(GLTextureData texture, int headerSize) {
		byte[] data = texture.getData();
		// GL reads the compressed data, everything after the header, from a direct native-order
		// buffer. Example: a 1024x1024 ETC1 file of 524304 bytes uploads 524288 bytes, 4 bits a
		// pixel.
		ByteBuffer buffer = ByteBuffer.allocateDirect(data.length - headerSize).order(ByteOrder.nativeOrder());
		// This is a copy that leaves the cached array untouched, so clearing the cache after an
		// upload does not affect the texture.
		buffer.put(data, headerSize, data.length - headerSize).position(0);
		texture.setBuffer(buffer);
		int textureId = createTexture(texture);
		GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, texture.getGlFormat(), texture.getWidth(),
				texture.getHeight(), 0, buffer.capacity(), buffer);
		FullModel.checkGlError("glCompressedTexImage2D " + texture.getFileName());
		return textureId;
	}

	/**
	 * Creates and binds a texture: clamped or repeated, with linear filtering when high quality and
	 * nearest otherwise.
	 */
	private int createTexture(GLTextureData texture) {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		// The texture is left bound so that the caller's upload, which comes right after, goes
		// into it.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		int wrap = texture.getClamp() ? GLES20.GL_CLAMP_TO_EDGE : GLES20.GL_REPEAT;
		int filter = texture.getHighQuality() ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
		return textures[0];
	}

	private byte[] readAsset(String fileName) {
		byte[] data = cache.get(fileName);
		if (data != null) {
			return data;
		}
		try {
			data = FullModel.readFile(context.getAssets().open(fileName));
			cache.put(fileName, data);
			return data;
		} catch (IOException e) {
			Log.e(TAG, "" + e);
			return null;
		}
	}
}
