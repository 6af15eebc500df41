package org.andengine.opengl.texture;

/**
 * Stand-in for AndEngine's TextureOptions: the filtering a texture asks for, by name.
 */
public class TextureOptions {

	public static final TextureOptions NEAREST = new TextureOptions("NEAREST");
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions("BILINEAR_PREMULTIPLYALPHA");

	private final String mName;

	private TextureOptions(final String pName) {
		this.mName = pName;
	}

	@Override
	public String toString() {
		return this.mName;
	}
}
