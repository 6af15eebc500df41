package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

/**
 * Stand-in for AndEngine's ITextureRegion: a part of a texture atlas, with the source it shows.
 */
public interface ITextureRegion {

	float getWidth();

	float getHeight();

	/**
	 * Not in AndEngine's interface, which exposes the texture instead.
	 */
	IBitmapTextureAtlasSource getTextureAtlasSource();
}
