/*
 * Holds particle positions scattered at random through a box and draws one copy of a shared
 * point-sprite model at each of them. A subclass fills the positions from its constructor through
 * fillParticles. The host passes the screen's smaller side to updateScreenSize to size the
 * sprites. Each draw goes through drawPointSpritesVBOTranslatedRotatedScaled, which asks the
 * renderer for an MVP matrix per particle and issues one point draw call. The config is held by
 * reference and read on every call, so later edits to it show up in sizing and drawing.
 */
package org.nortavo.livewallpapertulips.common.particles;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.particles.shaders.PointSpriteShader;

public class BaseParticleSystem<Config extends ParticlesConfig> {

	//==========================================================
	// Constants
	//==========================================================
	 protected static final double PI2 = Math.PI * 2.0;
	//==========================================================
	// Fields
	//==========================================================
	protected Point3D particlesCoordinates[];

	/**
	 * Stays 0 until updateScreenSize runs, so sprites drawn before then get zero point size.
	 */
	protected float particleSpriteSize = 0.0f;

	protected RendererWithExposedMethods m_renderer;
	protected Config m_config;

	//==========================================================
	// Constructors
	//==========================================================

	public BaseParticleSystem( RendererWithExposedMethods renderer, Config config )
	{
		m_renderer = renderer;
		m_config = config;
	}

	//==========================================================
	// Methods
	//==========================================================

	protected void fillParticles()
	{
		// Each axis is offset + (0.5 - random) * extent, with random in [0,1), so values land in
		// (offset - extent/2, offset + extent/2]; for example, extent 4 and offset 1 give x in
		// (-1, 3]. A fresh array replaces any earlier one.
		particlesCoordinates = new Point3D[m_config.particlesCount];
		for ( int i=0; i<m_config.particlesCount; i++ )
		{
			particlesCoordinates[i] = new Point3D( (float)( ( 0.5 - Math.random() ) * m_config.sceneSize.x ) + m_config.offsetX, (float)( ( 0.5 - Math.random() ) * m_config.sceneSize.y ) + m_config.offsetY, (float)( ( 0.5 - Math.random() ) * m_config.sceneSize.z ) + m_config.offsetZ );
		}

	}

	public void updateScreenSize ( int smallestSide )
	{
		// spriteSize is a fraction of the screen's smaller side: 1080 × 0.05 gives 54 pixels.
		particleSpriteSize = smallestSide * m_config.spriteSize;
	}

	protected void bindBuffers( FullModel model)
	{
		// VBO USING
	    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, model.getBufferCoordsID() );
	    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, model.getBufferIndecesID() );
	}

	protected void drawPointSpritesVBOTranslatedRotatedScaled(PointSpriteShader shader, FullModel model, float x, float y, float z, float rx, float ry, float rz, float sx, float sy, float sz )
	{
		// The shader must already be in use; both callers call use() before their draw loop.
		bindBuffers( model );

		GLES20.glEnableVertexAttribArray( shader.getaPosition() );
		// 3 position floats per vertex, 5 floats (20 bytes) stride
		GLES20.glVertexAttribPointer(shader.getaPosition(),
									 3,
									 GLES20.GL_FLOAT,
									 false,
									 20,
									 0 );

		// The matrix is rebuilt for each particle from its position and the shared rotation and
		// scale.
		m_renderer.calculateMVPMatrix( x, y, z, rx, ry, rz, sx, sy, sz );

		GLES20.glUniformMatrix4fv( shader.getuMvp(), 1, false, m_renderer.getMVPMatrix(), 0 );

		GLES20.glDrawElements( GLES20.GL_POINTS, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0 );
		m_renderer.checkGlError("Dust glDrawElements");

	}

}
