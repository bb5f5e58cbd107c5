/*
 * Draws falling snow as point sprites that drop through the scene box, wrap back to the top, spin,
 * and fade near both ends. Three timers advanced by updateTimers drive the fall distance, the
 * model rotation, and the spin of each sprite's texture. drawParticles sets the shared uniforms
 * once. Then, for each particle, it computes the wrapped height, picks an atlas column and a fade,
 * and draws.
 */
package org.nortavo.livewallpapertulips.common.particles;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.MathUtils;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.particles.shaders.PointSpriteScaledColoredOffsetShader;

public class Snow extends BaseParticleSystem<SnowConfig>
{
	//==========================================================
	// Constants
	//==========================================================
    private static final float PI2 = (float) (Math.PI * 2);


	//==========================================================
	// Fields
	//==========================================================

	private RotatingTimer m_timerSnowFall;
	private RotatingTimer m_timerSnowRotate;
	private RotatingTimer m_timerSpriteRotate;


	//==========================================================
	// Constructors
	//==========================================================

	public Snow(RendererWithExposedMethods renderer, SnowConfig config )
	{
		super( renderer, config );
		m_timerSnowFall = new RotatingTimer( config.snowFallSpeed );
		m_timerSnowRotate = new RotatingTimer( config.snowRotateSpeed );
		m_timerSpriteRotate = new RotatingTimer( config.spriteRotateSpeed );
		fillParticles();
	}

	//==========================================================
	// Methods
	//==========================================================

	public void updateTimers( long timer, long frameTime )
	{
		m_timerSnowFall.iterate( timer, frameTime );
		m_timerSnowRotate.iterate( timer, frameTime );
		m_timerSpriteRotate.iterate( timer, frameTime );
	}

	public void drawParticles (PointSpriteScaledColoredOffsetShader pointSprites, FullModel model)
	{
		GLES20.glEnable( GLES20.GL_BLEND );
		// The source color is added while the framebuffer is dimmed by one minus that color, a
		// screen-style blend that lightens without exceeding full brightness.
		GLES20.glBlendFunc( GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR );
		GLES20.glDepthMask( false );

		// now we draw particles
		pointSprites.use();
		m_renderer.setTexture2D( 0, model.getDiffuseID(), pointSprites.getTex0() );
		GLES20.glUniform1f( pointSprites.getuThickness(), particleSpriteSize );

		GLES20.glUniform4f( pointSprites.getColor(), m_config.color.r, m_config.color.g, m_config.color.b, m_config.color.a );
		GLES20.glUniform1f( pointSprites.getURotation(), PI2 * m_timerSpriteRotate.getTimer() );

		float pointsRotateValue = 360.0f * m_timerSnowRotate.getTimer();
		// spritesCount must be positive, because zero makes i % spritesCount throw.
		float spriteWidth = 1.0f / m_config.spritesCount;

		for ( int i=0; i<particlesCoordinates.length; i++ )
		{
			// wrap falling particle back to the top of the scene
			float transf = particlesCoordinates[i].z - m_timerSnowFall.getTimer() * m_config.sceneSize.z;
			// Only the bottom is checked, and one sceneSize is added: with size 10, offset 0, z 2
			// and timer 0.8, 2 − 8 = −6 is below −5, so the flake wraps to 4.
			if ( transf < -0.5f * m_config.sceneSize.z + m_config.offsetZ )
				transf += m_config.sceneSize.z;

			// Selects column i % spritesCount of a horizontal atlas; with 8 sprites, particle 10
			// starts at 2 × 0.125 = 0.25.
			GLES20.glUniform4f( pointSprites.getSpriteOffset(), ( i % m_config.spritesCount ) * spriteWidth, 0.0f, spriteWidth, 1.0f );

            // fade sprite size in near the bottom and out near the top
            float p = ( 0.5f * m_config.sceneSize.z + transf - m_config.offsetZ ) / m_config.sceneSize.z;
            // p is 0 at the box bottom and 1 at the top. Size grows across p 0–0.2 and shrinks
            // across 0.8–1, so the flake at 4 above (p = 0.9) is in the fade-out band.
            float fade = MathUtils.smoothstep(0.0f, 0.2f, p) * (1.0f - MathUtils.smoothstep(0.8f, 1.0f, p) );
			// Replaces the unfaded size set before the loop for this one draw.
			GLES20.glUniform1f( pointSprites.getuThickness(), particleSpriteSize * fade );

			// Drawn at the wrapped height rather than the stored z, which never changes.
			drawPointSpritesVBOTranslatedRotatedScaled( pointSprites, model, particlesCoordinates[i].x, particlesCoordinates[i].y, transf, -pointsRotateValue, pointsRotateValue, -pointsRotateValue, m_config.modelScale, m_config.modelScale, m_config.modelScale );
		}

		GLES20.glDisable( GLES20.GL_BLEND );
		GLES20.glDepthMask( true );
	}

}
