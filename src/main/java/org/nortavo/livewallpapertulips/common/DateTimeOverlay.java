package org.nortavo.livewallpapertulips.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;

/**
 * The current time and date near the bottom of the screen: text drawn onto a bitmap, uploaded as a
 * texture whenever the minute changes, and drawn on a quad with the renderer's ortho matrix.
 */
public class DateTimeOverlay {
	/**
	 * Both sides are powers of two. On the quad, v is 0 at the top edge (y -0.6), because the
	 * bitmap's top row uploads as row 0.
	 */
	private static final int TEXTURE_WIDTH = 512;
	private static final int TEXTURE_HEIGHT = 128;
	// Quad in screen space as x, y, z, u, v per corner, drawn as a triangle strip.
	private static final float[] QUAD = {
			-0.8f, -0.9f, 0f, 0f, 1f,
			0.8f, -0.9f, 0f, 1f, 1f,
			-0.8f, -0.6f, 0f, 0f, 0f,
			0.8f, -0.6f, 0f, 1f, 0f };

	private final RendererWithExposedMethods renderer;
	private Bitmap bitmap;
	private Canvas canvas;
	private Paint paint;
	private FloatBuffer quad;
	private int textureId;
	private long textureMinute;

	public DateTimeOverlay(RendererWithExposedMethods renderer) {
		this.renderer = renderer;
	}

	/**
	 * Prepares the bitmap, the texture and the quad; on the GL thread.
	 */
	public void initialize() {
		bitmap = Bitmap.createBitmap(TEXTURE_WIDTH, TEXTURE_HEIGHT, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);

		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		textureId = textures[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		// No mipmaps are made, so the min filter must be a non-mipmap one; otherwise the texture
		// is incomplete when sampled.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		// Client-side vertex arrays need a direct buffer in native byte order.
		quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad.put(QUAD).position(0);
		// A new texture holds no text yet.
		textureMinute = -1;
	}

	public void drawDateOverlay(DiffuseShader shader) {
		long now = System.currentTimeMillis();
		// Minutes since the epoch: 125000 ms gives minute 2. The text is redrawn only when this
		// value changes.
		long minute = now / 60000;
		if (minute != textureMinute) {
			updateTexture(new Date(now));
			textureMinute = minute;
		}

		shader.use();
		// Buffer 0 makes glVertexAttribPointer read the quad from client memory instead of from a
		// bound buffer object.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		renderer.setTexture2D(0, textureId, shader.getSTexture());
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
		quad.position(0);
		// Stride 20 is five floats of 4 bytes each, and position 3 starts the u, v pair at byte
		// 12.
		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 20, quad);
		quad.position(3);
		GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 20, quad);
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, renderer.getOrthoMatrix(), 0);

		GLES20.glEnable(GLES20.GL_BLEND);
		// The bitmap is uploaded premultiplied.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		renderer.checkGlError("drawDateOverlay");
	}

	private void updateTexture(Date date) {
		// CLEAR mode wipes the previous minute's pixels; drawing transparent with the default mode
		// would leave them in place.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// The time is 64 px on baseline 64, and the date is 32 px on baseline 108.8, both centred
		// at x 256.
		paint.setTextSize(TEXTURE_HEIGHT * 0.5f);
		canvas.drawText(new SimpleDateFormat("HH:mm").format(date), TEXTURE_WIDTH / 2f, TEXTURE_HEIGHT * 0.5f, paint);
		paint.setTextSize(TEXTURE_HEIGHT * 0.25f);
		canvas.drawText(DateFormat.getDateInstance(DateFormat.LONG).format(date), TEXTURE_WIDTH / 2f,
				TEXTURE_HEIGHT * 0.85f, paint);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		// Replaces level 0 with the whole bitmap. The parameters set in initialize stay with the
		// texture.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	}
}
