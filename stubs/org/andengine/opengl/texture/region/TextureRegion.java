package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

/**
 * Stand-in for AndEngine's TextureRegion: the rectangle of an atlas that one source was placed
 * in.
 */
public class TextureRegion implements ITextureRegion {

	private final IBitmapTextureAtlasSource mTextureAtlasSource;

	/**
	 * AndEngine's TextureRegion takes a texture, position and size; this one keeps only the
	 * source.
	 */
	public TextureRegion(final IBitmapTextureAtlasSource pTextureAtlasSource) {
		this.mTextureAtlasSource = pTextureAtlasSource;
	}

	@Override
	public float getWidth() {
		return this.mTextureAtlasSource.getTextureWidth();
	}

	@Override
	public float getHeight() {
		return this.mTextureAtlasSource.getTextureHeight();
	}

	@Override
	public IBitmapTextureAtlasSource getTextureAtlasSource() {
		return this.mTextureAtlasSource;
	}
}
