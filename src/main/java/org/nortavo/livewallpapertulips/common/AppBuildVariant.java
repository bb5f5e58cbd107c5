package org.nortavo.livewallpapertulips.common;

/**
 * Which GL level an app build targets.
 */
public enum AppBuildVariant {
	/**
	 * Declaration order sets ordinal() and compareTo, so reordering the constants changes both.
	 */
	Generic, GLES30, GLES32
}
