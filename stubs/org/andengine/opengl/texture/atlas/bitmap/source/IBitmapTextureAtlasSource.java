package org.andengine.opengl.texture.atlas.bitmap.source;

/**
 * Stand-in for AndEngine's IBitmapTextureAtlasSource: an image of a known size to place in an
 * atlas.
 */
public interface IBitmapTextureAtlasSource {

	/**
	 * AndEngine's interface also has position and bitmap-loading methods.
	 */
	int getTextureWidth();

	int getTextureHeight();
}
