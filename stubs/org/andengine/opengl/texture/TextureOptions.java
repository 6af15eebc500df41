package org.andengine.opengl.texture;

/**
 * Stand-in for AndEngine's TextureOptions: the filtering a texture asks for; the stand-in samples
 * no textures, so the options change nothing.
 */
public class TextureOptions {

	public static final TextureOptions NEAREST = new TextureOptions();
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();

	private TextureOptions() {
	}
}
