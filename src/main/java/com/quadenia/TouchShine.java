/*
 * Holds one square sprite. touch centres it on the point at full alpha, and every frame
 * onManagedUpdate lowers that alpha linearly to 0, so the shine stays lit only while touches keep
 * arriving.
 */
package com.quadenia;

import android.graphics.Color;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * The shine under the finger: shown at full alpha where the finger is, and fading out once the
 * finger stops.
 */
public class TouchShine extends Touch {

	// The shine fades from full alpha to nothing in this many seconds.
	private static final float FADE_SECONDS = 1.0f;
	// The shine is this fraction of the screen width wide, whatever the texture's size.
	private static final float SIZE_OF_SCREEN_WIDTH = 0.25f;

	private final Sprite mShine;

	public TouchShine(final int pScreenWidth, final ITextureRegion pTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager, final int pColor) {
		// A 720 px screen gives a 180 x 180 shine, with the texture stretched to fit.
		final float size = pScreenWidth * SIZE_OF_SCREEN_WIDTH;
		this.mShine = new Sprite(0, 0, size, size, pTextureRegion, pVertexBufferObjectManager);
		// Hidden until the first touch.
		this.mShine.setColor(Color.red(pColor) / 255f, Color.green(pColor) / 255f,
				Color.blue(pColor) / 255f, 0);
		this.attachChild(this.mShine);
	}

	@Override
	public void touch(final float pX, final float pY) {
		this.mShine.setPosition(pX - this.mShine.getWidth() / 2, pY - this.mShine.getHeight() / 2);
		this.mShine.setAlpha(1);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		// Each frame takes pSecondsElapsed off, so full alpha is gone after a second of frames;
		// the max stops it at 0.
		this.mShine.setAlpha(Math.max(0, this.mShine.getAlpha() - pSecondsElapsed / FADE_SECONDS));
	}
}
