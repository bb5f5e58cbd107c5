package org.nortavo.livewallpapertulips.common;

import android.content.Context;

/**
 * The app's wallpaper engine as the renderers see it: the source of the context they load from.
 */
public interface IWallpaper {
	/**
	 * BaseRenderer builds its asset loader from this context at construction.
	 */
	Context getContext();
}
