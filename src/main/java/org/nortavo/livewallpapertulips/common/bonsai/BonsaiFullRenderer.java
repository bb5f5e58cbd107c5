/*
 * A concrete renderer that adds nothing to BonsaiBaseRenderer; its constructor only forwards the
 * context and wallpaper to it.
 */
package org.nortavo.livewallpapertulips.common.bonsai;

import android.content.Context;

import org.nortavo.livewallpapertulips.common.IWallpaper;

public class BonsaiFullRenderer extends BonsaiBaseRenderer {
    public BonsaiFullRenderer(Context context, IWallpaper wallpaper) {
        super(context, wallpaper);
    }
}
