/*
 * Names the two camera behaviours, rotating or random positions, as enum constants.
 */
package org.nortavo.livewallpapertulips.common.bonsai;

public enum CameraMode {
    Rotating, RandomPositions
}
