/*
 * Holds one texture's pixel data and settings while it waits for a GL upload: the data comes as a
 * byte array or a ByteBuffer, together with size, compression, clamp and quality flags, a
 * TextureType and GL format values. The fields are plain get/set pairs, except setData, which also
 * prepares the stream that getStream returns.
 */
package org.nortavo.livewallpapertulips.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class GLTextureData {
	private byte[] data;
	private String fileName;
	private int width;
	private int height;
	private int compression;
	/**
	 * Boxed Booleans, so they are null until set, and unboxing one before it is set throws.
	 */
	private Boolean bClamp;
	private Boolean bHighQuality;
	private TextureType type;
	/**
	 * Created only in setData, so getStream returns null before setData is called; the stream is
	 * shared, and reading it moves its position for every caller.
	 */
	private InputStream stream;
	private ByteBuffer buffer;
	private int glFormat;
	private int glInternalFormat;
	
	/**
	 * Names the source formats a texture can have, from plain and non-premultiplied PNG to
	 * compressed and cubemap forms.
	 */
	public static enum TextureType {PNG, PNGNonPremultiplied, ETC1, DXT, ETC1Cubemap};
	
	public void setData(byte[] data) {
		this.data = data;
		this.stream = new ByteArrayInputStream(this.data);
	}
	public byte[] getData() {
		return data;
	}
	public void setType(TextureType type) {
		this.type = type;
	}
	public TextureType getType() {
		return type;
	}
	public void setCompression(int compression) {
		this.compression = compression;
	}
	public int getCompression() {
		return compression;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getWidth() {
		return width;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getHeight() {
		return height;
	}
	public void setClamp(Boolean bClamp) {
		this.bClamp = bClamp;
	}
	public Boolean getClamp() {
		return bClamp;
	}
	public void setHighQuality(Boolean bHighQuality) {
		this.bHighQuality = bHighQuality;
	}
	public Boolean getHighQuality() {
		return bHighQuality;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileName() {
		return fileName;
	}
	public InputStream getStream() {
		return stream;
	}
	public void setBuffer(ByteBuffer buffer) {
		this.buffer = buffer;
	}
	public ByteBuffer getBuffer() {
		return buffer;
	}
	public void setGlFormat(int glFormat) {
		this.glFormat = glFormat;
	}
	public int getGlFormat() {
		return glFormat;
	}
	public void setGlInternalFormat(int glInternalFormat) {
		this.glInternalFormat = glInternalFormat;
	}
	public int getGlInternalFormat() {
		return glInternalFormat;
	}
	
}
