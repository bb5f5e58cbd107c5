/*
 * Enumerates the three viewport modes: Wallpaper, Left and Right.
 */
package org.nortavo.livewallpapertulips.common;

public enum ViewportMode {
    Wallpaper,
    Left,
    Right,
}
