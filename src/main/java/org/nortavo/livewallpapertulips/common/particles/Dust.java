/*
 * Draws glowing dust as additively blended point sprites that spin and pulse over time. Two timers
 * advanced by updateTimers drive the rotation angle and the brightness pulse. drawParticles only
 * reads them, so updateTimers must run each frame for anything to move. drawParticles sets
 * blending and shader uniforms once, then draws every particle, splitting the set into two halves
 * that spin in opposite directions and pulse out of phase.
 */
package org.nortavo.livewallpapertulips.common.particles;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.particles.shaders.PointSpriteScaledColoredShader;

public class Dust extends BaseParticleSystem<DustConfig>
{
	//==========================================================
	// Fields
	//==========================================================

	private RotatingTimer m_timerDustRotation;
	private RotatingTimer m_timerDustFlicker;

	//==========================================================
	// Constructors
	//==========================================================

	public Dust( RendererWithExposedMethods renderer, DustConfig config )
	{
		super( renderer, config );
		m_timerDustRotation = new RotatingTimer( config.dustSpeed );
		m_timerDustFlicker = new RotatingTimer( config.dustFlickerSpeed );
		// Runs after super so m_config is set when the positions are generated.
		fillParticles();
	}

	//==========================================================
	// Methods
	//==========================================================

	public void updateTimers( long timer, long frameTime )
	{
		m_timerDustRotation.iterate( timer, frameTime );
		m_timerDustFlicker.iterate( timer, frameTime );
	}

	public void drawParticles ( PointSpriteScaledColoredShader pointSprites, FullModel model )
	{
		GLES20.glEnable( GLES20.GL_BLEND );
		// Additive blending adds each sprite's color to the framebuffer, so overlapping dust gets
		// brighter. Depth writes are off so sprites don't block sprites drawn after them.
		GLES20.glBlendFunc( GLES20.GL_ONE, GLES20.GL_ONE );
		GLES20.glDepthMask( false );

		// now we draw particles
		float flicker1 = ( float ) Math.cos( m_timerDustFlicker.getTimer() * PI2 ) * 0.5f + 0.5f;
		// cos and sin of the same phase keep the halves a quarter cycle apart: at timer 0.25,
		// flicker1 is 0.5 and flicker2 is 1.0. Only RGB is scaled by the flicker; alpha stays at
		// the config value.
		float flicker2 = ( float ) Math.sin( m_timerDustFlicker.getTimer() * PI2 ) * 0.5f + 0.5f;

		pointSprites.use();

		m_renderer.setTexture2D( 0, model.getDiffuseID(), pointSprites.getTex0() );
		GLES20.glUniform1f( pointSprites.getuThickness(), particleSpriteSize );
		GLES20.glUniform4f( pointSprites.getColor(), m_config.color.r * flicker1, m_config.color.g * flicker1, m_config.color.b * flicker1, m_config.color.a );

		float rrx = m_timerDustRotation.getTimer() * 360.0f;
		// Opposite signs make the two halves turn opposite ways; one timer cycle covers 360.
		float rry = -m_timerDustRotation.getTimer() * 360.0f;

		for ( int i=0; i<particlesCoordinates.length; i++ )
		{
			// draw
			if ( i < particlesCoordinates.length / 2 )
				drawPointSpritesVBOTranslatedRotatedScaled( pointSprites, model, particlesCoordinates[i].x, particlesCoordinates[i].y, particlesCoordinates[i].z, rrx, rry, rrx, m_config.modelScale, m_config.modelScale, m_config.modelScale );
			else
				drawPointSpritesVBOTranslatedRotatedScaled( pointSprites, model, particlesCoordinates[i].x, particlesCoordinates[i].y, particlesCoordinates[i].z, rry, rrx, rry, m_config.modelScale, m_config.modelScale, m_config.modelScale );

			// The second color is set after the middle particle is drawn, so it applies from index
			// length/2 + 1 onward.
			if ( i == particlesCoordinates.length / 2 )
			{
				GLES20.glUniform4f( pointSprites.getColor(), m_config.color.r * flicker2, m_config.color.g * flicker2, m_config.color.b * flicker2, m_config.color.a );
			}
		}

		GLES20.glDisable( GLES20.GL_BLEND );
		// Leaves blending off and depth writes on for whatever draws next.
		GLES20.glDepthMask( true );
	}

}
