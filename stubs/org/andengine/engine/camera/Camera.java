package org.andengine.engine.camera;

import org.andengine.engine.camera.hud.HUD;

/**
 * Stand-in for AndEngine's Camera: the visible part of the scene, as a centre and a size, kept
 * inside its bounds while they are enabled. It renders nothing.
 */
public class Camera {

	private float mCenterX, mCenterY;
	private float mWidth, mHeight;
	private boolean mBoundsEnabled;
	private float mBoundsXMin, mBoundsYMin, mBoundsXMax, mBoundsYMax;
	private boolean mResizeOnSurfaceSizeChanged;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mCenterX = pX + pWidth / 2;
		this.mCenterY = pY + pHeight / 2;
	}

	public float getCenterX() {
		return this.mCenterX;
	}

	public float getCenterY() {
		return this.mCenterY;
	}

	public void setCenter(final float pCenterX, final float pCenterY) {
		if (this.mBoundsEnabled) {
			this.mCenterX = Camera.inBounds(pCenterX, this.mWidth, this.mBoundsXMin, this.mBoundsXMax);
			this.mCenterY = Camera.inBounds(pCenterY, this.mHeight, this.mBoundsYMin, this.mBoundsYMax);
		} else {
			this.mCenterX = pCenterX;
			this.mCenterY = pCenterY;
		}
	}

	/** Keeps a view of pSize inside the bounds, centred on them where they are no wider. */
	private static float inBounds(final float pCenter, final float pSize, final float pMin, final float pMax) {
		if (pMax - pMin <= pSize) {
			return (pMin + pMax) / 2;
		}
		return Math.max(pMin + pSize / 2, Math.min(pMax - pSize / 2, pCenter));
	}

	/**
	 * In AndEngine, bounds belong to BoundCamera and its subclasses; this stub gives them to every
	 * Camera.
	 */
	public void setBoundsEnabled(final boolean pBoundsEnabled) {
		this.mBoundsEnabled = pBoundsEnabled;
	}

	public void setBounds(final float pXMin, final float pYMin, final float pXMax, final float pYMax) {
		this.mBoundsXMin = pXMin;
		this.mBoundsYMin = pYMin;
		this.mBoundsXMax = pXMax;
		this.mBoundsYMax = pYMax;
	}

	public void setResizeOnSurfaceSizeChanged(final boolean pResizeOnSurfaceSizeChanged) {
		this.mResizeOnSurfaceSizeChanged = pResizeOnSurfaceSizeChanged;
	}

	/** Takes the surface's size as the camera's own while it resizes with the surface. */
	public void setSurfaceSize(final int pSurfaceX, final int pSurfaceY, final int pSurfaceWidth,
			final int pSurfaceHeight) {
		if (this.mResizeOnSurfaceSizeChanged) {
			this.mWidth = pSurfaceWidth;
			this.mHeight = pSurfaceHeight;
		}
	}

	/** The stand-in draws nothing, so a HUD changes nothing. */
	public void setHUD(final HUD pHUD) {
	}

	/**
	 * Empty in this stub. AndEngine's Camera.onUpdate updates the HUD and follows any chase
	 * entity.
	 */
	public void onUpdate(final float pSecondsElapsed) {
	}
}
