/*
 * Point-sprite shader that tints the texture by a color uniform and shrinks points with depth.
 * fillCode keeps the parent call but overwrites both sources. fillUniformsAttributes adds the
 * color location to the inherited ones.
 */
package org.nortavo.livewallpapertulips.common.particles.shaders;

public class PointSpriteScaledColoredShader extends PointSpriteShader
{
	//==========================================================
	// Fields
	//==========================================================

	private int color;

	//==========================================================
	// Getter & Setter
	//==========================================================

	public int getColor( )
	{
		return color;
	}


	//==========================================================
	// Methods for/from SuperClass/Interfaces
	//==========================================================

	@Override
	protected  void fillCode()
	{
		super.fillCode();

		// Inside the view volume ndc.z runs from −1 at the near plane to 1 at the far plane, so
		// point size goes from twice uThickness down to zero.
		vertexShaderCode = "uniform mat4 uMvp;\n"
				+ "uniform float uThickness;\n\n"
				+ "attribute vec3 aPosition;\n\n"
				+ "void main() {\n"
				+ "    vec4 position = uMvp * vec4(aPosition.xyz, 1.0);\n"
				+ "    vec3 ndc = position.xyz / position.w; // perspective divide.\n"
				+ "    float zDist = 1.0 - ndc.z; // 1 is close (right up in your face,)\n"
				+ "    gl_PointSize = uThickness * zDist;\n"
				+ "    gl_Position =  position;  \n"
				+ "}";

		fragmentShaderCode = "precision mediump float;\n"
				+ "uniform sampler2D tex0;\n"
				+ "uniform vec4 color;\n\n"
				+ "void main() \n"
				+ "{\n"
				+ "   gl_FragColor = texture2D(tex0, gl_PointCoord) * color;\n"
				+ "}";
	}

	@Override
	protected void fillUniformsAttributes()
	{
		super.fillUniformsAttributes();
		// The name must match the uniform declared in the fragment source.
		color = getUniform( "color" );
	}

}
