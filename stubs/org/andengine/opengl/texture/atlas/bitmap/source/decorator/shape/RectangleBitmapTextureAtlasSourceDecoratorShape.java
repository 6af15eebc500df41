package org.andengine.opengl.texture.atlas.bitmap.source.decorator.shape;

/**
 * Stand-in for AndEngine's RectangleBitmapTextureAtlasSourceDecoratorShape: a decorator fills
 * the whole rectangle of its source.
 */
public class RectangleBitmapTextureAtlasSourceDecoratorShape {
}
