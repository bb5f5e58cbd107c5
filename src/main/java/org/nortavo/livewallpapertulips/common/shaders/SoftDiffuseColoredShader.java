/*
 * Textured, tinted drawing that fades out where the surface comes near geometry already recorded
 * in a depth texture. super.fillCode keeps DiffuseShader's vertex stage and this class then
 * replaces the fragment stage; fillUniformsAttributes adds the depth, viewport, range, transition
 * and colour locations to the parent's.
 */
package org.nortavo.livewallpapertulips.common.shaders;

public class SoftDiffuseColoredShader extends DiffuseShader implements IDepthReadShader {

	private int sDepth;
	private int invViewportSize;
	private int cameraRange;
	private int uTransitionSize;
	private int color;

	@Override
	protected void fillCode() {
		super.fillCode();
		// calc_depth maps a 0..1 depth value with uCameraRange = (near, far): near 1, far 101
		// gives 2 / (102 - 100) = 1 at z = 1 and 2 / 102, about 0.02, at z = 0. With
		// uInvViewportSize = (1/1080, 1/height), pixel x = 540 reads sDepth at 0.5. b scales all
		// four channels, alpha included.
		fragmentShaderCode	="precision highp float;\n" + 
				"uniform vec2 uCameraRange;\n" + 
				"uniform vec2 uInvViewportSize;\n" + 
				"uniform float uTransitionSize;\n" + 
				"float calc_depth(in float z)\n"+ 
				"{\n"+ 
				"  return (2.0 * uCameraRange.x) / (uCameraRange.y + uCameraRange.x - z*(uCameraRange.y - uCameraRange.x));\n"+ 
				"}\n"+ 
				"uniform sampler2D sDepth;\n" + 
				"varying vec2 vTextureCoord;\n"+ 
				"uniform sampler2D sTexture;\n"+ 
				"uniform vec4 color;\n\n"+ 
				"void main() {\n"+
				"   vec4 diffuse = texture2D(sTexture, vTextureCoord) * color;\n"+ 
				"   vec2 coords = gl_FragCoord.xy * uInvViewportSize;\n" + 
				"   float geometryZ = calc_depth(texture2D(sDepth, coords).r);\n" + 
				"   float sceneZ = calc_depth(gl_FragCoord.z);\n" + 
				"   float a = clamp(geometryZ - sceneZ, 0.0, 1.0);\n" + 
				"   float b = smoothstep(0.0, uTransitionSize, a);\n" + 
				"   gl_FragColor = diffuse * b;\n" + 
				"}";
	}

	@Override
	protected void fillUniformsAttributes() {
		super.fillUniformsAttributes();
		
		cameraRange = getUniform("uCameraRange");
		sDepth = getUniform("sDepth");
		invViewportSize = getUniform("uInvViewportSize");
		uTransitionSize = getUniform("uTransitionSize");
		color = getUniform("color");
	}

	@Override
	public int getsDepth() {
		return sDepth;
	}

	@Override
	public int getInvViewportSize() {
		return invViewportSize;
	}

	@Override
	public int getCameraRange() {
		return cameraRange;
	}

	@Override
	public int getTransitionSize() {
		return uTransitionSize;
	}
	
	public int getColor() {
		return color;
	}
	
}
