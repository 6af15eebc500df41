package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

/**
 * Stand-in for AndEngine's BitmapTextureAtlas: a texture of a fixed size that sources are placed
 * in. It holds no pixels and uploads nothing, so loading and clearing it change nothing here.
 */
public class BitmapTextureAtlas {

	private final int mWidth, mHeight;

	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight,
			final TextureOptions pTextureOptions) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	/** A source must lie wholly inside the atlas, as it must on a device. */
	public void addTextureAtlasSource(final IBitmapTextureAtlasSource pSource, final int pX, final int pY) {
		// Only checks the bounds; the source is not kept, unlike AndEngine's atlas, which keeps it
		// to draw on load.
		if (pX < 0 || pY < 0 || pX + pSource.getTextureWidth() > this.mWidth
				|| pY + pSource.getTextureHeight() > this.mHeight) {
			throw new IllegalArgumentException(pSource + " does not fit into a " + this.mWidth + "x"
					+ this.mHeight + " atlas at (" + pX + ", " + pY + ")");
		}
	}

	public void clearTextureAtlasSources() {
	}

	public void load() {
	}

	public void unload() {
	}
}
