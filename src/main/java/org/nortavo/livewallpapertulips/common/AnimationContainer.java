package org.nortavo.livewallpapertulips.common;

/**
 * The shadow data a FullModel may carry.
 */
public class AnimationContainer {
}
