package org.andengine.opengl.texture;

/**
 * Stand-in for AndEngine's TextureManager: handed to every texture atlas; the stand-in uploads
 * nothing to a GPU, so the atlases keep their loaded state themselves.
 */
public class TextureManager {
}
