/*
 * Extends the colored point-sprite shader with a per-sprite spin and a choice of texture-atlas
 * column. fillCode replaces both inherited sources with versions that add the uRotation and
 * spriteOffset uniforms. fillUniformsAttributes looks those two up after the inherited ones.
 */
package org.nortavo.livewallpapertulips.common.particles.shaders;

public class PointSpriteScaledColoredOffsetShader extends PointSpriteScaledColoredShader
{
	//==========================================================
	// Fields
	//==========================================================

	private int spriteOffset;
	private int uRotation;

	//==========================================================
	// Getter & Setter
	//==========================================================

	public int getSpriteOffset( )
	{
		return spriteOffset;
	}

	public int getURotation( )
	{
		return uRotation;
	}

	//==========================================================
	// Methods for/from SuperClass/Interfaces
	//==========================================================

	@Override
	protected void fillCode()
	{
		super.fillCode();

		// rot is +uRotation when floor(aPosition.x) is even and −uRotation when it is odd. For x =
		// 3.4, mod 2 gives 1.4 and mod 1 gives 0.4, and their difference of 1 yields −1. Adding
		// x+y+z gives each vertex its own starting angle.
		vertexShaderCode = "uniform mat4 uMvp;\n"
				+ "uniform float uThickness;\n"
				+ "uniform float uRotation;\n\n"
				+ "attribute vec3 aPosition;\n"
				+ "varying mat2 rotn;\n\n"
				+ "void main() {\n"
				+ "    vec4 position = uMvp * vec4(aPosition.xyz, 1.0);\n"
				+ "    vec3 ndc = position.xyz / position.w; // perspective divide.\n"
				+ "    float zDist = 1.0 - ndc.z; // 1 is close (right up in your face,)\n"
				+ "    gl_PointSize = uThickness * zDist;\n"
				+ "    float rot = (0.5 - (mod(aPosition.x, 2.0) - mod(aPosition.x, 1.0))) * 2.0 * uRotation;\n"
				+ "    float rotation = rot + aPosition.x + aPosition.y + aPosition.z;\n"
				+ "    rotn = mat2(cos(rotation), sin(rotation),        -sin(rotation), cos(rotation)); \n"
				+ "    gl_Position =  position;  \n"
				+ "}";

		// Texture coordinates are rotated about the sprite's center. Then x is squeezed to an
		// eighth of the width and shifted by spriteOffset.x to read one atlas column.
		fragmentShaderCode = "precision mediump float;\n"
				+ "uniform sampler2D tex0;\n"
				+ "uniform vec4 color;\n"
				+ "uniform vec4 spriteOffset;\n"
				+ "varying mat2 rotn;\n\n"
				+ "void main() \n{\n"
				+ "    vec2 centre = vec2(0.5, 0.5);\n"
				+ "    vec2 coords = vec2(gl_PointCoord.x, gl_PointCoord.y);\n"
				+ "    vec2 rot_coord = rotn * (coords - centre) + centre;\n"
				+ "    rot_coord.x = rot_coord.x * 0.125 + spriteOffset.x;\n"
				+ "    gl_FragColor = texture2D(tex0, rot_coord) * color;\n"
				+ "}";
	}

	@Override
	protected void fillUniformsAttributes()
	{
		super.fillUniformsAttributes();
		spriteOffset = getUniform( "spriteOffset" );
		uRotation = getUniform( "uRotation" );
	}

}
