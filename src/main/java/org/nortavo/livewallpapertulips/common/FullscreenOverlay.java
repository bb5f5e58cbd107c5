package org.nortavo.livewallpapertulips.common;

/**
 * A full-screen overlay bound to the renderer that draws it.
 */
public class FullscreenOverlay {
	/**
	 * Fixed at construction; the overlay cannot be moved to another renderer.
	 */
	private final RendererWithExposedMethods renderer;

	public FullscreenOverlay(RendererWithExposedMethods renderer) {
		this.renderer = renderer;
	}
}
