package org.andengine.opengl.texture.atlas.bitmap.source;

/**
 * Stand-in for AndEngine's EmptyBitmapTextureAtlasSource: a blank image of a given size.
 */
public class EmptyBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {

	private final int mWidth, mHeight;

	public EmptyBitmapTextureAtlasSource(final int pWidth, final int pHeight) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	@Override
	public int getTextureWidth() {
		return this.mWidth;
	}

	@Override
	public int getTextureHeight() {
		return this.mHeight;
	}
}
