/*
 * Adds no behaviour to ParticleLight. The constructor hands every argument straight up, so these
 * lights differ only by the texture, count and colour the caller passes, and by their type.
 */
package com.quadenia;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * The shine lines: the same drifting lights as ParticleLight, with the larger line texture. The
 * service never hands them a touch.
 */
public class ParticleLight_Large extends ParticleLight {

	public ParticleLight_Large(final int pCount, final float pX, final float pWidth, final float pHeight,
			final ITextureRegion pTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager, final int pColor) {
		super(pCount, pX, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager, pColor);
	}
}
