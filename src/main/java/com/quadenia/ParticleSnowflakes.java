/*
 * Moves pCount flakes of random size and speed inside a circle. The constructor scatters them over
 * the disc. Each frame moves each flake down by its speed and sideways by a sine sway around its
 * base x. A flake whose swayed centre leaves the circle restarts near the top of a smaller inner
 * circle. The position that drives the motion lives in mBaseX and mY; place only clamps the drawn
 * centre into the rectangle, so clamping never feeds back into the motion.
 */
package com.quadenia;

import java.util.Random;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Snow inside the glass globe: flakes fall through the globe's circle with a little sideways
 * sway, and a flake that leaves the circle starts again at its top.
 */
public class ParticleSnowflakes extends Entity {

	// A flake is drawn between these fractions of the texture's size, smaller ones seeming further.
	private static final float SIZE_MIN = 0.3f, SIZE_MAX = 0.6f;
	// Each flake falls at between these fractions of the given speed.
	private static final float SPEED_MIN = 0.5f, SPEED_MAX = 1.5f;
	// How far a flake sways to each side, in pixels, and how fast, in radians a second.
	private static final float SWAY_DISTANCE = 6f, SWAY_SPEED = 2f;

	private final float mLeft, mRight, mHeight;
	/**
	 * mCenterY is pTop plus the radius, so pTop is the circle's highest y.
	 */
	private final float mCenterX, mCenterY, mRadius;
	private final Random mRandom = new Random();
	private final Sprite[] mFlakes;
	private final float[] mBaseX, mY, mSpeed, mSwayPhase;

	/**
	 * The flakes stay in the circle of diameter pGlobeWidth centred on pCenterX whose top is at
	 * pTop, and never leave the area pX to pX + pWidth, 0 to pHeight.
	 */
	public ParticleSnowflakes(final float pX, final float pWidth, final float pHeight, final int pCount,
			final ITextureRegion pTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager, final float pSpeed,
			final float pTop, final float pCenterX, final float pGlobeWidth) {
		this.mLeft = pX;
		this.mRight = pX + pWidth;
		this.mHeight = pHeight;
		this.mRadius = pGlobeWidth / 2;
		this.mCenterX = pCenterX;
		this.mCenterY = pTop + this.mRadius;
		this.mFlakes = new Sprite[pCount];
		this.mBaseX = new float[pCount];
		this.mY = new float[pCount];
		this.mSpeed = new float[pCount];
		this.mSwayPhase = new float[pCount];

		for (int i = 0; i < pCount; i++) {
			final float size = SIZE_MIN + this.mRandom.nextFloat() * (SIZE_MAX - SIZE_MIN);
			this.mFlakes[i] = new Sprite(0, 0, pTextureRegion.getWidth() * size,
					pTextureRegion.getHeight() * size, pTextureRegion, pVertexBufferObjectManager);
			// With pSpeed 100, a flake falls at 50 to 150 px a second. It keeps this speed and its
			// size after every restart.
			this.mSpeed[i] = pSpeed * (SPEED_MIN + this.mRandom.nextFloat() * (SPEED_MAX - SPEED_MIN));
			this.mSwayPhase[i] = this.mRandom.nextFloat() * 2 * (float) Math.PI;

			// Anywhere in the circle to begin with, so the globe is not empty at the start.
			final double angle = this.mRandom.nextDouble() * 2 * Math.PI;
			// The square root spreads flakes evenly by area; without it they would crowd near the
			// centre.
			final double distance = this.mRadius * Math.sqrt(this.mRandom.nextDouble());
			this.mBaseX[i] = this.mCenterX + (float) (Math.cos(angle) * distance);
			this.mY[i] = this.mCenterY + (float) (Math.sin(angle) * distance);
			// Placed without sway at first, so the first frame can shift a flake sideways by up to
			// SWAY_DISTANCE.
			this.place(i, this.mBaseX[i]);
			this.attachChild(this.mFlakes[i]);
		}
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		for (int i = 0; i < this.mFlakes.length; i++) {
			this.mY[i] += this.mSpeed[i] * pSecondsElapsed;
			this.mSwayPhase[i] += SWAY_SPEED * pSecondsElapsed;
			final float sway = SWAY_DISTANCE * (float) Math.sin(this.mSwayPhase[i]);
			final float dx = this.mBaseX[i] + sway - this.mCenterX;
			final float dy = this.mY[i] - this.mCenterY;
			// Compares squared lengths to avoid a square root, and tests the swayed point, which
			// is the one that gets drawn.
			if (dx * dx + dy * dy > this.mRadius * this.mRadius) {
				// Again at the top, on a circle far enough inside the globe's edge that the sway
				// cannot carry the flake out of it.
				final float inner = this.mRadius - 2 * SWAY_DISTANCE;
				// With radius 200, inner is 188 and the offset lies within ±150.4, so the square
				// root's argument is never negative. An offset of 0 puts the flake 188 px above
				// the centre.
				final float offset = (this.mRandom.nextFloat() * 2 - 1) * inner * 0.8f;
				this.mBaseX[i] = this.mCenterX + offset;
				this.mY[i] = this.mCenterY - (float) Math.sqrt(inner * inner - offset * offset);
			}
			this.place(i, this.mBaseX[i] + sway);
		}
	}

	/** Centres flake pIndex at (pX, its y), kept inside the area. */
	private void place(final int pIndex, final float pX) {
		final Sprite flake = this.mFlakes[pIndex];
		final float x = Math.max(this.mLeft, Math.min(this.mRight, pX));
		final float y = Math.max(0, Math.min(this.mHeight, this.mY[pIndex]));
		flake.setPosition(x - flake.getWidth() / 2, y - flake.getHeight() / 2);
	}
}
