/*
 * Reports the width and height it was given and never opens the asset, unlike AndEngine, which
 * decodes the asset's bitmap.
 */
package org.andengine.opengl.texture.atlas.bitmap.source;

/**
 * Stand-in for AndEngine's AssetBitmapTextureAtlasSource: an image from the app's assets.
 */
public class AssetBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {

	private final String mAssetPath;
	private final int mWidth, mHeight;

	public AssetBitmapTextureAtlasSource(final String pAssetPath, final int pWidth, final int pHeight) {
		this.mAssetPath = pAssetPath;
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

	@Override
	public String toString() {
		return this.mAssetPath;
	}
}
