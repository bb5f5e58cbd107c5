package org.nortavo.livewallpapertulips.common.launceston.shaders;

import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;

/**
 * A DiffuseShader whose texture coordinate is shifted along u by uOffset, so one texture atlas
 * gives each car its own look.
 */
public class CarShader extends DiffuseShader {
	private int uOffset;

	@Override
	protected void fillCode() {
		super.fillCode();
		// Each replace must match DiffuseShader's text exactly. If one misses, uOffset is never
		// declared or used, and getUniform throws.
		vertexShaderCode = vertexShaderCode
				.replace("varying vec2 vTextureCoord;\n", "varying vec2 vTextureCoord;\nuniform float uOffset;\n")
				.replace("vTextureCoord = rm_TexCoord0;", "vTextureCoord = vec2(rm_TexCoord0.x + uOffset, rm_TexCoord0.y);");
	}

	@Override
	protected void fillUniformsAttributes() {
		super.fillUniformsAttributes();
		uOffset = getUniform("uOffset");
	}

	public int getuOffset() {
		return uOffset;
	}
}
