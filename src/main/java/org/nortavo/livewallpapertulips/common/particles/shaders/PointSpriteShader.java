/*
 * Base point-sprite shader: supplies GLSL that places each vertex with uMvp and draws it as a
 * uThickness-pixel square textured from tex0, and records the locations of those names. Subclasses
 * call both overrides through super, so these four locations stay filled even when the sources are
 * replaced.
 */
package org.nortavo.livewallpapertulips.common.particles.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Sprites
 */
public class PointSpriteShader extends BaseShader
{
	//==========================================================
	// Fields
	//==========================================================

	private int uMvp;
	private int uThickness;

	private int aPosition;
	private int tex0;

	//==========================================================
	// Getter & Setter
	//==========================================================

	public int getuMvp( )
	{
		return uMvp;
	}

	public int getuThickness( )
	{
		return uThickness;
	}

	public int getaPosition( )
	{
		return aPosition;
	}

	public int getTex0( )
	{
		return tex0;
	}


	//==========================================================
	// Methods for/from SuperClass/Interfaces
	//==========================================================

	@Override
	protected void fillCode()
	{
		// Point size is a fixed pixel count here, with no depth scaling.
		vertexShaderCode = "uniform mat4 uMvp;\n"
			+ "uniform float uThickness;\n\n"
			+ "attribute vec3 aPosition;\n\n"
			+ "void main() {\n"
			+ "    vec4 position = uMvp * vec4(aPosition.xyz, 1.0);\n"
			+ "    gl_Position =  position;  \n"
			+ "    gl_PointSize = uThickness;\n"
			+ "}";

		fragmentShaderCode = "precision highp float;\n"
			+ "uniform sampler2D tex0;\n\n"
			+ "void main() \n"
			+ "{\n"
			+ "   gl_FragColor = texture2D(tex0, gl_PointCoord);\n"
			+ "}";
	}

	@Override
	protected void fillUniformsAttributes()
	{
		// Each lookup uses a name declared in the sources, and both subclasses' sources keep all
		// four names.
		uMvp = getUniform( "uMvp" );
		uThickness = getUniform( "uThickness" );
		aPosition = getAttrib( "aPosition" );
		tex0 = getUniform( "tex0" );
	}

}
