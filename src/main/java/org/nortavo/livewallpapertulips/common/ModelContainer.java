package org.nortavo.livewallpapertulips.common;

import java.nio.FloatBuffer;

/**
 * A model's triangle positions on the CPU side, nine floats a triangle, for touch picking.
 */
public class ModelContainer {
	/**
	 * Stored as passed, not copied, so holder and caller share position and contents.
	 */
	private final FloatBuffer buffer;

	public ModelContainer(FloatBuffer buffer) {
		this.buffer = buffer;
	}

	public FloatBuffer getBuffer() {
		return buffer;
	}
}
