package org.nortavo.livewallpapertulips.common;

/**
 * A hook into a shader's source: declarations written at the source's UNIFORMS marker, and
 * statements written at its POST_VERTEX or POST_FRAGMENT marker, at the end of main.
 */
public class ShaderPreprocessing {
	private final String uniforms;
	private final String post;

	/**
	 * Both strings go in as written, after earlier hooks' text. A null is inserted as the text
	 * null.
	 */
	public ShaderPreprocessing(String uniforms, String post) {
		this.uniforms = uniforms;
		this.post = post;
	}

	public String getUniforms() {
		return uniforms;
	}

	public String getPost() {
		return post;
	}
}
