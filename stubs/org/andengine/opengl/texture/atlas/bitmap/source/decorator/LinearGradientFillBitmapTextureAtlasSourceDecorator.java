package org.andengine.opengl.texture.atlas.bitmap.source.decorator;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.decorator.shape.RectangleBitmapTextureAtlasSourceDecoratorShape;

/**
 * Stand-in for AndEngine's LinearGradientFillBitmapTextureAtlasSourceDecorator: a source of the
 * decorated one's size, filled with a gradient of two colours. It keeps the colours and the
 * direction; it paints nothing.
 */
public class LinearGradientFillBitmapTextureAtlasSourceDecorator implements IBitmapTextureAtlasSource {

	public enum LinearGradientDirection {
		/**
		 * AndEngine's enum also has left-to-right, top-to-bottom and other directions.
		 */
		BOTTOM_TO_TOP
	}

	private final IBitmapTextureAtlasSource mBitmapTextureAtlasSource;
	private final int mFromColor, mToColor;
	private final LinearGradientDirection mLinearGradientDirection;

	public LinearGradientFillBitmapTextureAtlasSourceDecorator(
			final IBitmapTextureAtlasSource pBitmapTextureAtlasSource,
			final RectangleBitmapTextureAtlasSourceDecoratorShape pShape, final int pFromColor,
			final int pToColor, final LinearGradientDirection pLinearGradientDirection) {
		// pShape is not kept; AndEngine's decorator paints its gradient in that shape.
		this.mBitmapTextureAtlasSource = pBitmapTextureAtlasSource;
		this.mFromColor = pFromColor;
		this.mToColor = pToColor;
		this.mLinearGradientDirection = pLinearGradientDirection;
	}

	public int getFromColor() {
		return this.mFromColor;
	}

	public int getToColor() {
		return this.mToColor;
	}

	@Override
	public int getTextureWidth() {
		return this.mBitmapTextureAtlasSource.getTextureWidth();
	}

	@Override
	public int getTextureHeight() {
		return this.mBitmapTextureAtlasSource.getTextureHeight();
	}

	@Override
	public String toString() {
		return String.format("gradient #%08X to #%08X %s", this.mFromColor, this.mToColor,
				this.mLinearGradientDirection);
	}
}
